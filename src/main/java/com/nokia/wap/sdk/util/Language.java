/*
 * Translates between language display names and short language codes using one fixed table of
 * pairs, and supplies the list of names. Both lookups scan the table in order and return the first
 * match or null. The name list is built once, on first request, from the same table.
 */
package com.nokia.wap.sdk.util;

public class Language
{
  public static final String NONE       = "None";
  public static final String DANISH     = "Danish";
  public static final String DUTCH      = "Dutch";
  public static final String ENGLISH    = "English";
  public static final String ENGLISH_US = "English[US]";
  public static final String FINNISH    = "Finnish";
  public static final String FRENCH     = "French";
  public static final String GERMAN     = "German";
  public static final String HUNGARIAN  = "Hungarian";
  public static final String NORWEGIAN  = "Norwegian";
  public static final String PORTUGUESE = "Portuguese";
  public static final String SPANISH    = "Spanish";
  public static final String SWEDISH    = "Swedish";

  /**
   * The NONE entry has a null code, so getAbbrev(NONE) returns null just as an unknown name does.
   */
  private static final Lang[] g_langArray =
  {
    new Lang(NONE,       null),
    new Lang(DANISH,     "da"),
    new Lang(DUTCH,      "nl"),
    new Lang(ENGLISH,    "en"),
    new Lang(ENGLISH_US, "en-US"),
    new Lang(FINNISH,    "fi"),
    new Lang(FRENCH,     "fr"),
    new Lang(GERMAN,     "de"),
    new Lang(HUNGARIAN,  "hu"),
    new Lang(NORWEGIAN,  "no"),
    new Lang(PORTUGUESE, "pt"),
    new Lang(SPANISH,    "es"),
    new Lang(SWEDISH,    "sv"),
  };
  
  private static String[] g_nameArray;
  
  private static boolean g_done_init = false;


  public static String getAbbrev(String in_name)
  {
    for (int i = 0; i < g_langArray.length; i++)
    {
      // A null in_name throws NullPointerException, since equals is called on it.
      if (in_name.equals(g_langArray[i].getName())) return g_langArray[i].getAbbrev();
    }
    return null;
  }


  /**
   * Every call returns the same array, in table order, so changes a caller makes to it show in
   * later calls.
   */
  public static String[] getList()
  {
    init();
    return g_nameArray;
  }


  public static String getName(String in_abbrev)
  {    
    for (int i = 0; i < g_langArray.length; i++)
    {
      // A null in_abbrev throws NullPointerException; a non-null code never equals the NONE
      // entry's null code, so that entry is never matched.
      if (in_abbrev.equals(g_langArray[i].getAbbrev())) return g_langArray[i].getName();
    }
    return null;
  }


  private static void init()
  {
    if (g_done_init) return;

    g_nameArray = new String[g_langArray.length];
    for (int i = 0; i < g_langArray.length; i++)
    {
      g_nameArray[i] = g_langArray[i].getName();
    }
    g_done_init = true;
  }
}
