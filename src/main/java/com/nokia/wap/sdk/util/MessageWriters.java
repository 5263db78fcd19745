/*
 * Shared writers for logging code: console writers that flush on each println, a discarding
 * writer, and one writer per MessageLog priority fetched from the single log.
 */
package com.nokia.wap.sdk.util;

import java.io.PrintWriter;

public interface MessageWriters {
    
    public final static PrintWriter SYSOUT = new PrintWriter(System.out, true);
    public final static PrintWriter SYSERR = new PrintWriter(System.err, true);

    public final static PrintWriter NullMsg = MessageLog.BIT_BUCKET;
    /**
     * Set when the interface is initialized, which creates the MessageLog instance at that moment
     * with whatever initial writer is set.
     */
    public final static PrintWriter DetailMsg = MessageLog.getInstance().getWriter(MessageLog.DETAIL);
    public final static PrintWriter DebugMsg = MessageLog.getInstance().getWriter(MessageLog.DEBUG);
    public final static PrintWriter PlainMsg = MessageLog.getInstance().getWriter(MessageLog.NORMAL);
    public final static PrintWriter WarnMsg = MessageLog.getInstance().getWriter(MessageLog.WARNING);
    public final static PrintWriter ErrorMsg = MessageLog.getInstance().getWriter(MessageLog.ERROR);
    public final static PrintWriter FatalMsg = MessageLog.getInstance().getWriter(MessageLog.CRITICAL);
    public final static PrintWriter StatusMsg = MessageLog.getInstance().getWriter(MessageLog.STATUS);
}
