/*
 * Runs loading and push against a real kannel pair. start() brings up a local HTTP origin, then
 * bearerbox and wapbox with kannel.conf. Each test steers GatewayLoader through its shared
 * preferences before loading through URLloader or the browser. @Before turns the gateway on and
 * sets its connectionless port back to 9200, since one test points that port at a socket that
 * never answers. stop() turns gateway and push off before ending both boxes. Tests wait by polling
 * the current card, the push queue or the error log in short sleeps under a JUnit timeout.
 */
package com.nokia.wap.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLBrowserTest;
import com.nokia.wap.sdk.push.PushMessage;
import com.nokia.wap.sdk.push.ServiceIndication;
import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.util.PropertySet;

/**
 * Loading and push through kannel (bearerbox and wapbox on 127.0.0.1 with kannel.conf next to
 * this class), which fetches from a JDK http server of the test.
 */
public class GatewayLoaderTest {
    /**
     * Bound to port 0, so url() reads back the port actually chosen.
     */
    static com.sun.net.httpserver.HttpServer origin;
    static Process bearerbox, wapbox;
    static volatile String posted;
    static final PropertySet prefs = GatewayLoader.getPreferences();

    static final String DECK = "<?xml version=\"1.0\"?>\n<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""
        + " \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n<wml>%s</wml>\n";

    @BeforeClass
    public static void start() throws Exception {
        origin = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            String body;
            // Every POST is recorded and answered with card two, so a followed form shows up as
            // card two and leaves its body here.
            if (ex.getRequestMethod().equals("POST")) {
                posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = String.format(DECK, "<card id=\"two\"><p>Posted</p></card>");
            } else if (ex.getRequestURI().getPath().equals("/deck.wml")) {
                // Card one holds an anchor that posts x=y to /post, which the POST branch above
                // serves.
                body = String.format(DECK, "<card id=\"one\"><p><anchor>send<go href=\"/post\" method=\"post\">"
                    + "<postfield name=\"x\" value=\"y\"/></go></anchor></p></card>");
            } else {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // Served as text WML; browseAndPost expects the gateway to hand it back as WMLC.
            ex.getResponseHeaders().add("Content-Type", "text/vnd.wap.wml");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        origin.start();
        String conf = new File(GatewayLoaderTest.class.getResource("kannel.conf").toURI()).getPath();
        bearerbox = new ProcessBuilder("/usr/sbin/bearerbox", conf).redirectErrorStream(true)
            .redirectOutput(log("bearerbox")).start();
        // The pause lets bearerbox start before wapbox, which connects to it.
        Thread.sleep(500);
        wapbox = new ProcessBuilder("/usr/sbin/wapbox", conf).redirectErrorStream(true)
            .redirectOutput(log("wapbox")).start();
        // wapbox serves the PPG once it is up.
        for (int i = 0; i < 100; i++) {
            // Tries up to 100 times, every 100 ms, until port 8090 accepts, then waits another
            // second.
            try (Socket s = new Socket("127.0.0.1", 8090)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        Thread.sleep(1000);
    }

    private static File log(String box) {
        // Each box writes to its own file in the temp folder, truncated on each start.
        return new File(System.getProperty("java.io.tmpdir"), box + ".log");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Turned off first so that later users of the shared preferences no longer go through
        // kannel.
        prefs.setValue("http.gateway.enabled", Boolean.FALSE);
        prefs.setValue("http.gateway.push.enabled", Boolean.FALSE);
        // wapbox stops before bearerbox; each gets ten seconds to exit before a forced kill.
        for (Process p : new Process[] {wapbox, bearerbox}) {
            p.destroy();
            if (!p.waitFor(10, TimeUnit.SECONDS)) p.destroyForcibly();
        }
        origin.stop(0);
    }

    @Before
    public void gateway() throws Exception {
        prefs.setValue("http.gateway.enabled", Boolean.TRUE);
        prefs.setValue("http.gateway.cl.port", Integer.valueOf(9200));
        posted = null;
    }

    private static URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + origin.getAddress().getPort() + path);
    }

    private static String card() {
        return BrowserContext.sharedInstance().getBrowser().getCurrentCard();
    }

    private static void await(String id) throws InterruptedException {
        // Polls up to 150 times at 100 ms, about 15 seconds, for the card string to end in #id,
        // such as "#two" once the post is answered.
        for (int i = 0; i < 150 && (card() == null || !card().endsWith("#" + id)); i++)
            Thread.sleep(100);
        assertTrue("current card " + card(), card() != null && card().endsWith("#" + id));
    }

    /** Loads the deck through the gateway (compiled to WMLC), shows it and posts its form. */
    private void browseAndPost(String mode) throws Exception {
        prefs.setValue("http.gateway.connection-mode", mode);
        URLrequest req = new URLrequest(url("/deck.wml"));
        req.setReload(true);
        URLresponse res = URLloader.getInstance().load(req);
        assertEquals(200, res.getStatus());
        assertEquals("application/vnd.wap.wmlc", res.getMimeType());

        // Adding the mode as a query gives each mode its own address in the browser.
        BrowserContext.sharedInstance().getBrowser().go(url("/deck.wml?" + mode).toExternalForm());
        await("one");
        // Follows card one's anchor; card two plus the posted "x=y" show that the form went
        // through the gateway to the origin.
        WMLBrowserTest.clickGo();
        await("two");
        assertEquals("x=y", posted);
    }

    @Test(timeout = 60000)
    public void connectionlessLoadAndPost() throws Exception {
        browseAndPost("CL");
    }

    @Test(timeout = 60000)
    public void sessionLoadAndPost() throws Exception {
        browseAndPost("CO");
    }

    /** The gateway's status comes back as the HTTP status. */
    @Test(timeout = 60000)
    public void missingPageGives404InBothModes() throws Exception {
        // The mode is passed as the assert message, so a failure names it.
        for (String mode : new String[] {"CL", "CO"}) {
            prefs.setValue("http.gateway.connection-mode", mode);
            URLrequest req = new URLrequest(url("/missing.wml"));
            req.setReload(true);
            assertEquals(mode, 404, URLloader.getInstance().load(req).getStatus());
        }
    }

    /** An SI posted to kannel's PPG for 127.0.0.1 reaches the push queue that the inbox reads. */
    @Test(timeout = 60000)
    public void pushFromPpgArrivesInInbox() throws Exception {
        prefs.setValue("http.gateway.push.connection-mode", "CL");
        prefs.setValue("http.gateway.push.enabled", Boolean.TRUE);
        // Gives the push side a second to start after it is switched on.
        Thread.sleep(1000);
        String b = "--XyZ";
        String pap = b + "\r\nContent-Type: application/xml\r\n\r\n<?xml version=\"1.0\"?>\r\n"
            + "<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP 2.0//EN\" \"http://www.wapforum.org/DTD/pap_2.0.dtd\">\r\n"
            + "<pap><push-message push-id=\"t1@127.0.0.1\"><address address-value=\"WAPPUSH=127.0.0.1/TYPE=IPv4@ppg.test\"/>"
            + "<quality-of-service delivery-method=\"unconfirmed\"/></push-message></pap>\r\n"
            + b + "\r\nContent-Type: text/vnd.wap.si\r\n\r\n<?xml version=\"1.0\"?>\r\n"
            + "<!DOCTYPE si PUBLIC \"-//WAPFORUM//DTD SI 1.0//EN\" \"http://www.wapforum.org/DTD/si.dtd\">\r\n"
            + "<si><indication href=\"http://127.0.0.1/news.wml\" si-id=\"5\">News</indication></si>\r\n" + b + "--\r\n";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/wappush").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/related; boundary=XyZ; type=\"application/xml\"");
        OutputStream out = c.getOutputStream();
        out.write(pap.getBytes(StandardCharsets.UTF_8));
        out.close();
        // The PPG answers 202 on accepting the push, before delivery, so the queue is then polled
        // for up to 10 seconds.
        assertEquals(202, c.getResponseCode());
        PushMessage pm = null;
        for (int i = 0; i < 100 && (pm = URLloader.getInstance().getNextPushMessage()) == null; i++)
            Thread.sleep(100);
        ServiceIndication si = (ServiceIndication) pm.getContent();
        assertEquals("http://127.0.0.1/news.wml", si.getHref().toExternalForm());
    }

    /** A gateway that never answers ends the load with a timeout error in the message log. */
    @Test(timeout = 30000)
    public void silentGatewayTimesOut() throws Exception {
        // Bound to a free port and never read, so nothing sent there gets a reply.
        DatagramSocket silent = new DatagramSocket(0);
        // The loader timeout is shortened here and restored in finally, where the socket is also
        // closed; @Before resets the port for later tests.
        int saved = GatewayLoader.timeout;
        StringWriter errors = new StringWriter();
        // Errors in the message log are copied into this writer, which the wait searches for
        // Timeout.
        MessageLog.getInstance().addConsumer(errors, MessageLog.ERROR);
        try {
            GatewayLoader.timeout = 2000;
            prefs.setValue("http.gateway.connection-mode", "CL");
            prefs.setValue("http.gateway.cl.port", Integer.valueOf(silent.getLocalPort()));
            BrowserContext.sharedInstance().getBrowser().go(url("/deck.wml?silent").toExternalForm());
            for (int i = 0; i < 100 && !errors.toString().contains("Timeout"); i++)
                Thread.sleep(100);
            assertTrue(errors.toString(), errors.toString().contains("Timeout"));
        } finally {
            GatewayLoader.timeout = saved;
            silent.close();
        }
    }
}
