package com.nokia.comm.wap.wps;

/**
 * A byte array the native stack fills by field name: buf holds the bytes, len the bytes in use
 * and maxLen the most a receive may store.
 */
public class ByteBuffer {
    public byte[] buf;

    public int len;

    public int maxLen = SDKUdpSocketReader.PACKET_LENGTH;

    public ByteBuffer() {
        buf = new byte[0];
    }

    public ByteBuffer(byte[] b) {
        set(b);
    }

    public void set(byte[] b) {
        buf = b;
        len = b.length;
    }

    /**
     * Returns the bytes in use.
     */
    public byte[] getBytes() {
        byte[] b = new byte[len];
        System.arraycopy(buf, 0, b, 0, len);
        return b;
    }

    public String toString() {
        StringBuffer s = new StringBuffer("[ByteBuffer len=" + len + ":");
        for (int i = 0; i < len; i++)
            s.append(' ').append(Integer.toHexString((buf[i] & 0xff) | 0x100).substring(1));
        return s.append(']').toString();
    }
}
