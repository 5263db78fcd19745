/*
 * Drives the shared URLloader through file:, jar:, http and a registered scheme, and checks that a
 * cacheable HTTP reply is served from the cache until a reload and appears in the CacheView table.
 * It also follows a redirect through the browser. The LoopbackServer is made once for the class,
 * and its hits and last fields show which requests actually reached it.
 */
package com.nokia.wap.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JTable;

import com.nokia.wap.sdk.ToolkitProcess;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLBrowserTest;
import com.nokia.wap.sdk.wml.WMLDeck;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class URLloaderTest {
    static LoopbackServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new LoopbackServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** A file: URL gives the file's bytes and the MIME type of its suffix. */
    @Test
    public void loadsFileWithTypeFromSuffix() throws Exception {
        // Pairs of suffix and expected MIME type; each suffix names a temporary file holding three
        // bytes, so the type can only come from the file name.
        String[][] types = {
            {".wml", "text/vnd.wap.wml"}, {".wmlc", "application/vnd.wap.wmlc"},
            {".wmls", "text/vnd.wap.wmlscript"}, {".wmlsc", "application/vnd.wap.wmlscriptc"},
            {".wbmp", "image/vnd.wap.wbmp"}, {".sic", "application/vnd.wap.sic"},
            {".slc", "application/vnd.wap.slc"}};
        for (String[] t : types) {
            File f = File.createTempFile("deck", t[0]);
            f.deleteOnExit();
            Files.write(f.toPath(), new byte[] {1, 2, 3});
            URLresponse res = URLloader.getInstance().load(new URLrequest(new URL("file:///" + f.getAbsolutePath())));
            assertEquals(t[1], res.getMimeType());
            assertEquals(3, res.getDataLength());
            assertTrue(res.isHttpStatusOk());
        }
    }

    /** A name with a space or a '%' is found through an encoded (File.toURI) and a raw file: URL. */
    @Test
    public void loadsFileWhoseNameNeedsEncoding() throws Exception {
        // File.toURI escapes the space and "%" as %20 and %25, but the concatenated URL keeps them
        // literal, so both spellings must reach the same two-byte file.
        File f = new File(Files.createTempDirectory("decks").toFile(), "50% one.wml");
        Files.write(f.toPath(), new byte[] {1, 2});
        f.deleteOnExit();
        assertEquals(2, URLloader.getInstance().load(new URLrequest(f.toURI().toURL())).getDataLength());
        assertEquals(2, URLloader.getInstance().load(new URLrequest(new URL("file:///" + f.getAbsolutePath()))).getDataLength());
    }

    /** A cacheable reply comes from URLCache the second time, not on reload; CacheView lists it. */
    @Test(timeout = 20000)
    public void cachedReplyServedUntilReload() throws Exception {
        JTable table = findTable(CacheView.getInstance());
        // This path matches no special case of the server, so it answers the WML deck with
        // max-age=60, which makes the reply cacheable.
        URL url = server.url("/deck.wml");
        int before = server.hits;
        assertFalse(URLloader.getInstance().load(new URLrequest(url)).isCacheHit());
        assertTrue(URLloader.getInstance().load(new URLrequest(url)).isCacheHit());
        // Only the first load reached the server; the second came from the cache.
        assertEquals(before + 1, server.hits);

        URLrequest reload = new URLrequest(url);
        reload.setReload(true);
        assertFalse(URLloader.getInstance().load(reload).isCacheHit());
        // The reload skipped the cache and went to the server, adding exactly one hit.
        assertEquals(before + 2, server.hits);

        boolean listed = false;
        // A row counts when column 0 holds the URL string and column 2 is filled.
        for (int row = 0; row < table.getRowCount(); row++)
            listed |= url.toString().equals(table.getValueAt(row, 0)) && table.getValueAt(row, 2) != null;
        assertTrue(listed);
    }

    /** A jar: URL and a registered test: scheme are loaded. */
    @Test
    public void loadsJarAndRegisteredScheme() throws Exception {
        File jar = File.createTempFile("decks", ".jar");
        jar.deleteOnExit();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("a/index.wml"));
        out.write("<wml/>".getBytes("UTF-8"));
        out.close();
        URLresponse res = URLloader.getInstance().load(new URLrequest(new URL("jar:" + jar.toURI() + "!/a/index.wml")));
        assertEquals("text/vnd.wap.wml", res.getMimeType());
        assertEquals("<wml/>\n", res.getDataString());

        URLloader.getInstance().registerSchemeLoader(new TestLoader());
        res = URLloader.getInstance().load(new URLrequest(new URL("test:anything")));
        assertEquals("text/vnd.wap.wml", res.getMimeType());
        assertTrue(res.getDataString().contains("Testing"));
    }

    /** After a redirect the browser enters the deck under its final URL, where its relative link resolves. */
    @Test(timeout = 20000)
    public void redirectedDeckLinksFromItsFinalURL() throws Exception {
        // /sub/moved redirects to /d/deck.wml, whose link is next.wml. Resolved against the final
        // URL it gives /d/next.wml, while the first URL would give /sub/next.wml.
        BrowserContext.sharedInstance().getBrowser().go(server.url("/sub/moved").toString());
        assertEquals("/d/deck.wml", WMLDeck.getCurrentDeck().getURL().getPath());
        WMLBrowserTest.clickGo();
        // The server stores the path of every request in last, so this waits until the click has
        // fetched the linked deck.
        ToolkitProcess.waitFor("the link", () -> "/d/next.wml".equals(server.last));
    }

    /**
     * Depth-first search of the component tree that returns the first JTable found, or null when
     * there is none; a child container that holds one is searched a second time to return the
     * match.
     */
    private static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable)
                return (JTable) child;
            if (child instanceof Container && findTable((Container) child) != null)
                return findTable((Container) child);
        }
        return null;
    }
}
