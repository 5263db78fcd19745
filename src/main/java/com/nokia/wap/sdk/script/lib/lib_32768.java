/*
 * Lets scripts send println output to a file instead of standard output, using one static writer
 * shared by every caller in the JVM. openFile checks a mode string and a path, opens the file and
 * makes it the current writer, closing any earlier file writer. println writes to whichever writer
 * is current and flushes at once. closeFile closes a file writer and restores standard output.
 */
package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.script.WSStringVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/*
 * File library.
 *
 */
public class lib_32768 {

	private static String[] functionNames =	{ "openFile", "println", "closeFile" };
	private static final PrintWriter stdOutput = new PrintWriter(System.out);
	/**
	 * The current destination; it is compared by identity with stdOutput to tell whether a file is
	 * open.
	 */
	private static PrintWriter output = stdOutput;

	public static WSVal closeFile(WSVMInterface wsvm)
	{
	    // Standard output is only flushed, never closed, so it stays usable after the next
	    // openFile.
	    if (output == stdOutput)
		output.flush();
	    else {
		output.close();
		output = stdOutput;
	    }
	    return (WSStringVal) WSVal.EMPTY_STRING.clone();
	}

	public static String[] getFunctionNames()
	{
		return functionNames;
	}

	public static WSVal openFile(WSVMInterface wsvm)
	{
		// Arguments come off the stack in reverse, so the mode is the second script argument and
		// the file name the first.
		WSVal mode = wsvm.popStack().toStringVal();
		WSVal fileName = wsvm.popStack().toStringVal();
		if (!(fileName.isString() && mode.isString()))
			return WSVal.INVALID;
		String file = ((WSStringVal) fileName).getString();
		String m = ((WSStringVal) mode).getString();
		boolean append = false;
		// Each mode character must be r, +, w or a, and only a changes behaviour: "a+" appends,
		// "w" or an empty mode truncates, and "rb" is INVALID because of the b.
		for (int i = 0; i < m.length(); i++) {
		    switch (m.charAt(i)) {
			case 'r':
			case '+':
			case 'w':
			    break;
			case 'a':
			    append = true;
			    break;
			default:
			    return WSVal.INVALID;
		    }
		}
		// Canonical paths resolve .. and symbolic links before the test, and Path.startsWith
		// compares whole name elements, so /work2 does not count as inside /work; any IOException
		// here yields INVALID.
		try {
		    // A script may only write inside the working directory.
		    if (!new File(file).getCanonicalFile().toPath().startsWith(
			new File(System.getProperty("user.dir")).getCanonicalFile().toPath()))
			return WSVal.INVALID;
		    // The new stream is opened before the old writer is closed, so a failed open leaves
		    // the previous destination in place.
		    FileOutputStream stream = new FileOutputStream(
			file, append);
		    if (output != stdOutput)
			output.close();
		    output = new PrintWriter(stream);
		}
		catch (IOException e) {
		    return WSVal.INVALID;
		}
		return (WSStringVal) WSVal.EMPTY_STRING.clone();
	}

	public static WSVal println(WSVMInterface wsvm)
	{
		WSVal str = wsvm.popStack().toStringVal();
		if (str.isString() ) {
			String s = ((WSStringVal) str).getString();
			output.println(s);
			output.flush();
			return (WSStringVal) WSVal.EMPTY_STRING.clone();
		}
		else {
			output.println(str);
			output.flush();
			return WSVal.INVALID;
		}
	}
}
