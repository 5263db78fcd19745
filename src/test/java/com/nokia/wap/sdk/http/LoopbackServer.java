package com.nokia.wap.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.HttpExchange;

/**
 * A JDK HTTP server on 127.0.0.1 for the loader tests. /moved redirects to /echo, /loop to
 * itself, /sub/moved to /d/deck.wml; /echo answers "METHOD content-type body"; /auth/... answers
 * 401 for realm R unless the user is u with password p; any other path answers a small WML deck,
 * with a link to next.wml, that may be cached for a minute. Counts the requests it serves and
 * keeps the last path.
 */
public class LoopbackServer {
    final com.sun.net.httpserver.HttpServer server;
    volatile int hits;
    public volatile String last;

    public LoopbackServer() throws Exception {
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        hits++;
        String path = last = ex.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/moved") || path.equals("/loop") || path.equals("/sub/moved")) {
            ex.getResponseHeaders().add("Location", path.equals("/loop") ? "/loop" : path.equals("/moved") ? "/echo" : "/d/deck.wml");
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
        } else if (path.startsWith("/auth/") && !"Basic dTpw".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"R\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        } else {
            body = "<wml><card id=\"c\"><p><anchor>cached<go href=\"next.wml\"/></anchor></p></card></wml>".getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/vnd.wap.wml");
            ex.getResponseHeaders().add("Cache-Control", "max-age=60");
        }
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
