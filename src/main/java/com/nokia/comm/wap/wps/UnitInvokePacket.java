package com.nokia.comm.wap.wps;

/**
 * A WSP method invocation: the S-MethodInvoke / S-Unit-MethodInvoke primitive. headers are WSP
 * encoded; for POST they start with the content type.
 */
public class UnitInvokePacket {
    public Connection conn;

    public int tid;

    public int method;

    public ByteBuffer uri = new ByteBuffer();

    public ByteBuffer headers = new ByteBuffer();

    public ByteBuffer body = new ByteBuffer();
}
