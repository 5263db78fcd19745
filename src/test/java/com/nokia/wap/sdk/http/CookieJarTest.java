package com.nokia.wap.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;

import org.junit.Test;

public class CookieJarTest {

    /**
     * A Set-Cookie comes back for the host, its sub-hosts and paths under its path; it survives
     * sync and load into an empty tree.
     */
    @Test
    public void cookieIsSentBackAndSurvivesSync() throws Exception {
        File file = File.createTempFile("cookies", ".txt");
        file.deleteOnExit();
        CookieJar jar = CookieJar.getInstance();
        jar.setFile(file.getPath());
        URL from = new URL("http://www.shop.example/cart/add");
        assertTrue(jar.addCookie("id=42; domain=shop.example; path=/cart; max-age=3600", from));
        assertTrue(jar.addCookie("tmp=1; path=/cart", from));
        jar.sync();

        // A fresh tree, as after a restart.
        java.lang.reflect.Field tree = CookieJar.class.getDeclaredField("m_domainTree");
        tree.setAccessible(true);
        tree.set(null, new DomainTree());
        jar.load();

        assertEquals("Cookie: id=42", jar.getCookies(new URL("http://shop.example/cart/view")).toString());
        assertNull(jar.getCookies(new URL("http://shop.example/other")));
        assertNull(jar.getCookies(new URL("http://elsewhere.example/cart")));
    }

    /** A secure cookie goes only to https; an expires date with a comma parses. */
    @Test
    public void secureCookieAndExpiresDate() throws Exception {
        CookieJar jar = CookieJar.getInstance();
        URL from = new URL("http://secure.example/");
        assertTrue(jar.addCookie("s=1; secure; path=/", from));
        assertTrue(jar.addCookie("e=2; path=/e; expires=Mon, 15-06-2099 09:00:00 GMT", from));
        assertNull(jar.getCookies(from));
        assertEquals("Cookie: s=1", jar.getCookies(new URL("https://secure.example/")).toString());
        assertEquals("Cookie: e=2", jar.getCookies(new URL("http://secure.example/e")).toString());
    }

    /** Netscape and RFC 1123 dates name the month; a past one is not sent; no path gives the page's directory. */
    @Test
    public void namedMonthExpiresAndDefaultPath() throws Exception {
        CookieJar jar = CookieJar.getInstance();
        URL from = new URL("http://dates.example/a/b.wml?x=1");
        assertTrue(jar.addCookie("n=1; expires=Wed, 15-Jun-2099 09:00:00 GMT", from));
        assertTrue(jar.addCookie("old=3; expires=Tue, 15 Jun 1999 09:00:00 GMT", from));
        assertEquals("Cookie: n=1", jar.getCookies(new URL("http://dates.example/a/c.wml")).toString());
    }
}
