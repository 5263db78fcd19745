package com.nokia.comm.wap.wps;

/**
 * A WSP method result (S-Unit-MethodResult): status byte, WSP encoded headers starting with the
 * content type, and the body.
 */
public class UnitResultPacket {
    public Connection conn;

    public int tid;

    public int status;

    public ByteBuffer headers = new ByteBuffer();

    public ByteBuffer body = new ByteBuffer();
}
