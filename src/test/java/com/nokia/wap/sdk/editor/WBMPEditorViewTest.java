/*
 * Tests the WBMP editor by driving its real Swing widgets: the size dialog from makeNew, the tool
 * radio buttons, the zoom and fill combos, and mouse events sent straight to the scaling canvas.
 * newImage must run first in each test, because it sets the view and canvas fields that drag,
 * model and fillCombo read. Coordinates are given in image pixels and drag multiplies them by the
 * canvas's current scale. The checks read pixels back through the kit's EditModel, where getBit
 * returns an ARGB int compared against the BLACK and WHITE constants.
 */
package com.nokia.wap.sdk.editor;

import static org.junit.Assert.*;

import com.nokia.wap.sdk.editor.wbmp.model.EditModel;
import com.nokia.wap.sdk.util.FilingManager;
import com.nokia.wap.sdk.util.JScalingPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The WBMP editor: a new image of an asked size, the drawing tools, zoom, undo, clipboard, files. */
public class WBMPEditorViewTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final int BLACK = Color.black.getRGB();
    private static final int WHITE = Color.white.getRGB();

    private WBMPEditorView view;
    private JScalingPanel canvas;

    @Test
    public void newImageIsDrawnZoomedSavedAndReopenedWithTheSamePixels() throws Exception
    {
        newImage(40, 30);
        // At the default zoom a 40×30 image is 80×60 on screen, a scale of 2. Combo index 2 then
        // gives 160×120, a scale of 4.
        assertEquals(new Dimension(80, 60), canvas.getPreferredSize());
        onEdt(new Runnable() { public void run() { canvas.getScalingComboBox().setSelectedIndex(2); } });
        assertEquals(new Dimension(160, 120), canvas.getPreferredSize());

        drag("line", 2, 2, 20, 2);
        assertEquals(BLACK, model().getBit(10, 2));
        // By the order in the fillCombo comment, index 3 is the first texture, not a solid fill.
        // That is why, inside the box, (10,14) is black but (10,15) is white.
        onEdt(new Runnable() { public void run() { fillCombo().setSelectedIndex(3); } });
        drag("box", 5, 10, 15, 20);
        assertEquals(BLACK, model().getBit(5, 15));
        assertEquals(BLACK, model().getBit(10, 14));
        assertEquals(WHITE, model().getBit(10, 15));
        drag("circle", 20, 10, 30, 20);
        // (20,15) lies on the left edge of the circle's bounding square, so it is drawn. (21,11)
        // lies near the corner, outside the curve, so it stays white.
        assertEquals(BLACK, model().getBit(20, 15));
        assertEquals(WHITE, model().getBit(21, 11));
        drag("bit", 35, 25, 35, 25);
        assertEquals(BLACK, model().getBit(35, 25));
        assertTrue(view.isDirty());

        File file = new File(tmp.getRoot(), "image.wbmp");
        view.setSourceFile(file);
        assertTrue(FilingManager.doSaveFile(view));
        assertFalse(view.isDirty());

        EditorView reopened = EditorFactory.getEditorForFile("image.wbmp");
        reopened.setSourceFile(file);
        reopened.load();
        EditModel copy = ((WBMPEditorView) reopened).kit.getModel();
        assertEquals(model().getSize(), copy.getSize());
        // The x,y message names the first pixel that differs, out of all 40×30.
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 30; y++)
                assertEquals(x + "," + y, model().getBit(x, y), copy.getBit(x, y));
        assertFalse(reopened.isDirty());
    }

    @Test
    public void drawingIsUndoneAndRedone() throws Exception
    {
        newImage(20, 20);
        assertFalse(view.getUndoAction().isEnabled());
        drag("line", 0, 5, 19, 5);
        assertTrue(view.getUndoAction().isEnabled());
        view.getUndoAction().actionPerformed(null);
        assertEquals(WHITE, model().getBit(10, 5));
        view.getRedoAction().actionPerformed(null);
        assertEquals(BLACK, model().getBit(10, 5));
    }

    @Test
    public void aCutSelectionIsPastedAtTheNextSelection() throws Exception
    {
        newImage(40, 40);
        drag("line", 0, 5, 10, 5);
        drag("select", 0, 0, 12, 10);
        view.getCutAction().actionPerformed(null);
        // The cut clears the line through row 5. The paste puts the clipboard's top-left at the
        // new selection's corner (20,20), so the old pixel (5,5) lands at (25,25). Row 24 takes
        // the blank row 4, so it stays white.
        assertEquals(WHITE, model().getBit(5, 5));
        drag("select", 20, 20, 22, 22);
        view.getPasteAction().actionPerformed(null);
        assertEquals(BLACK, model().getBit(25, 25));
        assertEquals(WHITE, model().getBit(25, 24));
    }

    /** A line drawn inside one selection does not clip a later cut or paste at another. */
    @Test
    public void aShapeInASelectionDoesNotClipTheNextCutOrPaste() throws Exception
    {
        newImage(40, 40);
        drag("line", 20, 5, 30, 5);
        drag("select", 0, 0, 10, 10);
        drag("line", 2, 2, 8, 2);
        drag("select", 18, 0, 32, 10);
        view.getCutAction().actionPerformed(null);
        // The cut area starts at (18,0). After pasting at (20,20), the line pixel (25,5) moves to
        // (25−18+20, 5−0+20) = (27,25).
        assertEquals(WHITE, model().getBit(25, 5));
        drag("select", 20, 20, 22, 22);
        view.getPasteAction().actionPerformed(null);
        assertEquals(BLACK, model().getBit(27, 25));
    }

    @Test
    public void aBitOnTheFirstRowAndColumnIsDrawn() throws Exception
    {
        newImage(20, 20);
        // Pixel (0,0) is pressed at screen (0,0) and released at the middle of its cell, so no
        // edge offset can push it outside the image.
        drag("bit", 0, 0, 0, 0);
        assertEquals(BLACK, model().getBit(0, 0));
    }

    private EditModel model()
    {
        return view.kit.getModel();
    }

    /** File > New WBMP: the editor asks for the size, the user types it and presses OK. */
    private void newImage(final int width, final int height) throws Exception
    {
        view = (WBMPEditorView) EditorFactory.getEditor("image/vnd.wap.wbmp");
        canvas = (JScalingPanel) ((JScrollPane) view.kit.getWorkPanel()).getViewport().getView();
        final boolean[] made = new boolean[2];
        // makeNew opens a modal size dialog and does not return until that dialog closes, so it is
        // queued with invokeLater rather than invokeAndWait. made[0] records that it finished and
        // made[1] holds its result.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                made[1] = view.makeNew();
                made[0] = true;
            }
        });
        JDialog dialog = null;
        // The test polls up to 100 times, 50 ms apart, about 5 s in all, for a showing JDialog. If
        // none appears, dialog stays null and the next lines fail.
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = (JDialog) w;
        }
        final List fields = new ArrayList();
        // The text fields are collected depth-first. The code takes the first as the width and the
        // second as the height.
        collect(dialog, JTextField.class, fields);
        final AbstractButton ok = TextEditorViewTest.find(dialog.getContentPane(), "OK");
        onEdt(new Runnable() {
            public void run() {
                ((JTextField) fields.get(0)).setText("" + width);
                ((JTextField) fields.get(1)).setText("" + height);
                ok.doClick();
            }
        });
        // Another wait of up to 5 s for makeNew to return on the event thread, after OK closes the
        // dialog.
        for (int i = 0; i < 100 && !made[0]; i++)
            Thread.sleep(50);
        assertTrue(made[1]);
        assertEquals(new Dimension(width, height), model().getSize());
    }

    /** Picks a tool and drags the mouse across the canvas, given in image pixels. */
    private void drag(final String tool, final int x0, final int y0, final int x1, final int y1) throws Exception
    {
        onEdt(new Runnable() {
            public void run() {
                List radios = new ArrayList();
                collect((Container) view.kit.getControlsPanel(), JRadioButton.class, radios);
                // The tool is picked by matching its action command with the name given, such as
                // "line" or "select". If no radio button matches, the current tool is kept.
                for (Object r : radios)
                    if (tool.equals(((JRadioButton) r).getActionCommand()))
                        ((JRadioButton) r).doClick();
                int s = canvas.getScale();
                mouse(MouseEvent.MOUSE_PRESSED, x0 * s, y0 * s);
                // The press goes to the top-left corner of the start pixel's cell, while the drag
                // and release go to the centre of the end pixel's cell. At scale 2, for example,
                // x1=20 becomes 41.
                mouse(MouseEvent.MOUSE_DRAGGED, x1 * s + s / 2, y1 * s + s / 2);
                mouse(MouseEvent.MOUSE_RELEASED, x1 * s + s / 2, y1 * s + s / 2);
            }
        });
    }

    private void mouse(int id, int x, int y)
    {
        // The events are dispatched directly to the canvas with BUTTON1 held, so they reach its
        // mouse listeners without needing a real pointer.
        canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** The fill pattern combo: no fill, white, black and the two textures. */
    private JComboBox fillCombo()
    {
        List combos = new ArrayList();
        collect((Container) view.kit.getControlsPanel(), JComboBox.class, combos);
        // The fill combo is told apart from the zoom combo by holding exactly five items. If none
        // has five, the method returns null.
        for (Object c : combos)
            if (((JComboBox) c).getItemCount() == 5)
                return (JComboBox) c;
        return null;
    }

    private static void collect(Container c, Class type, List found)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }

    private static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }
}
