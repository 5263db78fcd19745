package com.nokia.comm.wap.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stack against a test peer on 127.0.0.1 that plays the gateway. */
public class ClientStackTest {
    static int bearerId;
    DatagramSocket peer;
    Connection conn;

    @BeforeClass
    public static void install() {
        bearerId = new Stack("", "", true).installBearer(new SDKBearerUDP());
    }

    @Before
    public void open() throws Exception {
        peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(5000);
    }

    @After
    public void close() throws Exception {
        conn.close();
        peer.close();
    }

    private DatagramPacket receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
        peer.receive(p);
        return p;
    }

    private void answer(DatagramPacket to, int... b) throws Exception {
        byte[] d = new byte[b.length];
        for (int i = 0; i < b.length; i++) d[i] = (byte) b[i];
        peer.send(new DatagramPacket(d, d.length, to.getSocketAddress()));
    }

    /** A Get carries the header lines encoded; the Reply's encoded headers come back as lines. */
    @Test
    public void unitGetAndReplyHeaderCodec() throws Exception {
        conn = new Connection("127.0.0.1", peer.getLocalPort(), 0, LayerConfig.WSP, bearerId);
        UnitInvokePacket get = new UnitInvokePacket();
        get.conn = conn;
        get.tid = 7;
        get.method = 0x40;
        get.uri.set("http://h/".getBytes());
        get.headers.set("Accept: text/plain\n".getBytes());
        conn.sendUnitInvoke(get);
        DatagramPacket p = receive();
        assertEquals("\u0007\u0040\u0009http://h/Accept\0text/plain\0",
            new String(p.getData(), 0, p.getLength(), "ISO-8859-1"));
        // Reply 200: wmlc with charset utf-8, a date, Cache-Control max-age=60, an application header.
        answer(p, 7, 0x04, 0x20, 18, 0x03, 0x94, 0x81, 0xea, 0x92, 0x04, 0x38, 0x6d, 0x43, 0x80,
            0x88, 0x02, 0x82, 0xbc, 'X', 0, 'y', 0, 'B');
        UnitResultPacket r = conn.receiveUnitResult(5000);
        assertEquals(0x20, r.status);
        assertEquals("Content-Type: application/vnd.wap.wmlc; charset=utf-8\nDate: Sat, 01 Jan 2000 00:00:00 GMT\n"
            + "Cache-Control: max-age=60\nX: y\n", new String(r.headers.getBytes()));
        assertEquals("B", new String(r.body.getBytes()));
    }

    /** An unanswered WTP Invoke is sent again with RID set; a Result is acknowledged. */
    @Test(timeout = 20000)
    public void sessionConnectRetransmitsAndAcks() throws Exception {
        conn = new Connection("127.0.0.1", peer.getLocalPort(), 0, LayerConfig.WSP | LayerConfig.WTP, bearerId);
        Session s = new Session();
        s.connect(conn, new ByteBuffer(new byte[0]), new ByteBuffer(new byte[0]));
        DatagramPacket first = receive();
        byte[] d = first.getData();
        assertEquals(0x0e, d[0]);
        assertEquals(2, d[3] & 3);
        assertEquals(0x01, d[4]);
        try {
            s.getEvent(2500);
        } catch (WpsException e) {
            assertEquals("Timeout", e.getMessage());
        }
        DatagramPacket again = receive();
        assertEquals(0x0f, again.getData()[0]);
        assertEquals(d[2], again.getData()[2]);

        answer(first, 0x16, d[1] | 0x80, d[2], 0x02, 0x05, 0x00, 0x00);
        assertEquals(Event.CONNECT_CNF, s.getEvent(5000).type);
        byte[] ack = receive().getData();
        assertTrue(ack[0] == 0x18 && ack[1] == d[1] && ack[2] == d[2]);
        s.release();
    }
}
