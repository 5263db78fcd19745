package com.nokia.wap.sdk.util;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

public class UrlLibraryTest
{
    @Test
    public void accessMatchesWholeLabelsAndSegments() throws Exception
    {
        URL ref = new URL("http://wap.example.com/app/deck.wml");
        assertTrue(UrlLibrary.matchAccess(ref, "example.com", "/app"));
        assertTrue(UrlLibrary.matchAccess(ref, "wap.example.com", "/"));
        assertFalse(UrlLibrary.matchAccess(ref, "ample.com", "/"));
        assertFalse(UrlLibrary.matchAccess(ref, "example.com", "/ap"));
        assertNull(UrlLibrary.getDomainName(new URL("http://127.0.0.1/x")));
    }

    @Test
    public void escapingRoundTripsAndRejectsBadEscapes() throws Exception
    {
        assertEquals("a%20b%26c%3D%C3%A9", UrlLibrary.encodeString("a b&c=\u00e9"));
        assertEquals("a b&c=\u00e9", UrlLibrary.decodeString("a%20b%26c%3D%C3%A9"));
        assertEquals("\u00e9", UrlLibrary.decodeString(URI.escapeString("\u00e9")));
        try
        {
            UrlLibrary.decodeString("50%");
            fail();
        }
        catch (Exception expected) {}
    }

    @Test
    public void urlPartsAndResolution() throws Exception
    {
        assertEquals("http://h/a?x=1&y=2#f", UrlLibrary.insertQuery("http://h/a?x=1#f", "y=2"));
        assertEquals("http://h/d/", UrlLibrary.getDirectory(new URL("http://h/d/f.wmls?q#frag")));
        assertEquals("application/vnd.wap.wmlscriptc", UrlLibrary.getMimeType("X.WMLSC"));
        assertEquals("application/octet-stream", UrlLibrary.getMimeType("x.bin"));

        URI uri = new URI("http://h:81/a;p/b;q=1;r?s#t");
        assertEquals("81", uri.getPort());
        assertEquals("/a;p/b", uri.getPathNoParameters());
        assertEquals("q=1;r", uri.getParameters());
        assertEquals("http://h:81/a;p/b;q=1;r?s", uri.getBase());
        assertEquals("", new URI("/x").getHost());
        assertEquals("http://h/c", URI.relToAbs(new URI("http://h"), new URI("c")).toString());
        assertEquals("http://h/a/c", URI.relToAbs(new URI("http://h/a/b"), new URI("../a/./c")).toString());
        assertFalse(URI.isValidUri("http://h/a b"));
    }
}
