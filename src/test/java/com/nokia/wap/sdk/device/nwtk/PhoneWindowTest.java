/*
 * Opens the built-in simulated phone the way the toolkit does, from a temporary extensions folder
 * holding a manifest-only jar and a device preferences file, then drives it through its keys and
 * the PC keyboard. openDevice runs once for the class and leaves the phone in a static field
 * shared by all tests. Each test therefore starts by loading a card of cards.wml, or puts back
 * what it changed. Key presses go through the phone's own mouse event dispatch and typing goes
 * straight to its key listeners. Phone state is always read on the event thread, mostly by polling
 * through waitFor. The home-card check needs a fresh JVM and runs this class's main in a child
 * process.
 */
package com.nokia.wap.sdk.device.nwtk;

import static org.junit.Assert.*;

import com.nokia.wap.sdk.browser.ExternalWMLBrowser;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.gui.ToolkitUI;
import com.nokia.wap.sdk.http.LoopbackServer;
import com.nokia.wap.sdk.util.ExtensionLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The simulated phone in its device window, driven through its keys and the PC keyboard. */
public class PhoneWindowTest
{
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    private static Phone phone;
    /**
     * Holds the id of the card shown when the device first opened; firstCardInk counts the black
     * pixels in the content buffer at that moment, and main uses both for its exit code.
     */
    private static String firstCard;
    private static int firstCardInk;

    /** Opens the device as the toolkit does: extension jar and configuration, then selection. */
    @BeforeClass
    public static void openDevice() throws Exception
    {
        // The jar holds only a manifest, which marks the toolkit device as default, names Phone as
        // its GUI class and declares ToolkitDevice a Java bean. The .prefs file beside it gives
        // the device class, id, title and GUI resource name.
        File extensions = tmp.newFolder("extensions");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Default-Toolkit-Device", "true");
        mf.getMainAttributes().putValue("Default-Gui-Class", "com/nokia/wap/sdk/device/nwtk/Phone.class");
        Attributes bean = new Attributes();
        bean.putValue("Java-Bean", "True");
        mf.getEntries().put("com/nokia/wap/sdk/device/nwtk/ToolkitDevice.class", bean);
        new JarOutputStream(new FileOutputStream(new File(extensions, "ToolkitDevice.jar")), mf).close();
        Files.write(new File(extensions, "ToolkitDevice.prefs").toPath(), ("<?xml version=\"1.0\"?><property-set>"
            + "<property name=\"device.class\" type=\"java.lang.String\" value=\"com.nokia.wap.sdk.device.nwtk.ToolkitDevice\"/>"
            + "<property name=\"device.id\" type=\"java.lang.String\" value=\"Toolkit Phone\"/>"
            + "<property name=\"device.title\" type=\"java.lang.String\" value=\"Toolkit Phone\"/>"
            + "<property-set name=\"device.gui\"><property name=\"device.gui.resourceName\" type=\"java.lang.String\" value=\"Phone\"/>"
            + "</property-set></property-set>").getBytes());

        ExtensionLoader.loadExtensions(extensions.getPath(),
            new ExtensionLoader.ExtensionHandler[] {DeviceManager.getDeviceHandler()});
        DeviceManager.selectCurrentDevice();
        phone = (Phone) DeviceManager.getCurrentDevice().getDeviceUI();
        // The cast expects the first state to be a card state; the wait ends once that state holds
        // a card.
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(((Phone.CardState) phone.getState()).card != null);
            }
        });
        // Reads on the event thread the shown card id and the number of black pixels in the
        // content buffer, which stays zero if nothing was drawn.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                firstCard = shownCard();
                ScreenBuffer b = phone.getDisplay().getContentBuffer();
                for (int x = 0; x < b.getWidth(); x++)
                    for (int y = 0; y < b.getHeight(); y++)
                        if (b.getPixel(x, y).equals(Color.black))
                            firstCardInk++;
            }
        });
    }

    /** Child JVM of deviceWindowShowsHomeCard: exits 0 when the opened phone shows the home card. */
    public static void main(String[] args) throws Exception
    {
        // Outside JUnit the class rule is not applied, so the folder is created by hand before
        // openDevice.
        tmp.create();
        openDevice();
        // Exit code 0 needs all three: a showing device window, the home card, and at least one
        // black pixel.
        boolean shown = SwingUtilities.getWindowAncestor(phone).isShowing() && "home".equals(firstCard) && firstCardInk > 0;
        System.exit(shown ? 0 : 1);
    }

    /** Runs in a JVM of its own, as no deck may have been loaded before the device opens. */
    @Test
    public void deviceWindowShowsHomeCard() throws Exception
    {
        // The child uses the same java binary and class path, plus the SAX parser and native
        // library path properties when they are set here. It runs with the temporary folder as its
        // working directory and passes its output through.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
        for (String p : new String[] { "org.xml.sax.parser", "java.library.path" })
            if (System.getProperty(p) != null)
                cmd.add("-D" + p + "=" + System.getProperty(p));
        cmd.add(PhoneWindowTest.class.getName());
        Process child = new ProcessBuilder(cmd).directory(tmp.getRoot()).inheritIO().start();
        // A child that has not ended within 60 seconds is killed, and the test then fails on
        // ended.
        boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        if (!ended)
            child.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, child.exitValue());
    }

    @Test
    public void downAndSelectFollowSecondLinkAndRightSoftKeyGoesBack() throws Exception
    {
        // On card links, down moves to the second link and select follows it to card two; the
        // right soft key returns to links.
        load("links");
        press("nav.down");
        press("nav.select");
        awaitCard("two");
        press("soft.right");
        awaitCard("links");
    }

    @Test
    public void optionsListTheDoLabelsAndRunTheChosenTask() throws Exception
    {
        load("options");
        // The left soft key opens the options list, which holds the card's two do labels in order.
        // Down and then the left soft key run the second one, which leads to card two.
        press("soft.left");
        final SelectionList list = ((SelectionList.BrowserOptionsDisplay) state()).selectionList;
        assertEquals(2, list.getSelectionCount());
        assertEquals("Next", list.getSelectionAt(0).getValue(Action.NAME));
        assertEquals("Other", list.getSelectionAt(1).getValue(Action.NAME));
        press("nav.down");
        press("soft.left");
        awaitCard("two");
    }

    @Test
    public void numericInputTakesDigitsRefusesLettersAndEmptyWhenNotOk() throws Exception
    {
        load("input");
        press("nav.select");
        EntryScreen.WMLInputDialog dialog = (EntryScreen.WMLInputDialog) state();
        // Keypad digits 1 and 2 and the typed 3 are kept, while the typed letter a is dropped,
        // giving "123"; the left soft key then accepts it into the variable code.
        press("1");
        press("2");
        type(KeyEvent.VK_A, 'a');
        type(KeyEvent.VK_3, '3');
        assertEquals("123", dialog.entryScreen.getValue());
        press("soft.left");
        awaitCard("input");
        assertEquals("123", browser().getVar("code"));

        press("nav.down");
        press("nav.select");
        // The second input opens empty. The left soft key leaves the same dialog in place because
        // the empty value is refused, and only the right soft key returns to the card.
        Phone.State empty = state();
        assertTrue(empty instanceof EntryScreen.WMLInputDialog);
        press("soft.left");
        assertSame(empty, state());
        press("soft.right");
        awaitCard("input");
    }

    @Test
    public void selectListSetsTheChosenValue() throws Exception
    {
        load("select");
        press("nav.select");
        assertTrue(state() instanceof SelectionList.WMLOptionsDisplay);
        // Down and then the left soft key choose the second option; the right soft key then leaves
        // the list, and fruit holds "pear".
        press("nav.down");
        press("soft.left");
        press("soft.right");
        awaitCard("select");
        assertEquals("pear", browser().getVar("fruit"));
    }

    /** A 401 asks on the phone for the name and password; the next page of the realm asks no more. */
    @Test
    public void basicAuthenticationAsksOncePerRealm() throws Exception
    {
        LoopbackServer server = new LoopbackServer();
        // For a.wml the phone shows two prompts in turn, answered with u and p. Each wait needs a
        // state different from the one before, so the second prompt is not mistaken for the first.
        // Nothing is answered for b.wml, so it arrives only if the realm's credentials are reused.
        for (String page : new String[] { "/auth/a.wml", "/auth/b.wml" }) {
            GoRequest req = new GoRequest(server.url(page));
            req.setThreading(true);
            browser().go(req);
            if (page.endsWith("a.wml")) {
                for (char c : new char[] { 'u', 'p' }) {
                    final Phone.State before = state();
                    waitFor(() -> phone.getState() != before && phone.getState() instanceof EntryScreen.PromptDialog);
                    type(KeyEvent.getExtendedKeyCodeForChar(c), c);
                    press("soft.left");
                }
            }
            waitFor(() -> String.valueOf(browser().getCurrentCard()).endsWith(page + "#c"));
        }
        server.stop();
    }

    @Test
    public void settingsDialogKeepsAChangedSetting() throws Exception
    {
        // The current cache setting, possibly null; the expected value below treats null as off.
        final Boolean before = (Boolean) DeviceManager.getCurrentDevice().getProperties().getValue("content-loader.cache.enabled", null);
        // The menu action runs later on the event thread. If the dialog is modal, its show call
        // does not return until the dialog closes, and the test thread must stay free to find and
        // close it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DeviceManager.getMenuAction("devicePreferences").actionPerformed(null);
            }
        });
        final JDialog[] dialog = new JDialog[1];
        waitFor(new Callable() {
            public Object call() {
                // Takes a showing dialog that contains a ToolkitDevicePreferences panel.
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && find((JDialog) w, ToolkitDevicePreferences.class, null) != null)
                        dialog[0] = (JDialog) w;
                return Boolean.valueOf(dialog[0] != null);
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JCheckBox) find(dialog[0], JCheckBox.class, "Content Cache Enabled")).doClick();
                ((AbstractButton) find(dialog[0], AbstractButton.class, ToolkitUI.getString("dialog.ok"))).doClick();
            }
        });
        // Clicking the checkbox and then OK must store the opposite of the earlier value, with
        // null counting as false.
        assertEquals(Boolean.valueOf(!Boolean.TRUE.equals(before)),
            DeviceManager.getCurrentDevice().getProperties().getValue("content-loader.cache.enabled", null));
        // The cache setting is shared with the content loader, which later tests use.
        DeviceManager.getCurrentDevice().getProperties().setValue("content-loader.cache.enabled", before);
    }

    // ---- helpers

    private static ExternalWMLBrowser browser()
    {
        return DeviceManager.getCurrentDevice().getWMLBrowser();
    }

    private static void load(String card) throws Exception
    {
        // The card is reached as a fragment of the URL of the cards.wml resource next to this
        // class.
        browser().go(PhoneWindowTest.class.getResource("cards.wml") + "#" + card);
        awaitCard(card);
    }

    private static String shownCard()
    {
        Phone.State s = phone.getState();
        // null unless the phone shows a card state that holds a card.
        return s instanceof Phone.CardState && ((Phone.CardState) s).card != null ? ((Phone.CardState) s).card.getId() : null;
    }

    private static Phone.State state() throws Exception
    {
        // A one-element array carries the value out of the event-thread task, since the inner
        // class cannot assign a local variable.
        final Phone.State[] s = new Phone.State[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                s[0] = phone.getState();
            }
        });
        return s[0];
    }

    private static void awaitCard(final String id) throws Exception
    {
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(id.equals(shownCard()));
            }
        });
    }

    /** Polls the condition on the event thread for up to 10 seconds. */
    private static void waitFor(final Callable condition) throws Exception
    {
        final boolean[] ok = new boolean[1];
        // 200 polls of 50 ms make the 10 seconds. A condition that throws is rethrown unchecked
        // and leaves waitFor through invokeAndWait, ending the wait instead of being retried.
        for (int i = 0; i < 200 && !ok[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ok[0] = ((Boolean) condition.call()).booleanValue();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        // On timeout, the message names the phone state and the shown card.
        assertTrue("timed out, phone state: " + state() + ", card " + shownCard(), ok[0]);
    }

    /** Clicks a key of the phone with the mouse. */
    private static void press(final String id) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle r = phone.getKeypad().findKey(id).getImageRect();
                // Clicks at the key's centre through dispatchEvent, so the phone's registered
                // mouse listeners handle it as a real left click.
                int x = r.x + r.width / 2, y = r.y + r.height / 2;
                phone.dispatchEvent(new MouseEvent(phone, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                phone.dispatchEvent(new MouseEvent(phone, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Types a key on the PC keyboard. */
    private static void type(final int code, final char c) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only KEY_PRESSED is sent, directly to each key listener; no typed or released
                // event follows.
                KeyEvent e = new KeyEvent(phone, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c);
                for (KeyListener l : phone.getKeyListeners())
                    l.keyPressed(e);
            }
        });
    }

    private static Component find(Container c, Class type, String text)
    {
        for (Component child : c.getComponents()) {
            // Depth-first, each child before its own children; when text is given, a child of the
            // right type is cast to AbstractButton and matched by its text.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
