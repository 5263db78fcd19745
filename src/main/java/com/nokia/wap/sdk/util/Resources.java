package com.nokia.wap.sdk.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.KeyStroke;

/*
 * The Resources class is basically a dedicated resource manager for encoding
 * and decoding property values into and from strings.
 */
public class Resources {

  /**
   * Created on first use by sharedInstance().
   */
  private static Resources sharedInstance = null;
  /**
   * Names of bundles that failed to load, so getBundle is not tried again for them.
   */
  private Vector nonExistentBundles = null;
  /**
   * Bundles already loaded, keyed by full bundle name only.
   */
  private Hashtable loadedBundles = null;
  
  /**
   * private constructor
   */
  private Resources() {}

  /*
   * convert a string to a Class instance
   */
  static Class classForName(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error, so callers need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * used to encode resources, colors, numbers, and other 32-bit ints
   */
  public static String encode(int i) {
    return Integer.toString(i);
  }

  /**
   * used to encode colors
   */
  public static String encode(Color c) {
    // Alpha is not written. For example, orange 255,128,0 gives "255,128,0", and null gives "",
    // which getColor reads back as its default.
    return c != null ? encode(new int[] { c.getRed(), c.getGreen(), c.getBlue() }) : "";
  }

  /**
   * used to encode Points
   */
  public static String encode(Point p) {
    return p != null ? encode(new int[] { p.x, p.y }) : "";
  }

  /**
   * used to encode Rectangles
   */
  public static String encode(Rectangle r) {
    // Written as "x,y,width,height", for example "10,20,300,200", so getRectangle can read it
    // back.
    return r != null ? encode(new int[] { r.x, r.y, r.width, r.height }) : "";
  }

  /**
   * used to encode booleans
   */
  public static String encode(boolean b) {
    return (b ? java.lang.Boolean.TRUE.toString() : java.lang.Boolean.FALSE.toString());
  }

  /**
   * used to encode int arrays as comma separated lists
   */
  public static String encode(int[] i) {
    // A null or empty array gives "".
    StringBuffer sb = new StringBuffer();
    if (i != null) {
      for (int a = 0; a < i.length; a++) {
        if (a > 0) sb.append(",");
        sb.append(encode(i[a]));
      }
    }
    return sb.toString();
  }

  /**
   * private method for finding resources in the resource bundle of a class
   */
  private Object findResource(Class cls, String resName, String rKey) {
    Object value = null;
    if (cls != null) {
      // The bundle name comes from the class's package, and the bundle is loaded with that class's
      // own loader.
      value = findResource(loadResourceBundle(makeResourceName(cls, resName), cls.getClassLoader()), rKey);
    }
    return value;
  }

  /**
   * private helper method for finding resources
   */
  private Object findResource(ResourceBundle rb, String rKey) {
    Object value = null;
   
    if (rb != null) {
      try {
        // A key missing from the bundle yields null instead of an exception.
        value = rb.getObject(rKey);
      } catch (MissingResourceException e) {
        // do nothing
      }
    }
    return value;
  }

  /**
   * Get a boolean from a String resource.
   */
  public static boolean getBoolean(String value, boolean def) {
    if (value != null) {
      // Case is ignored but spaces are not trimmed, so " true" gives def.
      if ("true".equalsIgnoreCase(value)) return true;
      if ("false".equalsIgnoreCase(value)) return false;
    }
    return def;
  }

  /**
   * Get a color from a String resource.
   */
  public static Color getColor(String value, Color def) {
    Color color = def;
    // getIntArray clamps negatives to 0 and returns an empty array on any bad token, so malformed
    // input leaves the default.
    int intArray[] = getIntArray(value);
  
    // Three values give an opaque colour; a fourth is alpha. "255,0,0,128" is half-transparent
    // red, and values above 255 are clamped to 255.
    if (intArray.length == 3 || intArray.length == 4) {
      int[] rgba = new int[intArray.length];
      for (int a = 0; a < rgba.length; a++) {
        rgba[a] = Math.min(Math.max(intArray[a], 0), 255);
      }
      color =  rgba.length == 4 ? new Color(rgba[0], rgba[1], rgba[2], rgba[3]) : new Color(rgba[0], rgba[1], rgba[2]);
    }
    return color;
  }
  
  /**
   * Get a font from a String resource in "familyName-style-size" format.
   * Underscores in the family name stand for spaces.
   */
  public static Font getFont(String value, Font def) {
    if (value != null) {
      // Hyphens split the parts, so a family name cannot contain one. "Times_New_Roman-italic-14"
      // gives family "Times New Roman"; any other part count gives def.
      String[] parts = tokenize(value, "-");
      if (parts.length == 3) {
        boolean valid = true;
        String family = parts[0].replace('_', ' ');
        int style = Font.PLAIN;
        int size = 0;
        if ("bolditalic".equalsIgnoreCase(parts[1])) {
          style = Font.BOLD | Font.ITALIC;
        } else if ("bold".equalsIgnoreCase(parts[1])) {
          style = Font.BOLD;
        } else if ("italic".equalsIgnoreCase(parts[1])) {
          style = Font.ITALIC;
        } else if ("plain".equalsIgnoreCase(parts[1])) {
          style = Font.PLAIN;
        } else {
          valid = false;
        }
        try {
          size = Integer.parseInt(parts[2]);
          // Sizes below 4 count as invalid and give def.
          if (size < 4) valid = false;
        } catch (NumberFormatException nfex) {
          valid = false;
        }
        if (valid) return new Font(family, style, size);
      }
    }
    return def;
  }  
  
  /**
   * Get an array of hex positive integers from a string
   */
  public static int[] getHexIntArray(String str) {
    // Commas and spaces both separate, and runs of them collapse: "ff, 10" gives {255,16}. One bad
    // token makes the whole result an empty array.
    String [] intStrings = tokenize(str, ", ");
    int [] ints = new int[intStrings.length];
    boolean success = true;
  
    for (int a = 0; a < intStrings.length && success; a++) {
      try {
        // A leading minus parses, but the result is clamped to 0. Values beyond the int range
        // throw and empty the result.
        ints[a] = Math.max(Integer.parseInt(intStrings[a], 16), 0);
      } catch (NumberFormatException nfex) {
        success = false;
      }
    }
    return success ? ints : new int[0];
  }
  
  /**
   * Get a hex integer from a String resource.
   */
  public static int getHexInteger(String value, int def) {
    Integer i = null;
    
    if (value != null) {
      try {
        // Negatives are kept here, unlike getHexIntArray: "ff" gives 255 and "-10" gives -16. Out
        // of int range gives def.
        i = Integer.valueOf(value, 16);
      } catch (NumberFormatException e) {
        // ignore exception; automatically returns def value
      }
    }
    return i != null ? i.intValue() : def;
  }
    
  /**
   * Get an array of positive integers from a string
   */
  public static int[] getIntArray(String str) {
    // "10, 20,30" gives {10,20,30}, "-5" gives {0}, and "1,x" gives an empty array.
    String [] intStrings = tokenize(str, ", ");
    int [] ints = new int[intStrings.length];
    boolean success = true;

    for (int a = 0; a < intStrings.length && success; a++) {
      try {
        ints[a] = Math.max(Integer.parseInt(intStrings[a]), 0);
      } catch (NumberFormatException nfex) {
        success = false;
      }
    }
    return success ? ints : new int[0];
  }

  /**
   * Get an integer from a String resource.
   */
  public static int getInteger(String value, int def) {
    Integer i = null;
    
    if (value != null) {
      try {
        // No trimming, so " 5" gives def.
        i = Integer.valueOf(value);
      } catch (NumberFormatException e) {
        // ignore exception; automatically returns def value
      }
    }
    return i != null ? i.intValue() : def;    
  }

  /**
   * Get a Point from a String resource.
   */
  public static Point getPoint(String value, Point def) {
    Point point = def;
    int intArray[] = getIntArray(value);
    // Exactly two values are needed; any other count keeps def.
    if (intArray.length == 2) {
      point = new Point(intArray[0], intArray[1]);
    }
    return point;
  }

  /**
   * Get a rectangle from a String resource.
   */
  public static Rectangle getRectangle(String value, Rectangle def) {
    Rectangle r = def;
    int intArray[] = getIntArray(value);
  
    // Two values are width and height at 0,0: "300,200" gives a rectangle at 0,0 sized 300 by 200.
    if (intArray.length == 2 || intArray.length == 4) {
      r = intArray.length == 4 ? new Rectangle(intArray[0], intArray[1], intArray[2], intArray[3]) :
        new Rectangle(intArray[0], intArray[1]);
    }
    return r;
  }

  /**
   * Get a resource URL for the filename stored under the key in the resource bundle
   * associated with the Class specified by cls and the bundle name specified by resName.
   * If resName is null or empty, the simple name of the Class is used. Bundles are
   * looked up in the "resources" subpackage of the Class's package.
   */
  public static URL getResource(Class cls, String resName, String rKey) {
    String filename = getString(cls, resName, rKey);
    // Class.getResource resolves a relative filename against cls's package.
    return (cls != null && filename != null) ? cls.getResource(filename) : null;
  }
    
  /**
   * Get a String resource corresponding to the key contained in the resource bundle 
   * associated with the Class specified by cls and the bundle name specified by resName.
   * If resName is null or empty, the simple name of the Class is used. Bundles are
   * looked up in the "resources" subpackage of the Class's package.
   */
  public static String getString(Class cls, String resName, String rKey) {
    Object o = getValue(cls, resName, rKey);
    // Bundle values that are not Strings give null.
    return o instanceof String ? (String)o : null;
  }
    
  /**
   * Get a resource corresponding to the key contained in the resource bundle associated with
   * the Class specified by cls and the bundle name specified by resName. If resName is null
   * or empty, the simple name of the Class is used. Bundles are looked up in the
   * "resources" subpackage of the Class's package.
   */
  public static Object getValue(Class cls, String resName, String rKey) {
    Object value = null;
    return sharedInstance().findResource(cls, resName, rKey);
  }
  
  /**
   * Load the named resource bundle with the given class loader, caching loaded
   * bundles and remembering bundles which could not be loaded.
   */
  private ResourceBundle loadResourceBundle(String resName, ClassLoader cl) {
    ResourceBundle rb = null;
  
    if (loadedBundles == null) loadedBundles = new Hashtable(5);
    if (nonExistentBundles == null) nonExistentBundles = new Vector(5);
  
    // A failed name is never retried while the shared instance lives, even if the bundle appears
    // later.
    if (resName != null && !nonExistentBundles.contains(resName)) {
      rb = (ResourceBundle)loadedBundles.get(resName);
      if (rb == null) {
        // Classes from the bootstrap loader report a null loader, so this class's loader is used
        // instead.
        if (cl == null) {
          cl = (resourcesClass != null ? resourcesClass : (resourcesClass =
                  classForName("com.nokia.wap.sdk.util.Resources"))).getClassLoader();
        }
        try {
          // The table caches by name only, so the locale in effect at first load stays in use for
          // that bundle.
          rb = ResourceBundle.getBundle(resName, Locale.getDefault(), cl);
          loadedBundles.put(resName, rb);
        } catch (java.lang.SecurityException se) {
          System.err.println("loadResourceBundle: SecurityException while trying to access resource \""
                  + resName + "\"");
          // Failure is recorded so later lookups skip getBundle and return null at once.
          nonExistentBundles.addElement(resName);
        } catch (java.util.MissingResourceException mre) {
          System.err.println("loadResourceBundle: Resource \"" + resName + "\" not found");
          nonExistentBundles.addElement(resName);
        }
      }
    }
    return rb;
  }

  static Class resourcesClass;
  
  /**
   * Generate a resource bundle name of the form "<package>.resources.<resName>" from
   * the package of the given Class. If resName is null or empty, the simple name of
   * the Class is used.
   */
  private static String makeResourceName(Class cls, String resName) {
    String res = null;
    
    if (cls != null) {
      String clsn = cls.getName();
      int idx = clsn.lastIndexOf(".");
      // Simple name after the last dot; a nested class keeps its "$", as in "Outer$Inner".
      if (idx >= 0) clsn = clsn.substring(idx + 1);
      if (resName == null || resName.length() == 0) resName = clsn;
      String clsName = cls.getName();
      // com.x.Foo with no resName gives "com.x.resources.Foo"; a class in the default package
      // gives "resources.Foo".
      res = clsName.substring(0, clsName.lastIndexOf(clsn)) + "resources." + resName;
    }
    return res;
  }
  
  /**
   * Parses a string containing a string representation of a KeyStroke in a
   * format similar to SHIFT+UP, or META+RIGHT. The string must be of the
   * form <modifiers> <keyword> where modifiers are one or more of the strings
   * SHIFT, CTRL, META, or ALT (separated by a a + sign). keyword can be a
   * single letter or number (0-9, A-Z), a keyboard function (F1-12), or one 
   * of the special keywords from the java.awt.event.KeyEvent class. The special 
   * keywords implemented include BKSP, PGUP, PGDN, UP, DOWN, LEFT, RIGHT, PLUS, 
   * MINUS, and SPACE. The parsed string is used to create a KeyStroke trigger 
   * in the return value. The string is case insensitive. If the key keyword 
   * string is an empty string, null is returned.
   *
   * @return the KeyStroke corresponding with the given string or null if there 
   *         was an error parsing the given keystroke
   **/
  public static KeyStroke parseKeyStroke(String string) {
    KeyStroke keyStroke = null;
    if (string != null) {
      // Splitting on "+" means a plus key must be written PLUS. Empty tokens vanish, so "CTRL++S"
      // reads like "CTRL+S".
      String[] strings = tokenize(string, "+"); // parse the string using KeyStroke semantics
      int modifiers = 0;
      // Modifiers must come before the key. The first key token ends the loop and later tokens are
      // ignored. Unknown longer tokens are skipped, and modifiers alone give null.
      for (int a = 0; a < strings.length; a++) {
        if (strings[a].equalsIgnoreCase("SHIFT")) {
          modifiers |= KeyEvent.SHIFT_MASK;
        } else if (strings[a].equalsIgnoreCase("CTRL")) {
          modifiers |= KeyEvent.CTRL_MASK;
        } else if (strings[a].equalsIgnoreCase("META")) {
          modifiers |= KeyEvent.META_MASK;
        } else if (strings[a].equalsIgnoreCase("ALT")) {
          modifiers |= KeyEvent.ALT_MASK;
          
        } else if (strings[a].equalsIgnoreCase("ENTER")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("BKSP")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("TAB")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("DEL")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("INS")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("ESC")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("HOME")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("END")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_END, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("PGUP")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("PGDN")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("UP")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("DOWN")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("LEFT")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("RIGHT")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("PLUS")) {
          // VK_ADD and VK_SUBTRACT are the numeric keypad keys.
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("MINUS")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, modifiers);
          break;
        } else if (strings[a].equalsIgnoreCase("SPACE")) {
          keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, modifiers);
          break;
          
        } else if (strings[a].length() >= 2 && strings[a].length() <= 3 
                && strings[a].substring(0, 1).equalsIgnoreCase("F")) {
          try {
            int fnum = Integer.valueOf(strings[a].substring(1)).intValue();
            if (fnum > 0 && fnum <= 12) {
              // VK_F1 through VK_F12 are consecutive key codes.
              keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1 + fnum - 1, modifiers);
            }
          } catch (NumberFormatException e) {
            // keyStroke is already null.
          }
          break;
        } else if (strings[a].length() == 1) {
          // With modifiers the char widens to an int key code, giving a key-pressed stroke; codes
          // for A-Z and 0-9 equal their uppercase characters. Without modifiers a key-typed stroke
          // for the character is made.
          if (modifiers != 0) {
            keyStroke = KeyStroke.getKeyStroke(Character.toUpperCase(strings[a].charAt(0)), modifiers);
          } else {
            keyStroke = KeyStroke.getKeyStroke(strings[a].charAt(0));
          }
          break;
        }
      }
    }
    return keyStroke;
  }

  /**
   * Obtain the sharedInstance of this class.
   */
  private static synchronized Resources sharedInstance() {
    // Synchronized so that threads racing on first use create only one instance.
    return sharedInstance == null ? (sharedInstance = new Resources()) : sharedInstance;
  }

  /**
   * Split up the string based on the delimiters and return
   * the tokens as an array.
   */
  public static String[] tokenize(String inputStr, String delims) {
    // Null input gives an empty array, and null delims fall back to whitespace. Each delimiter is
    // a single character, and adjacent delimiters give no empty tokens.
    StringTokenizer st = new StringTokenizer(inputStr == null ? "" : inputStr, 
      delims == null ? " \t\n\r\f" : delims); 
    Vector tokens = new Vector(4);
  
    while (st.hasMoreTokens()) {
      tokens.addElement(st.nextToken());
    }
    
    String[] strings = new String[tokens.size()];
    for (int a = 0; a < strings.length; a++) {
      strings[a] = (String)tokens.elementAt(a);
    }
    return strings;
  }

}
