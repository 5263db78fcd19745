/*
 * Bundles the PrintWriter objects that WAPTerminal.setMessageWriters hands to a terminal, with one
 * getter per message category, so callers pick an output channel by kind.
 */
package com.nokia.wap.sdk.device;

import java.io.PrintWriter;

/**
 * Provides access to multiple PrintWriters for various message types.
 */
public interface WAPTerminalMessageWriters {

public PrintWriter getDebugWriter();

public PrintWriter getDetailWriter();

public PrintWriter getErrorWriter();

public PrintWriter getFatalWriter();

public PrintWriter getNullWriter();

public PrintWriter getPlainWriter();

public PrintWriter getSystemErrWriter();

public PrintWriter getSystemOutWriter();

public PrintWriter getWarningWriter();

}
