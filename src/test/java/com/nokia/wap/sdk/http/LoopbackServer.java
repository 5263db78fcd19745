package com.nokia.wap.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.HttpExchange;

/**
 * A JDK HTTP server on 127.0.0.1 for the loader tests. /moved redirects to /echo, /loop to
 * itself; /echo answers
 * "METHOD content-type body"; any other path answers a small WML deck that may be cached for a
 * minute. Counts the requests it serves.
 */
class LoopbackServer {
    final com.sun.net.httpserver.HttpServer server;
    volatile int hits;

    LoopbackServer() throws Exception {
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // No login window on a 401 while testing.
        HttpLoader.getPreferences().setValue(HttpLoader.AUTHENTICATION_ENABLED_PROPERTY, Boolean.FALSE);
    }

    URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        hits++;
        String path = ex.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/moved") || path.equals("/loop")) {
            ex.getResponseHeaders().add("Location", path.equals("/loop") ? "/loop" : "/echo");
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        } else if (path.equals("/echo")) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            in.transferTo(got);
            body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + got.toString("UTF-8")).getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        } else {
            body = "<wml><card><p>cached</p></card></wml>".getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/vnd.wap.wml");
            ex.getResponseHeaders().add("Cache-Control", "max-age=60");
        }
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
