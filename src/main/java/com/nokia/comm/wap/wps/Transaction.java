/*
 * Java handle on a transaction held by native code. Each method passes id and its arguments to a
 * native call and hands the int result to check, where 1 means success. getData and getSession
 * give the native side a new object to fill. getState returns state after its native call, and no
 * Java code here assigns state or id.
 */
package com.nokia.comm.wap.wps;

public class Transaction {

    public static final int DATA_UNKNOWN = 0;
    public static final int DATA_PUSH_BODY = 1;
    public static final int DATA_PUSH_HEADERS = 2;
    public static final int DATA_RESULT_STATUS = 3;
    public static final int DATA_RESULT_BODY = 4;
    public static final int DATA_RESULT_HEADERS = 5;
    public static final int DATA_INVOKE_URI = 6;
    public static final int DATA_INVOKE_METHOD = 7;
    public static final int DATA_INVOKE_HEADERS = 8;
    public static final int DATA_INVOKE_BODY = 9;
    public static final int DATA_ACK_HEADERS = 10;
    public static final int DATA_ABORT_REASON = 11;
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_REQUESTING = 2;
    public static final int STATE_REPLYING = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_ABORTED = 5;
    public static final int STATE_PUSHING = 6;

    public int id;
    private int state;

    /**
     * Twelve messages, indexed 0 to 11 by result code; index 1 is success.
     */
    private static String[] exceptionMessage = {
	"Unknown error",
	"No error",
	"Too small buffer",
	"Invalid session",
	"Invalid transaction",
	"Parameter error",
	"Session not connected",
	"Data not available",
	"Not supported",
	"Invalid state",
	"Timeout",
	"Session closed"
    };

    public void abort() throws WpsException {
	check(wspAbortTransaction(id));
    }

    public void acknowledge() throws WpsException {
	check(wspAcknowledgeTransaction(id));
    }

    /**
     * Unlike the check in Session, the message keeps the raw code: result 40 throws "Unknown
     * error:40", and result 10 throws "Timeout:10".
     */
    private void check(int result) throws WpsException {
	if(result==1) return;
	int origResult=result;
	if(result<0||result>11) result=0;
	throw new WpsException(exceptionMessage[result]+":"+Integer.toString(origResult));
    }

    /**
     * Takes the session id as an argument rather than using this object's id.
     */
    public void create(int sessionId, UnitInvokePacket packet)
	throws WpsException {
	check(wspCreateTransaction(sessionId,packet));
    }

    public void execute() throws WpsException {
	check(wspExecuteTransaction(id));
    }

    public ByteBuffer getData(int field) throws WpsException {
	ByteBuffer b=new ByteBuffer();
	check(wspGetTransactionData(id,field,b));
	return b;
    }

    /**
     * new Session() itself calls wspCreateSession and may throw before the owner lookup runs.
     */
    public Session getSession() throws WpsException {
	Session ses=new Session();
	check(wspGetTransactionOwner(id,ses));
	return ses;
    }

    public synchronized int getState() throws WpsException {
	check(wspGetTransactionState(id));
	return state;
    }

    public void release() throws WpsException {
	check(wspReleaseTransaction(id));
    }

    public void setMethodResult(int statusCode,
				ByteBuffer resultHeaders,
				ByteBuffer resultBody) throws WpsException {
	check(wspSetMethodResult(id,statusCode,resultHeaders,resultBody));
    }

    private native int wspAbortTransaction(int trans);
    private native int wspAcknowledgeTransaction(int trans);
    private native int wspCreateTransaction(int ses, UnitInvokePacket uip);
    private native int wspExecuteTransaction(int trans);
    private native int wspGetTransactionData(int trans, int what, ByteBuffer data);
    private native int wspGetTransactionOwner(int trans, Session ses);
    private native int wspGetTransactionState(int trans);
    private native int wspReleaseTransaction(int trans);
    private native int wspSetMethodResult(int trans, int statusCode, ByteBuffer resultHeaders, ByteBuffer resultBody);
}
