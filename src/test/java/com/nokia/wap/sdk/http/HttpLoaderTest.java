/*
 * Checks HttpLoader against a LoopbackServer that start creates once before the tests and stop
 * shuts down after them. It covers a GET through a 302 that must land on /echo, a redirect to
 * itself that must end in MaxRedirectsException, and a POST whose body and content type /echo
 * reflects back.
 */
package com.nokia.wap.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpLoaderTest {
    /**
     * Shared by every test here, so its hit counter keeps rising across them and is read as a
     * baseline.
     */
    static LoopbackServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new LoopbackServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** A GET that is redirected ends at the new location, with the server's type and charset. */
    @Test(timeout = 20000)
    public void getFollowsRedirect() throws Exception {
        URLresponse res = new HttpLoader().load(new URLrequest(server.url("/moved")));
        assertEquals(200, res.getStatus());
        assertEquals("/echo", res.getURL().getPath());
        // A GET sends no Content-Type, so /echo writes the missing header as "null", followed by a
        // space and the empty body.
        assertEquals("GET null ", res.getDataString());
        assertEquals("text/plain", res.getMimeType());
        assertEquals("utf-8", res.getCharSet());
    }

    /** Endless redirects end in MaxRedirectsException after five. */
    @Test(timeout = 20000)
    public void redirectLoopStops() throws Exception {
        int before = server.hits;
        try {
            new HttpLoader().load(new URLrequest(server.url("/loop")));
            fail();
        } catch (MaxRedirectsException e) {
            // Six requests reach the server: the first to /loop and five followed redirects before
            // the loader gives up.
            assertEquals(before + 6, server.hits);
        }
    }

    /** A POST sends its body and content type. */
    @Test(timeout = 20000)
    public void postSendsBodyAndType() throws Exception {
        URLrequest req = new URLrequest(server.url("/echo"));
        req.setOperation("POST");
        req.setPostData("name=\u00e4", "application/x-www-form-urlencoded");
        URLresponse res = new HttpLoader().load(req);
        assertEquals("POST application/x-www-form-urlencoded name=\u00e4", res.getDataString());
    }
}
