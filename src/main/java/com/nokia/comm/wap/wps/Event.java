package com.nokia.comm.wap.wps;

/**
 * A session event taken from the native queue by Session.getEvent; type tells what happened and
 * id names the Transaction (method result, push) or ExceptionEvent it concerns.
 */
public class Event {
    public static final int CONNECT_CNF = 1;
    public static final int DISCONNECT = 2;
    public static final int METHOD_RESULT = 3;
    public static final int PUSH = 4;
    public static final int CONFIRMED_PUSH = 5;
    public static final int ABORT = 9;

    public int type;

    public int id;
}
