/*
 * Supplies a postfield's name and value with browser variables expanded through the shared browser
 * context; a missing attribute gives an empty string instead of being expanded.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;

/**
 * This class represents the <code>WML</code> postfield tag.
 */

public class WMLPostfield extends WMLElement
{
  WMLPostfield()
  {
    super(WML.Tag.POSTFIELD);
  }

  public String getName()
  {
    String s = getAttribute(WML.Attribute.NAME);
    if (s != null)
      s = bc.getVariables().expandString(s);
    else
      s = "";
    return s;
  }

  public String getValue()
  {
    String s = getAttribute(WML.Attribute.VALUE);
    if (s != null)
      s = bc.getVariables().expandString(s);
    else
      s = "";

    return s;
  }

  private static BrowserContext bc = BrowserContext.sharedInstance();
}
