package com.nokia.comm.wap.wps;

/**
 * Wraps a connection held by native code. The id field is the handle passed to the native release,
 * compare, validity and auto-accept calls.
 */
public class Connection {
    /**
     * Connection identification number.
     */
    public int id;

    /**
     * Bearer identification number used.
     */
    public int bearerId;

    /**
     * Layer configuration.
     */
    public int layerCfg;

    /**
     * Local port number.
     */
    public int lPort;

    /**
     * The local address of the connection.
     */
    public byte[] lAddr;

    /**
     * Remote port number.
     */
    public int rPort;

    /**
     * The remote address of the connection.
     */
    public byte[] rAddr;

    /**
     * Have we timed out on the last client session operation?
     */
    private boolean m_timed_out;

    private static final int RECEIVE_BUF_LEN = 1024;

    /**
     * English language descriptions of the WPS connection manager errors, indexed by error code.
     */
    private static String[] cmExceptionMessage = {"Unknown error", "No error", "Unknown layer configuration", "Bearer error",
        "Bearer mismatch", "Layer cfg mismatch", "Port already bound", "Cannot open port", "Unknown bearer", "No default bearer",
        "Too many connections", "Null pointer", "Stack not running", "Buffer too small" };

    /**
     * English language descriptions of the WPS connection layer errors, indexed by error code.
     */
    private static String[] clExceptionMessage = {"Unknown error", "No error", "Invalid parameter", "Timeout", "Too small body",
        "Too small headers", "Too small URI" };

    /**
     * Creates no native connection. Receive methods use it for the connection object attached to
     * an incoming packet.
     */
    Connection() {
    }

    /**
     * Connection
     * @param lport
     * @param layercfg
     */
    public Connection(int lport, int layercfg) throws WpsException {
        lPort = lport;
        layerCfg = layercfg;

        // The native call takes no arguments, so lPort and layerCfg must be assigned before it
        // runs.
        int ret_val = wpsCreateBoundConnection();

        check(ret_val);
    }

    /**
     * Connection
     * @param remote_addr
     * @param remote_port
     * @param local_port
     * @param layer_cfg
     * @param bearer_id
     */
    public Connection(String remote_addr, int remote_port, int local_port, int layer_cfg, int bearer_id) throws WpsException {
        // A null remote_addr throws NullPointerException. The address is encoded with the platform
        // default charset.
        rAddr = remote_addr.getBytes();
        rPort = remote_port;
        lPort = local_port;
        layerCfg = layer_cfg;
        bearerId = bearer_id;

        int ret_val = wpsCreateConnection();

        check(ret_val);
    }

    /**
     * Checks the error code; 1 means success, 2..13 are known connection manager errors.
     */
    private void check(int error) throws WpsException {
        String exception_message;

        if (error == 1)
            return;

        // Codes 2 to 13 map to the table, so 6 gives "Port already bound". Zero, negative and
        // larger codes give "Unknown Error (n)".
        if (error > 0 && error <= 13)
            exception_message = cmExceptionMessage[error];
        else
            exception_message = new String("Unknown Error (" + Integer.toString(error) + ")");

        throw new WpsException(exception_message);
    }

    /**
     * Closes a connection.
     */
    public void close() throws WpsException {
        int ret_val = wpsReleaseConnection(id);

        check(ret_val);
    }

    /**
     * Checks whether this connection is the same as another connection.
     */
    public boolean equals(Connection obj) {
        // Overloads rather than overrides Object.equals, so collections still compare by identity.
        // A null argument throws NullPointerException.
        return wpsConnectionEqual(this.id, obj.id);
    }

    /**
     * Checks whether this connection is valid.
     */
    public boolean isValid() {
        return wpsIsValidConnection(id);
    }

    /**
     * Checks the error code; 1 means success, 3 is a timeout, 2..6 are known connection layer errors.
     */
    private void lcheck(int error) throws WpsException {
        String exception_message;

        if (error == 1)
            return;

        // Set before the throw, so timedOut() still reports the timeout after the caller catches
        // the exception.
        if (error == 3)
            m_timed_out = true;

        // Example: code 3 gives "Timeout", while 0 or 9 gives "Unknown Error (0)" or "Unknown
        // Error (9)".
        if (error > 0 && error <= 6)
            exception_message = clExceptionMessage[error];
        else
            exception_message = new String("Unknown Error (" + Integer.toString(error) + ")");

        throw new WpsException(exception_message);
    }

    /**
     * Waits for a Unit Push from the server on this connection.
     *
     * @param       timeout Time to wait for the message. If no message is received
     * within the given time, a <INFO>WpsException</INFO> is thrown and
     * {@link #timedOut()} returns true.
     */
    public UnitPushPacket receiveUnitPush(int timeout) throws WpsException {
        UnitPushPacket ret_value = new UnitPushPacket();
        // The attached connection has no native handle of its own; only layerCfg is copied from
        // this one.
        ret_value.conn = new Connection();
        ret_value.conn.layerCfg = layerCfg;
        // Cleared so timedOut() reflects only this receive.
        m_timed_out = false;

        lcheck(wspUnitWaitPush(ret_value, timeout));

        return ret_value;
    }

    /**
     * Waits for a Unit Result from the server on this connection.
     *
     * @param       timeout Time to wait for the message. If no message is received
     * within the given time, a <INFO>WpsException</INFO> is thrown and
     * {@link #timedOut()} returns true.
     */
    public UnitResultPacket receiveUnitResult(int timeout) throws WpsException {
        UnitResultPacket ret_value = new UnitResultPacket();
        ret_value.conn = new Connection();
        ret_value.conn.layerCfg = layerCfg;
        m_timed_out = false;

        lcheck(wspUnitWaitResult(ret_value, timeout));

        return ret_value;
    }

    /**
     * Sends a Unit Invoke message to the server.
     *
     * @param       packet The Unit Invoke Packet to be sent.
     */
    public void sendUnitInvoke(UnitInvokePacket packet) throws WpsException {
        // The send methods leave m_timed_out as it was, so timedOut() can still report an earlier
        // receive's timeout.
        lcheck(wspUnitInvoke(packet));
    }

    /**
     * Sends a Unit Push message.
     *
     * @param       packet The Unit Push Packet to be sent.
     */
    public void sendUnitPush(UnitPushPacket packet) throws WpsException {
        lcheck(wspUnitPush(packet));
    }

    /**
     * Sends a Unit Result message to the client.
     *
     * @param       packet The Unit Result Packet to be sent.
     */
    public void sendUnitResult(UnitResultPacket packet) throws WpsException {
        lcheck(wspUnitResult(packet));
    }

    /**
     * Checks if a client session operation timed out.
     */
    public boolean timedOut() {
        return m_timed_out;
    }

    private native boolean wpsConnectionEqual(int cId1, int cId2);

    private native int wpsCreateConnection();

    private native boolean wpsIsValidConnection(int cId);

    private native int wpsReleaseConnection(int cId);

    private native int wpsCreateBoundConnection();

    private native int wspUnitWaitPush(UnitPushPacket upp, int timeout);

    private native int wspUnitInvoke(UnitInvokePacket uip);

    private native int wspUnitResult(UnitResultPacket urp);

    private native int wspUnitWaitResult(UnitResultPacket urp, int timeout);

    private native int wspUnitPush(UnitPushPacket upp);

    /**
     * Returns a string representation of this object.
     * 
     * @return A string representation of this object
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("[Connection: ");
        // Requires both rAddr and lAddr to be non-null. Bytes decode with the platform default
        // charset.
        buffer.append("(raddr:" + new String(rAddr) + ")");
        buffer.append("(rport:" + rPort + ")");
        buffer.append("(laddr:" + new String(lAddr) + ")");
        buffer.append("(lport:" + lPort + ")");
        buffer.append("(layer cfg:" + layerCfg + ")");
        buffer.append("]");

        return buffer.toString();
    }

    private native boolean wtlsSetAutoAccept(int connectionId);

    /**
     * Applies the native auto-accept call to this connection's id.
     */
    public boolean wtlsSetAutoAccept() {
        return wtlsSetAutoAccept(id);
    }
}
