/*
 * Script-callable browser functions that pop their arguments from the VM stack, forward them to
 * the browser object and turn its results into script values. Functions that take arguments
 * require them to be strings. The variable functions also run the WML name and value checks, and
 * return INVALID when a check fails. go, prev, newContext and refresh wrap whatever string the
 * browser returns.
 */
package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.script.WSStringVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.net.URL;

/*
 * Browser library.
 *
 */
public class lib_4 {

	private static String[] functionNames =
	{
		"getVar",
		"setVar",
		"go",
		"prev",
		"newContext",
		"getCurrentCard",
		"refresh"};

	public static WSVal getCurrentCard(WSVMInterface wsvm)
	{
	    try {
		String url = wsvm.getUrl();
		String directory = UrlLibrary.getDirectory(new URL(url));
		String card = wsvm.getBrowser().getCurrentCard();
		if (directory.length() < card.length() &&
		    card.substring(0, directory.length()).equalsIgnoreCase(directory))
		{
			return new WSStringVal(card.substring(
				directory.length(), card.length()));
		}
		return new WSStringVal(card);
	    }
	    catch (Exception e) {
		return WSVal.INVALID;
	    }
	}

	public static String[] getFunctionNames()
	{
		return functionNames;
	}

	public static WSVal getVar(WSVMInterface wsvm)
	{
		WSVal str = wsvm.popStack();

		// The value is not converted first, so a number passed as the name is INVALID.
		if (str.isString()) {
			String name = str.toString( );
			if (!WMLVariables.isValidVariableName(name))
				return WSVal.INVALID;
			String val = wsvm.getBrowser().getVar(name);
			return new WSStringVal(val);
		}
		return WSVal.INVALID;
	}

	public static WSVal	go(WSVMInterface wsvm)
	{
		WSVal url = wsvm.popStack();
		if (url.isString()) {
			String target = url.toString();
			String error = wsvm.getBrowser().go(target);
			return new WSStringVal(error);
		}
	    	return WSVal.INVALID;
	}

	public static WSVal	newContext(WSVMInterface wsvm)
	{
	    	String error = wsvm.getBrowser().newContext();
		return new WSStringVal(error);
	}

	public static WSVal	prev(WSVMInterface wsvm)
	{
	    	String error = wsvm.getBrowser().prev();
		return new WSStringVal(error);
	}

	public static WSVal	refresh(WSVMInterface wsvm)
	{
	    	String error = wsvm.getBrowser().refresh();
		return new WSStringVal(error);
	}

	public static WSVal setVar(WSVMInterface wsvm)
	{
		// The value is popped first because it is the second argument. Only the value goes through
		// toStringVal, so a numeric value can pass while a numeric name is INVALID.
		WSVal val = wsvm.popStack().toStringVal();
		WSVal key = wsvm.popStack();
		if (key.isString() && val.isString()) {
			String name = key.toString( );
			String value = val.toString( );
			if (!WMLVariables.isValidVariableName(name))
				return WSVal.INVALID;
			if (!WMLVariables.isValidVariableValue(value))
				return WSVal.INVALID;
			boolean done =
			    wsvm.getBrowser().setVar(name, value);
			// TRUE or FALSE reports whatever the browser's setVar returned.
			if (done)
				return WSVal.TRUE;
			else
				return WSVal.FALSE;
		}
		return WSVal.INVALID;
	}
}
