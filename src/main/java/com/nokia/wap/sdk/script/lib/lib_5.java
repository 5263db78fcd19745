/*
 * Script-callable dialog functions that pop their arguments from the VM stack, check their types
 * and hand them to the browser's alert, confirm and prompt. alert also accepts an int and returns
 * an empty string. confirm maps the browser's answer to TRUE or FALSE, and prompt returns the
 * browser's string.
 */
package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.script.WSStringVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;

/*
 * Dialog library.
 *
 */
public class lib_5 {

	private static String[] functionNames =	{ "prompt", "confirm", "alert" };

	public static WSVal alert(WSVMInterface wsvm)
	{
		WSVal val = wsvm.popStack();
		if (val.isString()||val.isInt()) {
		    String s = val.toString();
		    wsvm.getBrowser().alert(s);
		    return (WSStringVal) WSVal.EMPTY_STRING.clone();
		}
		return WSVal.INVALID;
	}

	public static WSVal confirm(WSVMInterface wsvm)
	{
		// Popped in reverse: elseV is the third script argument, ifV the second and msg the first;
		// nothing is converted, so a number in any position gives INVALID.
		WSVal elseV = wsvm.popStack();
		WSVal ifV = wsvm.popStack();
		WSVal msg = wsvm.popStack();
		if (ifV.isString() && msg.isString() && elseV.isString() ) {
			String s = msg.toString();
			String s1 = ifV.toString();
			String s2 = elseV.toString();
			boolean ok = wsvm.getBrowser().confirm(s, s1, s2);
			if (ok)
				return WSVal.TRUE;
			else
				return WSVal.FALSE;
		}
		else
			return WSVal.INVALID;
	}

	public static String[] getFunctionNames()
	{
		return functionNames;
	}

	public static WSVal prompt(WSVMInterface wsvm)
	{
		// The default text is the second argument, so it is popped before the message.
		WSVal dft = wsvm.popStack();
		WSVal msg = wsvm.popStack();
		if (dft.isString() && msg.isString()) {
			String s = msg.toString();
			String s1 = dft.toString();
			String before = wsvm.getBrowser().prompt(s, s1);
			return new WSStringVal(before);
		}
		else
			return WSVal.INVALID;
	}
}
