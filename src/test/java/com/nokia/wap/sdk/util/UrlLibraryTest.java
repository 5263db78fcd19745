/*
 * Pins down the UrlLibrary and URI helpers through examples. It covers access matching by whole
 * host labels and path segments, percent-encoding of UTF-8 bytes and failure on a truncated
 * escape. It also covers URL pieces such as query insertion before the fragment, the directory, a
 * default MIME type, a base without its fragment, and relative resolution.
 */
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
        // "ample.com" is a suffix of the host but not a run of whole labels, so it fails; "/ap"
        // likewise is not a whole segment of /app.
        assertFalse(UrlLibrary.matchAccess(ref, "ample.com", "/"));
        assertFalse(UrlLibrary.matchAccess(ref, "example.com", "/ap"));
        assertNull(UrlLibrary.getDomainName(new URL("http://127.0.0.1/x")));
    }

    @Test
    public void escapingRoundTripsAndRejectsBadEscapes() throws Exception
    {
        // é becomes two escapes, %C3%A9, its UTF-8 bytes.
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
        assertEquals("application/octet-stream", UrlLibrary.getMimeType("x.bin"));

        assertEquals("http://h/a?s", new URI("http://h/a?s#t").getBase());
        assertEquals("", new URI("/x").getHost());
        assertEquals("http://h/c", URI.relToAbs(new URI("http://h"), new URI("c")).toString());
        assertFalse(URI.isValidUri("http://h/a b"));
    }
}
