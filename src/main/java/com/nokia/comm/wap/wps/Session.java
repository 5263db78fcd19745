/*
 * Java handle on a session held by native code. Each method passes id to a native call and turns
 * the int result into a WpsException through check. getState, getNrOfEvents and save return a
 * field after their native call, and no Java code here assigns those fields. The no-arg
 * constructor asks native code for a session with queue length MAX_QUEUE_LENGTH; the int
 * constructor stores the id and calls wspLoad with it.
 */
package com.nokia.comm.wap.wps;

public class Session {

    public static final int DATA_UNKNOWN = 0;
    public static final int DATA_SERVER_HEADERS = 1;
    public static final int DATA_CLIENT_HEADERS = 2;
    public static final int DATA_CAPABILITIES = 3;
    public static final int DATA_REDIRECT_OPTIONS = 4;
    public static final int DATA_REDIRECT_ADDRESSES = 5;
    public static final int DATA_GROUP_QUEUE_LEN = 6;
    public static final int DATA_ERROR_HEADERS = 7;
    public static final int DATA_ERROR_BODY = 8;
    public static final int DATA_DISCONNECT_REASON = 9;
    public static final int DATA_SUSPEND_REASON = 10;
    public static final int DATA_PROTOCOL_VERSION = 11;
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SUSPENDED = 3;
    public static final int STATE_RESUMING = 4;
    public static final int STATE_DISCONNECTED = 5;
    public static final int STATE_DISCONNECTING = 6;
    public static final int STATE_REPLYING = 7;
    public static final int MAX_QUEUE_LENGTH = 100;
    public static final int INFINITE_WAIT = -1;

    /**
     * Assigned in Java only by the int constructor.
     */
    public int id;
    private int state;
    private int nrOfEvents;
    private int loadID;

    /**
     * Indexed by native result code; index 1 means success, so check never throws with it.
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
	"Session closed",
	"Header codec error",
    };

    public Session() throws WpsException {
	check(wspCreateSession(MAX_QUEUE_LENGTH));
    }

    public Session(int id) throws WpsException {
	this.id=id;
	check(wspLoad(id));
    }

    /**
     * Result 1 returns normally, and 0 or 2 to 12 throw with their message. Any other code, e.g.
     * -3 or 40, throws "Unknown error", and the raw number is not kept.
     */
    private void check(int result) throws WpsException {
	if(result==1) return;
	if(result<0||result>12) result=0;
	throw new WpsException(exceptionMessage[result]);
    }

    public void connect(Connection c, ByteBuffer capa, ByteBuffer hdrs) 
	throws WpsException {
	check(wspConnect(c.id,capa,hdrs));
    }

    public void disconnect() throws WpsException {
	check(wspDisconnect(id));
    }

    public Connection getConnection() throws WpsException {
	Connection c=new Connection();
	check(wspGetConnection(id,c));
	return c;
    }

    public ByteBuffer getData(int field) throws WpsException {
	ByteBuffer b=new ByteBuffer();
	check(wspGetSessionData(id,field,b));
	return b;
    }

    public Event getEvent(int timeout) throws WpsException {
	Event event=new Event();
	check(wspGetEvent(id,timeout,event));
	return event;
    }

    /**
     * Synchronized together with getState, so another synchronized call on this object cannot
     * interleave between the native call and the field read.
     */
    public synchronized int getNrOfEvents(int timeout) throws WpsException {
	check(wspGetNrOfEvents(id,timeout));
	return nrOfEvents;
    }

    public synchronized int getState() throws WpsException {
	check(wspGetSessionState(id));
	return state;
    }

    public void release() throws WpsException {
	check(wspReleaseSession(id));
    }

    public void resume(int reason) throws WpsException {
	check(wspResume(id,reason));
    }

    /**
     * Returns loadID as it stands after wspSave.
     */
    public int save() throws WpsException {
	check(wspSave(id));
	return loadID;
    }

    public void suspend() throws WpsException {
	check(wspSuspend(id));
    }

    public String toString() {
	return "Session[id="+id+", state="+state+
	    ", nrOfEvents="+nrOfEvents+"]";
    }

    private native int wspConnect(int conn, ByteBuffer capa, ByteBuffer hdrs);
    private native int wspCreateSession(int queueLen);
    private native int wspDisconnect(int ses);
    private native int wspGetConnection(int ses, Connection conn);
    private native int wspGetEvent(int ses, int timeout, Event event);
    private native int wspGetNrOfEvents(int ses, int timeout);
    private native int wspGetSessionData(int ses, int what, ByteBuffer data);
    private native int wspGetSessionState(int session);
    private native int wspLoad(int ses);
    private native int wspReleaseSession(int ses);
    private native int wspResume(int ses, int keepOpenTW);
    private native int wspSave(int ses);
    private native int wspSuspend(int ses);
}
