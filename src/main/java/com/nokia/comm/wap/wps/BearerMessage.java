/*
 * Carries one unit of bearer traffic for Bearer.sendBuffer and receiveBuffer: the payload buffer,
 * a type code, and the local and remote address and port.
 */
package com.nokia.comm.wap.wps;

public class BearerMessage {
    public int lPort;

    public ByteBuffer lAddr;

    /**
     * Holds one of the type constants below, and starts as 0 (WDP_DATAGRAM) until set.
     */
    public int type;

    public ByteBuffer buf;

    public int rPort;

    public ByteBuffer rAddr;

    /**
     * WDP datagram.
     */
    public static final int WDP_DATAGRAM = 0;

    /**
     * WCMP message.
     */
    public static final int WDP_WCMP_MESSAGE = 1;

    /**
     * Unknown message.
     */
    public static final int WDP_UNKNOWN_MESSAGE = 2;

    /**
     * Allocates all three buffers so a new message never holds null buffers; both ports start at
     * 0.
     */
    public BearerMessage() {
        buf = new ByteBuffer();
        lAddr = new ByteBuffer();
        rAddr = new ByteBuffer();
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return A string representation of this object
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("[BearerMessage: ");
        // The buffer fields are public and can be reassigned to null, so each is checked before
        // printing.
        buffer.append("(buf:" + (buf == null ? "null" : buf.toString()) + ")");
        buffer.append("(type:" + type + ")");
        buffer.append("(laddr:" + (lAddr == null ? "null" : lAddr.toString()) + ")");
        buffer.append("(lport:" + lPort + ")");
        buffer.append("(raddr:" + (rAddr == null ? "null" : rAddr.toString()) + ")");
        buffer.append("(rport:" + rPort + ")");
        buffer.append("]");

        return buffer.toString();
    }
}
