package com.nokia.wap.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.nokia.wap.sdk.http.GatewayLoader;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;

/**
 * ServerSimulator.main (start, ten seconds, shutdown, exit) runs in its own JVM in the folder that
 * holds ServerSimulator/, with the simulator's javaw folder on PATH as a launcher puts it.
 */
public class ServerSimulatorTest
{
    /**
     * The basedir system property when present, else the current folder; ServerSimulator/ must lie
     * under it.
     */
    static final File DIR = new File(System.getProperty("basedir", ".")).getAbsoluteFile();

    /** A connectionless WSP GET to the gateway on 127.0.0.1:9200; the reply PDU or null. */
    static byte[] wspGet(String url) throws Exception
    {
        byte[] uri = url.getBytes(StandardCharsets.US_ASCII);
        byte[] pdu = new byte[3 + uri.length];
        pdu[0] = 1;
        pdu[1] = 0x40;
        // The URI length is written as a single byte, which is enough for the short URLs these
        // tests send.
        pdu[2] = (byte) uri.length;
        System.arraycopy(uri, 0, pdu, 3, uri.length);
        DatagramSocket s = new DatagramSocket();
        try
        {
            // Half a second per try; a timeout turns into a null return, which startMain treats as
            // "not up yet".
            s.setSoTimeout(500);
            s.send(new DatagramPacket(pdu, pdu.length, InetAddress.getByName("127.0.0.1"), 9200));
            // Replies are read into a 4096-byte buffer, and the copy trims the result to the
            // received length.
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            s.receive(reply);
            return Arrays.copyOf(reply.getData(), reply.getLength());
        }
        catch (SocketTimeoutException e)
        {
            return null;
        }
        finally
        {
            s.close();
        }
    }

    /** Starts ServerSimulator.main and returns once the gateway answers. */
    static Process startMain() throws Exception
    {
        // Uses the same java and classpath as the test, so the child finds ServerSimulator and its
        // dependencies.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), ServerSimulator.class.getName());
        // Output is discarded so the child never blocks on a pipe that nobody reads.
        pb.directory(DIR).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        // Puts ServerSimulator/lib/i386 ahead of the inherited PATH.
        pb.environment().put("PATH", new File(DIR, "ServerSimulator/lib/i386") + File.pathSeparator + System.getenv("PATH"));
        Process main = pb.start();
        byte[] reply = null;
        // Up to 16 tries of at most 500 ms each, roughly eight seconds, for the gateway to come
        // up. The URL is arbitrary, since only the presence and kind of the reply are checked.
        for (int i = 0; i < 16 && reply == null; i++)
            reply = wspGet("http://127.0.0.1:1/");
        assertNotNull("gateway silent on 127.0.0.1:9200", reply);
        // The second reply byte must be 0x04, the same value PhoneSW's fetch checks before taking
        // a reply body.
        assertEquals(0x04, reply[1]);
        return main;
    }

    /** The gateway answers while main runs (after logs/ was emptied); its processes end with it. */
    @Test(timeout = 60000)
    public void mainRunsTheGatewayAndEndsItsProcesses() throws Exception
    {
        // A file left in logs/ before the start; its disappearance shows that main emptied the
        // folder.
        File stale = new File(DIR, "ServerSimulator/logs/stale.log");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        Process main = startMain();
        assertTrue("logs emptied before the start", !stale.exists());
        // descendants() includes grandchildren, so the processes the simulator itself starts are
        // counted too. The handles stay usable after they exit.
        ProcessHandle[] tree = main.descendants().toArray(ProcessHandle[]::new);
        assertEquals("simulator, bearerbox and wapbox", 3, tree.length);
        // main ends on its own, so waiting is the only shutdown step; 20 s leaves room beyond its
        // run.
        assertTrue(main.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, main.exitValue());
        // Each descendant must end within 10 s; otherwise get throws a TimeoutException and the
        // test fails.
        for (int i = 0; i < tree.length; i++)
            tree[i].onExit().get(10, TimeUnit.SECONDS);
    }

    /** With the gateway settings pointing at the running simulator, a deck comes back compiled. */
    @Test(timeout = 60000)
    public void deckLoadsThroughTheSimulator() throws Exception
    {
        // Origin server on an ephemeral port (0) that answers every path with one fixed WML 1.1
        // deck.
        com.sun.net.httpserver.HttpServer origin =
            com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            byte[] b = ("<?xml version=\"1.0\"?>\n<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""
                + " \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n<wml><card id=\"one\"><p>Hi</p></card></wml>\n")
                .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/vnd.wap.wml");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        origin.start();
        // The same preferences object the loader reads; the finally block disables the gateway
        // again so the setting does not outlast this test.
        PropertySet prefs = GatewayLoader.getPreferences();
        Process main = startMain();
        try
        {
            prefs.setValue("http.gateway.address", "127.0.0.1");
            prefs.setValue("http.gateway.connection-mode", "CL");
            prefs.setValue("http.gateway.cl.port", Integer.valueOf(9200));
            prefs.setValue("http.gateway.enabled", Boolean.TRUE);
            URLrequest req = new URLrequest(new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/deck.wml"));
            req.setReload(true);
            URLresponse res = URLloader.getInstance().load(req);
            assertEquals(200, res.getStatus());
            // The origin sent text/vnd.wap.wml, so getting application/vnd.wap.wmlc shows that the
            // deck passed through the gateway and was compiled.
            assertEquals("application/vnd.wap.wmlc", res.getMimeType());
        }
        finally
        {
            prefs.setValue("http.gateway.enabled", Boolean.FALSE);
            // Waits for the simulator to end by itself instead of destroying it.
            main.waitFor(20, TimeUnit.SECONDS);
            origin.stop(0);
        }
    }
}
