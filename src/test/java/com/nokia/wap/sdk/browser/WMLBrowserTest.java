/*
 * Drives the browser core through the shared BrowserContext and checks card changes, history,
 * variables, scripts and error reports. Tests poll the current card with await instead of assuming
 * that a go has already finished when it returns. Helpers write decks into a temporary folder,
 * perform a card's first go task directly on the element tree, and read a card's text with
 * variables expanded. Because the context is a single shared instance, its history and variables
 * are cleared before each test.
 */
package com.nokia.wap.sdk.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.wml.WMLContent;
import com.nokia.wap.sdk.wml.WMLDeck;
import com.nokia.wap.sdk.wml.WMLElement;
import com.nokia.wap.sdk.wml.WMLGo;
import com.nokia.wap.sdk.wml.WMLTask;

/** Jobs of the browser core, run through BrowserContext without a phone window. */
public class WMLBrowserTest {

    /**
     * One instance for every test, so its history and variables carry over unless they are
     * cleared.
     */
    private static final BrowserContext bc = BrowserContext.sharedInstance();

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void clearContext() {
        // Without this, the history sizes asserted below would also count entries left by earlier
        // tests.
        bc.getHistory().clear();
        bc.getVariables().clear();
    }

    /** Writes a file into the test folder; a name ending in .wml gets the deck header. */
    private URL write(String name, String body) throws Exception {
        // Only .wml files are wrapped in the XML header, the WML 1.1 DOCTYPE and the wml element.
        // Scripts are written as given.
        if (name.endsWith(".wml"))
            body = "<?xml version=\"1.0\"?>\n<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""
                + " \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n<wml>" + body + "</wml>\n";
        File f = new File(dir.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Returns a file URL, so relative hrefs in a deck resolve to other files in the same
        // folder.
        return f.toURI().toURL();
    }

    private static String card() {
        return bc.getBrowser().getCurrentCard();
    }

    /** Waits up to five seconds for the card with the given id to be current. */
    private static void await(String id) throws InterruptedException {
        // Up to 50 polls 100 ms apart. The current card is a URL whose fragment is the card id,
        // which is why it is matched on '#' plus the id.
        for (int i = 0; i < 50 && (card() == null || !card().endsWith("#" + id)); i++)
            Thread.sleep(100);
        assertTrue("current card " + card(), card() != null && card().endsWith("#" + id));
    }

    /** Performs the first go task of the current card, as a click on its link does. */
    public static void clickGo() {
        // applyToDescendents walks the current card's elements. The applicator stores the first
        // WMLGo it meets as its value and sets break to stop the walk. The walk's returned value
        // is cast to WMLTask and performed.
        WMLElement c = WMLDeck.getCurrentDeck().getCurrentCard();
        ((WMLTask) c.applyToDescendents(new WMLElement.Applicator() {
            public boolean apply(WMLElement e) {
                if (e instanceof WMLGo) {
                    putValue(e);
                    setBreak(true);
                }
                return true;
            }
        })).performTask();
    }

    /** The variable-expanded text of the current card. */
    private static String text() {
        StringBuffer sb = new StringBuffer();
        // The buffer travels as the applicator's value and is read back with getValue. getContent
        // is used because it gives the text after variable substitution.
        WMLDeck.getCurrentDeck().getCurrentCard().applyToDescendents(new WMLElement.Applicator(sb) {
            public boolean apply(WMLElement e) {
                if (e instanceof WMLContent)
                    ((StringBuffer) getValue()).append(((WMLContent) e).getContent());
                return true;
            }
        });
        return sb.toString();
    }

    @Test
    public void goFollowsLinkAndPrevReturns() throws Exception {
        URL deck = write("d.wml", "<card id=\"one\"><p><anchor>next<go href=\"#two\"/></anchor></p></card>"
            + "<card id=\"two\"><p>Two</p></card>");
        bc.getBrowser().go(deck.toExternalForm());
        await("one");
        assertEquals(1, bc.getHistory().size());
        // The first load adds one history entry, and its location is the current card's full URL.
        assertEquals(card(), bc.getHistory().peek().getLocation().toExternalForm());

        clickGo();
        await("two");
        // Following the link pushes a second entry, and prev below pops it again.
        assertEquals(2, bc.getHistory().size());

        bc.getBrowser().prev();
        await("one");
        assertEquals(1, bc.getHistory().size());
    }

    @Test
    public void setvarOnGoIsSeenInNextCard() throws Exception {
        URL deck = write("d.wml", "<card id=\"one\"><p><anchor>next<go href=\"#two\">"
            + "<setvar name=\"x\" value=\"hello\"/></go></anchor></p></card>"
            + "<card id=\"two\"><p>Hi $(x)</p></card>");
        bc.getBrowser().go(deck.toExternalForm());
        await("one");
        clickGo();
        await("two");
        // The setvar inside the go is applied before card two shows, so both getVar and the
        // expanded card text read hello.
        assertEquals("hello", bc.getBrowser().getVar("x"));
        assertTrue(text(), text().contains("Hi hello"));
    }

    @Test
    public void onenterforwardAndTimerFire() throws Exception {
        URL deck = write("d.wml", "<card id=\"one\"><onevent type=\"onenterforward\"><go href=\"#two\"/></onevent>"
            + "<p>One</p></card><card id=\"two\" ontimer=\"#three\"><timer value=\"3\"/><p>Two</p></card>"
            + "<card id=\"three\"><p>Three</p></card>");
        bc.getBrowser().go(deck.toExternalForm());
        // onenterforward moves straight from card one to two, and two's timer then goes on to
        // three. Each card adds a history entry, three in all.
        await("two");
        await("three");
        assertEquals(3, bc.getHistory().size());
    }

    @Test
    public void scriptSetVarAndGoActAfterItReturns() throws Exception {
        // The script queues a go and then stores the current card, to show which card was current
        // while that go was pending.
        write("s.wmls", "extern function f() {\n  WMLBrowser.go(\"#two\");\n"
            + "  WMLBrowser.setVar(\"c\", WMLBrowser.getCurrentCard());\n}\n");
        URL deck = write("d.wml", "<card id=\"one\"><p><anchor>run<go href=\"s.wmls#f()\"/></anchor></p></card>"
            + "<card id=\"two\"><p>$(c)</p></card>");
        bc.getBrowser().go(deck.toExternalForm());
        await("one");
        clickGo();
        await("two");
        // The script read the card while its go was still pending.
        assertTrue(bc.getBrowser().getVar("c"), bc.getBrowser().getVar("c").endsWith("d.wml#one"));
    }

    @Test
    public void stopEndsThreadedScriptWithoutItsGo() throws Exception {
        write("loop.wmls", "extern function f() {\n  WMLBrowser.go(\"#two\");\n  while (true) {}\n}\n");
        URL deck = write("d.wml", "<card id=\"one\"><p><anchor>run<go href=\"loop.wmls#f()\"/></anchor></p></card>"
            + "<card id=\"two\"><p>Two</p></card>");
        bc.getBrowser().go(deck.toExternalForm());
        await("one");
        clickGo();
        // The half second lets the script reach its endless loop before stop is called.
        Thread.sleep(500);
        bc.getBrowser().stop();
        Thread.sleep(500);
        // After stop, no thread whose name starts with WMLBrowser may remain. The script's queued
        // go must not have run either, so card one stays current.
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertTrue(t.getName(), !t.getName().startsWith("WMLBrowser"));
        assertTrue(card().endsWith("d.wml#one"));
    }

    @Test
    public void missingFileReportsErrorAndDropsSetvars() throws Exception {
        URL deck = write("d.wml", "<card id=\"one\"><p><anchor>next<go href=\"missing.wml\">"
            + "<setvar name=\"y\" value=\"1\"/></go></anchor></p></card>");
        StringWriter errors = new StringWriter();
        // Collects ERROR messages from the shared log, so the missing file's report can be
        // checked.
        MessageLog.getInstance().addConsumer(errors, MessageLog.ERROR);
        bc.getBrowser().go(deck.toExternalForm());
        await("one");
        clickGo();
        // A fixed wait, because a failed load gives no card change to poll for.
        Thread.sleep(500);
        assertTrue(errors.toString(), errors.toString().contains("missing.wml"));
        assertTrue(card().endsWith("d.wml#one"));
        // A failed go adds no history entry and does not apply its setvar, so y reads as an empty
        // string.
        assertEquals(1, bc.getHistory().size());
        assertEquals("", bc.getBrowser().getVar("y"));
    }

    @Test
    public void malformedDeckIsLoggedWithItsUrlAndReason() throws Exception {
        // The <b> element is left open when </p> closes, which makes the deck malformed.
        final URL deck = write("bad.wml", "<card id=\"one\"><p><b>bold</p></card>");
        StringWriter log = new StringWriter();
        MessageLog.getInstance().addConsumer(log, MessageLog.WARNING);
        // The load runs on its own thread, so the test can close the dialog it opens.
        Thread load = new Thread(() -> bc.getBrowser().go(deck.toExternalForm()));
        load.start();
        // Closing the Encoding Error dialog declines the editor.
        for (int i = 0; i < 100 && load.isAlive(); i++) {
            // Up to 100 rounds. Each one disposes any showing dialog on the event thread and then
            // waits 100 ms for the load to end.
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing()) SwingUtilities.invokeLater(w::dispose);
            load.join(100);
        }
        // The logged warning must pair the deck's URL with the XML parser's reason.
        assertTrue(log.toString(), log.toString().contains(deck + ": Name of end-tag must match start-tag"));
    }
}
