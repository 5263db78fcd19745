/*
 * Checks that a PropertySet tree survives a save to a file and a reload, and that property editors
 * parse good text and reject bad text. makePreferences builds the same nested layout each time.
 * One instance is saved with test values, and a fresh one filled with other defaults takes the
 * loaded values through applyValues. The assertions read nested keys such as device.port straight
 * from the root set. Window's static flag stands for a property reached through named getter and
 * setter methods rather than a stored value.
 */
package com.nokia.wap.sdk.util;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertySetArchiveTest
{
    /**
     * JUnit gives each test its own empty folder and deletes it afterwards, so the archive files
     * never collide between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Owner of a getter/setter property of primitive type. */
    public static class Window
    {
        /**
         * Static, so this property lives outside any PropertySet; the test sets it directly to
         * tell the restored value from the one present before saving.
         */
        static boolean iconified;
        public static boolean isIconified() {return iconified;}
        public static void setIconified(boolean b) {iconified = b;}
    }

    /**
     * Root holds the app entries and a child set "device", which holds a grandchild "window".
     * Saver and restorer must share this layout for applyValues to find every key. The restorer
     * passes null for the object-typed entries.
     */
    private static PropertySet makePreferences(String text, boolean flag, int port, File file, Point p,
                                               Dimension d, Rectangle r, URL url)
    {
        PropertySet prefs = new PropertySet();
        prefs.addProperty("app.title", String.class, text, true);
        prefs.addProperty("app.flag", Boolean.class, Boolean.valueOf(flag), true);
        // This entry names a class and its accessor methods instead of holding a value, so
        // applying the archive must call setIconified.
        prefs.addProperty("app.window.iconified", Window.class, "isIconified", "setIconified");
        PropertySet device = new PropertySet();
        device.addProperty("device.port", Integer.class, Integer.valueOf(port), true);
        device.addProperty("device.file", File.class, file, true);
        PropertySet window = new PropertySet();
        window.addProperty("device.location", Point.class, p, true);
        window.addProperty("device.size", Dimension.class, d, true);
        window.addProperty("device.bounds", Rectangle.class, r, true);
        window.addProperty("device.home", URL.class, url, true);
        device.addPropertySet("window", window);
        prefs.addPropertySet("device", device);
        return prefs;
    }

    @Test
    public void preferencesPersist() throws Exception
    {
        File archive = tmp.newFile("toolkit.prefs");
        // Set to true before saving and cleared again before loading, so only the restore can
        // bring it back to true.
        Window.iconified = true;
        // The title holds angle brackets, quotes and an ampersand, and the file path holds a
        // space, so the archive must escape them to round-trip.
        makePreferences("A <\"title\"> & more", true, 9201, new File("/tmp/a b"), new Point(3, 4),
                        new Dimension(176, 208), new Rectangle(1, 2, 30, 40),
                        new URL("http://127.0.0.1:8080/index.wml")).saveProperties(archive, "Test");

        Window.iconified = false;
        // Every default differs from the saved value, so each assertion passes only if the loaded
        // value replaced it.
        PropertySet restored = makePreferences("other", false, 1, null, null, null, null, null);
        restored.applyValues(PropertySet.loadProperties(archive));

        assertEquals("A <\"title\"> & more", restored.getValue("app.title", null));
        assertEquals(Boolean.TRUE, restored.getValue("app.flag", null));
        assertTrue(Window.iconified);
        assertEquals(Integer.valueOf(9201), restored.getValue("device.port", null));
        assertEquals(new File("/tmp/a b"), restored.getValue("device.file", null));
        assertEquals(new Point(3, 4), restored.getValue("device.location", null));
        assertEquals(new Dimension(176, 208), restored.getValue("device.size", null));
        assertEquals(new Rectangle(1, 2, 30, 40), restored.getValue("device.bounds", null));
        assertEquals(new URL("http://127.0.0.1:8080/index.wml"), restored.getValue("device.home", null));
    }

    @Test
    public void repeatedSetIsEnteredAgain() throws Exception
    {
        File archive = tmp.newFile("repeated.prefs");
        // A hand-written archive in which two sibling sets share the name s; one holds p1 and the
        // other p2, typed as int.
        FileWriter w = new FileWriter(archive);
        w.write("<property-set>"
                + "<property-set name=\"s\"><property name=\"p1\" type=\"java.lang.String\" value=\"a\"/></property-set>"
                + "<property-set name=\"s\"><property name=\"p2\" type=\"int\" value=\"7\"/></property-set>"
                + "</property-set>");
        w.close();

        // Both properties are reachable from the single set returned for s, so the second element
        // is merged into the set made for the first rather than replacing it.
        PropertySet s = PropertySet.loadProperties(archive).getPropertySet("s");
        assertEquals("a", s.getValue("p1", null));
        assertEquals(Integer.valueOf(7), s.getValue("p2", null));
    }

    @Test
    public void editorsResolveAndReject() throws Exception
    {
        PropertySet set = new PropertySet();
        // The text given to this editor is resolved as a resource next to this class, as the
        // expected value built with getResource shows.
        set.addResourceProperty("app.icon", URL.class, PropertySetArchiveTest.class, null, null);
        set.addProperty("port", Integer.class, Integer.valueOf(5), true);

        java.beans.PropertyEditor url = PropertyEditors.getEditor("app.icon", set);
        url.setAsText("PropertySetArchiveTest.class");
        assertEquals(PropertySetArchiveTest.class.getResource("PropertySetArchiveTest.class"), url.getValue());
        // An unknown key yields no editor rather than an exception.
        assertNull(PropertyEditors.getEditor("missing", set));

        javax.swing.JTextField field = PropertyEditors.createEditField(set, "port", 8);
        // "x9" is not an integer: the stored value stays 5 and the field text is reset from it.
        field.setText("x9");
        field.postActionEvent();
        assertEquals(Integer.valueOf(5), set.getValue("port", null));
        assertEquals("5", field.getText());
        field.setText("9202");
        field.postActionEvent();
        assertEquals(Integer.valueOf(9202), set.getValue("port", null));
    }
}
