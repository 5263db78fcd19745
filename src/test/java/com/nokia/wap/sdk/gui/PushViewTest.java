/*
 * Tests the push inbox, PushView, and its create dialog by clicking their buttons, approving file
 * choosers and waiting for the table model or the browser's current card to change. All tests
 * share one static view, and the @After method empties it and turns auto-activate off again, so
 * each test starts with no rows. Buttons that open a modal dialog or file chooser are clicked with
 * clickLater, and the test thread then polls with await, since a blocking click would never return
 * to it. Fields that are not visible from outside, such as the dialog's widget tables, are reached
 * by reflection.
 */
package com.nokia.wap.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.http.GatewayLoader;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.push.PushContent;
import com.nokia.wap.sdk.push.PushDecoderFactory;
import com.nokia.wap.sdk.push.PushMessage;
import com.nokia.wap.sdk.push.SIBuilder;
import com.nokia.wap.sdk.push.SLBuilder;
import com.nokia.wap.sdk.push.ServiceIndication;
import com.nokia.wap.sdk.push.ServiceLoading;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The push inbox and the create dialog, driven through their buttons under Xvfb. */
public class PushViewTest {

    private static final String LISTENS = "device.browser.listens-for-push-messages";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** One view for all cases, as each view takes the loader's queued messages. */
    private static PushView pv;

    @BeforeClass
    public static void openView() throws Exception {
        // The device is told to listen before the view is built, so the panel starts enabled.
        // autoActivateAndPushOff switches this off and back on.
        DeviceManager.getProperties().setValue(LISTENS, Boolean.TRUE);
        onEdt(new Runnable() {
            public void run() {
                pv = new PushView();
            }
        });
    }

    @After
    public void closeView() throws Exception {
        // Auto-activate is turned off again so that messages added by later tests wait in the
        // inbox instead of running as they arrive.
        GatewayLoader.getPreferences().setValue("http.gateway.push.auto-activate", Boolean.FALSE);
        onEdt(new Runnable() {
            public void run() {
                pv.getTableModel().flush();
            }
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks a button later on the event thread, for buttons that open a modal dialog. */
    static void clickLater(final AbstractButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Waits up to ten seconds for the condition. */
    static void await(String what, Callable<Boolean> c) throws Exception {
        // The condition is tried up to 100 times, 100 ms apart, and then once more inside the
        // assert, so a timeout fails with the given description.
        for (int i = 0; i < 100 && !c.call().booleanValue(); i++)
            Thread.sleep(100);
        assertTrue(what, c.call().booleanValue());
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // With a non-null text, the component is cast to AbstractButton, so callers pass text
            // only when searching for buttons. With null, the first component of the type found
            // depth-first is returned.
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** Waits for the file chooser that a click opened and approves the file in it. */
    static void choose(File f) throws Exception {
        final JFileChooser[] fc = new JFileChooser[1];
        await("file chooser", new Callable<Boolean>() {
            public Boolean call() {
                // Every showing window is searched, and the first chooser found is kept in fc[0]
                // for the approve step below.
                for (Window w : Window.getWindows())
                    if (w.isShowing() && (fc[0] = find(w, JFileChooser.class, null)) != null)
                        return true;
                return false;
            }
        });
        final File file = f;
        onEdt(new Runnable() {
            public void run() {
                fc[0].setSelectedFile(file);
                fc[0].approveSelection();
            }
        });
    }

    private File file(String name, byte[] data) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private Callable<Boolean> rows(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return pv.getTableModel().size() == n;
            }
        };
    }

    /**
     * The current card string is expected to end with "#" and the card id, which deck() sets to
     * the same id as the file name.
     */
    private static Callable<Boolean> card(final String id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                String c = BrowserContext.sharedInstance().getBrowser().getCurrentCard();
                return c != null && c.endsWith("#" + id);
            }
        };
    }

    /**
     * Writes id.wml holding a single card whose id and text are both id, and returns its file URL,
     * so card(id) can tell which deck the browser reached.
     */
    private URL deck(String id) throws Exception {
        return file(id + ".wml", ("<?xml version=\"1.0\"?>\n<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""
            + " \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n<wml><card id=\"" + id + "\"><p>" + id
            + "</p></card></wml>\n").getBytes("UTF-8")).toURI().toURL();
    }

    private static PushMessage si(String id, URL href, long created, long expires) {
        ServiceIndication si = new ServiceIndication();
        si.setID(id);
        si.setHref(href);
        si.setDisplayMsg("msg " + id);
        si.setCreated(new Date(created));
        si.setExpires(new Date(expires));
        PushMessage pm = new PushMessage();
        pm.setContent(si);
        return pm;
    }

    private void execute(final int row) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                pv.m_jt.setRowSelectionInterval(row, row);
                pv.m_execB.doClick();
            }
        });
    }

    /**
     * keyValues alternates widget key and value, so its length must be even. Combo boxes take the
     * value as their selected item, and any other widget is treated as a JTextField.
     */
    @SuppressWarnings("unchecked")
    private static void fill(PushContentDialog d, String widgets, final String... keyValues) throws Exception {
        Field f = PushContentDialog.class.getDeclaredField(widgets);
        f.setAccessible(true);
        // The widgets are read from a private Hashtable field of the dialog, keyed by the field's
        // label or attribute name.
        final Hashtable<String, Component> w = (Hashtable<String, Component>) f.get(d);
        onEdt(new Runnable() {
            public void run() {
                for (int i = 0; i < keyValues.length; i += 2) {
                    Component c = w.get(keyValues[i]);
                    if (c instanceof JComboBox)
                        ((JComboBox) c).setSelectedItem(keyValues[i + 1]);
                    else
                        ((JTextField) c).setText(keyValues[i + 1]);
                }
            }
        });
    }

    private static PushContent decodeFile(File f) throws Exception {
        return PushDecoderFactory.decodePushMessage(Files.readAllBytes(f.toPath()), new PushMessage());
    }

    /**
     * Create: the SI and SL tabs give messages in the inbox, and Store XML and Store binary write
     * .si/.sic and .slc files whose binary form decodes back to the same fields.
     */
    @Test
    public void createStoresAndQueuesSiAndSl() throws Exception {
        // getInstance hands back the same dialog both times, so the SL run below reuses the dialog
        // filled in for SI.
        final PushContentDialog d = PushContentDialog.getInstance();
        clickLater(pv.m_createB);
        await("dialog", new Callable<Boolean>() {
            public Boolean call() {
                return d.m_dialog.isShowing();
            }
        });
        fill(d, "m_si_widgets", "href", "http://127.0.0.1/news.wml", "Text Message", "News", "si-id", "n1",
            "si-expires", "2099-01-02T03:04:05Z", "action", "signal-high", "Class 1", "from", "Info 1", "Ann");
        File si = new File(dir.getRoot(), "m.si"), sic = new File(dir.getRoot(), "m.sic");
        clickLater(find(d, AbstractButton.class, "Store XML..."));
        choose(si);
        clickLater(find(d, AbstractButton.class, "Store binary..."));
        choose(sic);
        clickLater(find(d, AbstractButton.class, "OK"));
        await("SI in inbox", rows(1));
        assertEquals("text/vnd.wap.si", pv.getTableModel().getValueAt(0, 0));
        assertEquals("n1", pv.getTableModel().getValueAt(0, 1));
        assertEquals("News", pv.getTableModel().getValueAt(0, 3));
        String xml = new String(Files.readAllBytes(si.toPath()), "UTF-8");
        // Only the text up to created=" is matched, because the created time changes from run to
        // run.
        assertTrue(xml, xml.contains("<indication href=\"http://127.0.0.1/news.wml\" si-id=\"n1\" created=\""));
        assertTrue(xml, xml.contains("si-expires=\"2099-01-02T03:04:05Z\" action=\"signal-high\">News</indication>"));
        // The inbox message and the .sic file, once decoded again, must print the same, which ties
        // the binary store to the queued content.
        assertEquals(pv.getTableModel().getPushMessage(0).getContent().toString(), decodeFile(sic).toString());

        clickLater(pv.m_createB);
        await("dialog", new Callable<Boolean>() {
            public Boolean call() {
                return d.m_dialog.isShowing();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                // Tab index 1 switches the dialog from SI fields to SL fields.
                find(d, JTabbedPane.class, null).setSelectedIndex(1);
            }
        });
        fill(d, "m_sl_widgets", "href", "http://127.0.0.1/load.wml", "action", "cache");
        File slc = new File(dir.getRoot(), "m.slc");
        clickLater(find(d, AbstractButton.class, "Store binary..."));
        choose(slc);
        clickLater(find(d, AbstractButton.class, "OK"));
        await("SL in inbox", rows(2));
        assertEquals(pv.getTableModel().getPushMessage(1).getContent().toString(), decodeFile(slc).toString());
        assertEquals("cache", decodeFile(slc).getAction());
        assertEquals("text/vnd.wap.sl", pv.getTableModel().getValueAt(1, 0));
    }

    /** Open: .sic, .slc and .wmlc files are decoded and listed with their headers and content. */
    @Test
    public void openDecodesPushFiles() throws Exception {
        ByteArrayOutputStream wmlc = new ByteArrayOutputStream();
        // The three writes build a small .wmlc deck by hand. The checks below expect it to be
        // listed as "Pushed deck" and, when run, to bring the browser to a card ending in #c.
        wmlc.write(new byte[] { 0x02, 0x04, 0x6a, 0x00, 0x7f, (byte) 0xe7, 0x55, 0x03, 'c', 0x00, 0x36, 0x03 });
        wmlc.write("Pushed deck\0".getBytes("US-ASCII"));
        wmlc.write(new byte[] { 0x01, 0x60, 0x03, 'H', 'i', 0x00, 0x01, 0x01, 0x01 });
        File[] files = {
            file("a.sic", SIBuilder.getExampleBytecode()), file("b.slc", SLBuilder.getExampleBytecode()),
            file("c.wmlc", wmlc.toByteArray())
        };
        // Each file is opened through its own chooser, and the test waits for its row before the
        // next click, so row i belongs to files[i].
        for (int i = 0; i < files.length; i++) {
            clickLater(pv.m_openB);
            choose(files[i]);
            await("row " + i, rows(i + 1));
        }
        String[][] expected = {
            { "text/vnd.wap.si", "12", "You have 4 new e-mails" },
            { "text/vnd.wap.sl", "<no ID>", "http://www.xyz.com/ppaid/123/abc.wml" },
            { "application/vnd.wap.wmlc", "<no ID>", "Pushed deck" }
        };
        for (int i = 0; i < 3; i++)
            for (int c = 0; c < 3; c++)
                assertEquals(expected[i][c], pv.getTableModel().getValueAt(i, new int[] { 0, 1, 3 }[c]));
        onEdt(new Runnable() {
            public void run() {
                pv.m_jt.setRowSelectionInterval(0, 0);
            }
        });
        assertEquals("[No Headers]\n", pv.m_headers.getText());
        assertTrue(pv.m_text.getText(), pv.m_text.getText().contains("[Href:http://www.xyz.com/email/123/abc.wml]"));

        execute(2);
        await("pushed deck shown", card("c"));
    }

    /**
     * Execute: an SI or SL sends the browser to its href; an expired SI is refused and removed;
     * a newer SI with the same si-id replaces the older one, and a delete SI removes it and then
     * itself.
     */
    @Test
    public void executeRunsReplacesAndRefuses() throws Exception {
        long now = System.currentTimeMillis();
        pv.addPushMessage(si("s", deck("si"), now, now + 60000));
        execute(0);
        await("SI href shown", card("si"));

        ServiceLoading sl = new ServiceLoading();
        sl.setHref(deck("sl"));
        PushMessage pm = new PushMessage();
        pm.setContent(sl);
        pv.addPushMessage(pm);
        execute(1);
        await("SL href shown", card("sl"));

        pv.getTableModel().flush();
        // This message expired 1 s before now. Running it must remove the row and leave the
        // browser where it was.
        pv.addPushMessage(si("old", deck("expired"), now, now - 1000));
        execute(0);
        await("expired removed", rows(0));
        // A 300 ms pause gives any wrongly started navigation time to happen before the card is
        // checked to still be the SL deck.
        Thread.sleep(300);
        assertTrue(card("sl").call());

        PushMessage older = si("x", deck("older"), now - 5000, now + 60000);
        pv.addPushMessage(older);
        pv.addPushMessage(si("x", deck("newer"), now, now + 60000));
        // Both rows share si-id x. Running row 1, the newer by 5 s, must show its deck, leave a
        // single row with the newer's text, and never invoke the older.
        execute(1);
        await("newer SI shown", card("newer"));
        assertEquals(1, pv.getTableModel().size());
        assertEquals("msg x", pv.getTableModel().getValueAt(0, 3));
        assertFalse(older.getContent().isInvoked());

        PushMessage delete = si("x", null, now + 1000, now + 60000);
        ((ServiceIndication) delete.getContent()).setAction("delete");
        pv.addPushMessage(delete);
        execute(1);
        // Running the delete SI removes the row for x ahead of it, so the delete itself shifts to
        // row 0. Running it again removes it as well.
        assertEquals("delete", pv.getTableModel().getPushMessage(0).getContent().getAction());
        execute(0);
        assertEquals(0, pv.getTableModel().size());
    }

    /** Deleting one of two messages clears the panes that showed it. */
    @Test
    public void deleteClearsThePanes() throws Exception {
        long now = System.currentTimeMillis();
        pv.addPushMessage(si("a", null, now, now + 60000));
        pv.addPushMessage(si("b", null, now, now + 60000));
        onEdt(new Runnable() {
            public void run() {
                pv.m_jt.setRowSelectionInterval(0, 0);
                pv.m_delB.doClick();
            }
        });
        assertEquals(1, pv.getTableModel().size());
        // Once the selected row is deleted, both detail panes must be empty even though another
        // row remains.
        assertEquals("", pv.m_text.getText());
        assertEquals("", pv.m_headers.getText());
    }

    /**
     * With auto-activate a message runs as it arrives; the panel is disabled while the device
     * does not listen for push.
     */
    @Test
    public void autoActivateAndPushOff() throws Exception {
        GatewayLoader.getPreferences().setValue("http.gateway.push.auto-activate", Boolean.TRUE);
        long now = System.currentTimeMillis();
        PushMessage pm = si("a", deck("auto"), now, now + 60000);
        // The message goes to the URLloader queue, not to the view, and the shared view picks it
        // up. With auto-activate on, it is marked invoked and still stays in the inbox.
        URLloader.getInstance().addPushMessage(pm);
        await("auto-activated", card("auto"));
        assertTrue(pm.getContent().isInvoked());
        assertEquals(1, pv.getTableModel().size());

        DeviceManager.getProperties().setValue(LISTENS, Boolean.FALSE);
        await("panel disabled", new Callable<Boolean>() {
            public Boolean call() {
                // With push off, the create button is disabled and the scroll pane shows the
                // noTable component in place of the message table.
                return !pv.m_createB.isEnabled() && pv.m_listsp.getViewport().getView() == pv.noTable;
            }
        });
        DeviceManager.getProperties().setValue(LISTENS, Boolean.TRUE);
        await("panel enabled", new Callable<Boolean>() {
            public Boolean call() {
                return pv.m_createB.isEnabled() && pv.m_listsp.getViewport().getView() == pv.m_jt;
            }
        });
    }

    /** The mains of PushView and PushContentDialog, in a JVM of their own (both exit it). */
    @Test
    public void mainsRun() throws Exception {
        // A child JVM is started with this JVM's java binary and classpath and runs this class's
        // main, so its exits cannot end the test JVM.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), PushViewTest.class.getName()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The child gets up to 60 s. Its output is merged with stderr, so any stack trace shows up
        // in the assertion message.
        assertTrue("child ended", p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.exitValue());
        // The child is expected to print its inbox line and then, directly on the next line,
        // "Returned CANCEL".
        assertTrue(out, out.contains("inbox: You have 4 new e-mails\nReturned CANCEL"));
    }

    /**
     * Child side of mainsRun: runs PushView.main and prints its inbox, then runs
     * PushContentDialog.main and cancels its dialog.
     */
    public static void main(String[] args) throws Exception {
        PushView.main(args);
        final PushView[] shown = new PushView[1];
        // The test waits for a showing frame whose PushView holds exactly one row, the message
        // that PushView.main put in its inbox.
        await("frame", new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w instanceof JFrame && w.isShowing() && (shown[0] = find(w, PushView.class, null)) != null)
                        return shown[0].getTableModel().size() == 1;
                return false;
            }
        });
        System.out.println("inbox: " + shown[0].getTableModel().getValueAt(0, 3));
        // The thread that finds and clicks Cancel is started before PushContentDialog.main, so it
        // can dismiss the dialog that call opens. Any failure on that thread exits the child with
        // status 3, which makes the parent's exit-value check fail.
        new Thread() {
            public void run() {
                try {
                    final AbstractButton[] cancel = new AbstractButton[1];
                    await("dialog", new Callable<Boolean>() {
                        public Boolean call() {
                            for (Window w : Window.getWindows())
                                if (w.isShowing() && (cancel[0] = find(w, AbstractButton.class, "Cancel")) != null)
                                    return true;
                            return false;
                        }
                    });
                    clickLater(cancel[0]);
                } catch (Throwable t) {
                    t.printStackTrace();
                    System.exit(3);
                }
            }
        }.start();
        PushContentDialog.main(args);
    }
}
