/*
 * Template element whose intrinsic values are read directly from its own attributes, without
 * expansion.
 */
package com.nokia.wap.sdk.wml;

public class WMLTemplate extends WMLElement
{
	WMLTemplate()
	{
		super(WML.Tag.TEMPLATE);
	}

	String getIntrinsic(com.nokia.wap.sdk.wml.WML.Attribute attr)
	{
		return getAttribute(attr);
	}
}
