/*
 * Setvar element whose task assigns a browser variable. The name and value attributes are both
 * expanded through the browser's variables before use. A missing name is reported as an error and
 * yields null, and a missing value becomes the empty string. performTask passes both to the
 * browser.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.util.MessageWriters;

public class WMLVar extends WMLElement implements WMLTask
{
	private static BrowserContext bc = BrowserContext.sharedInstance();

	WMLVar()
	{
		super(WML.Tag.SETVAR);
	}

	public String getName()
	{
		java.lang.String name = null;
		String name1 = getAttribute(WML.Attribute.NAME);
		if (name1 != null)
			name = bc.getVariables().expandString(name1);
		else
			MessageWriters.ErrorMsg.println("setvar element \"" + toString() + "\" in card \""
					+ bc.getBrowser().getCurrentCard() + "\" does not contain a NAME attribute");
		return name;
	}

	public String getValue()
	{
		java.lang.String name = null;
		String value = getAttribute(WML.Attribute.VALUE);
		if (value == null)
			name = "";
		else
			name = bc.getVariables().expandString(value);
		return name;
	}

	public boolean isNoop()
	{
		return false;
	}

	public void performTask()
	{
		bc.getBrowser().setVar(getName(), getValue());
	}
}
