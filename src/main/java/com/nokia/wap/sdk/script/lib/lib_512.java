/*
 * Telephony functions for scripts that place no call. Each one pops its arguments, converts them
 * to strings and discards them, then returns a fresh copy of the int -3 held in
 * CALL_NOT_SUPPORTED.
 */
package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.script.WSIntVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;

/*
 * Phone library.
 *
 */
public class lib_512 {

	private static String[] functionNames =	{ "makeCall", "sendDTMF", "addPBEntry" };
	private static WSIntVal CALL_NOT_SUPPORTED = new WSIntVal(-3);

	public static WSVal addPBEntry(WSVMInterface wsvm)
	{
		// Both arguments are popped even though they are unused, so the stack is left as if the
		// call had consumed them.
		wsvm.popStack().toStringVal();
		wsvm.popStack().toStringVal();
		// A clone is returned so the caller gets its own value rather than the shared static one.
		return (WSVal) CALL_NOT_SUPPORTED.clone();
	}

	public static String[] getFunctionNames()
	{
		return functionNames;
	}

	public static WSVal makeCall(WSVMInterface wsvm)
	{
		wsvm.popStack().toStringVal();
		return (WSVal) CALL_NOT_SUPPORTED.clone();
	}

	public static WSVal	sendDTMF(WSVMInterface wsvm)
	{
		wsvm.popStack().toStringVal();
		return (WSVal) CALL_NOT_SUPPORTED.clone();
	}
}
