/*
 * Starts the native stack and keeps the bearers installed on it. The static block loads clientJNI
 * before any native method can run. The constructor calls cInit and then passes both log paths as
 * zero-terminated bytes. finish shuts the native side down and uninstalls every bearer.
 */
package com.nokia.comm.wap.wps;

import java.util.Enumeration;
import java.util.Vector;

public class Stack {
    Vector bearers=new Vector();

    public Stack(String clientLog,String serverLog) {
	cInit();
	cSetLog(addZero(clientLog.getBytes()));
	cSetDebugLog(addZero(serverLog.getBytes()));
    }

    public Stack(String clientLog,String serverLog,boolean useCodec) {
	this(clientLog,serverLog);
	cSetUseCodec(useCodec);
    }

    /**
     * Appends a 0 byte for native string use: "a.log", 5 bytes, becomes 6 bytes.
     */
    private byte[] addZero(byte b[]) {
	byte b2[]=new byte[b.length+1];
	System.arraycopy(b,0,b2,0,b.length);
	b2[b.length]=0;
	return b2;
    }

    private native int  cFinish();
    private native int  cInit();
    private native void cSetDebugLog(byte[] serverLog);
    private native void cSetLog(byte[] clientLog);
    private native void cSetUseCodec(boolean useCodec);

    /** Closes the whole stack.
     */
    public void finish() {
	cFinish();
	Enumeration e=bearers.elements();
	while(e.hasMoreElements()) {
	    ((Bearer)e.nextElement()).uninstall();
	}
    }

    /**
     * Linear search that returns the first bearer with that id, or null.
     */
    public Bearer getBearer(int id) {
	int i,count=bearers.size();
	Bearer b;
	for(i=0;i<count;i++) {
	    b=(Bearer)bearers.elementAt(i);
	    if(b.getId()==id) return b;
	}
	return null;
    }

    public Bearer getBearer(Connection c) {
	return getBearer(c.bearerId);
    }

    public Bearer getBearer(String name) {
	int i,count=bearers.size();
	Bearer b;
	for(i=0;i<count;i++) {
	    b=(Bearer)bearers.elementAt(i);
	    if(b.getName().equals(name)) return b;
	}
	return null;
    }
    
    public Bearer[] getBearers() {
	Bearer[] b=new Bearer[bearers.size()];
	int i;
	for(i=0;i<b.length;i++) {
	    b[i]=(Bearer)bearers.elementAt(i);
	}
	return b;
    }

    /**
     * The id from install is stored on the bearer before the bearer becomes findable through
     * getBearer.
     */
    public int installBearer(Bearer b) {
	int id=b.install();
	b.setId(id);
	bearers.addElement(b);
	return id;
    }

    public void setUseCodec(boolean s) {
	cSetUseCodec(s);
    }

    static {
	System.loadLibrary("clientJNI");
    }
}
