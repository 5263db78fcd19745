package com.nokia.comm.wap.wps;

/**
 * A WSP push (S-Unit-Push): WSP encoded headers starting with the content type, and the body.
 */
public class UnitPushPacket {
    public Connection conn;

    public int pushId;

    public ByteBuffer headers = new ByteBuffer();

    public ByteBuffer body = new ByteBuffer();
}
