/*
 * Tests the text editors from the factory through save, reopen, compile, undo and syntax scanning,
 * each on its own freshly made view. Views come from EditorFactory by MIME type or by file name,
 * and saving goes through FilingManager as the Save command would. Files live in a TemporaryFolder
 * rule, so each test gets an empty folder that is removed afterwards. The colour and compile
 * checks read the view's package-visible editor pane and find buttons by their label text.
 */
package com.nokia.wap.sdk.editor;

import static org.junit.Assert.*;

import com.nokia.wap.sdk.editor.wml.WmlDocument;
import com.nokia.wap.sdk.editor.wml.WmlEditorKit;
import com.nokia.wap.sdk.editor.wmls.WmlsDocument;
import com.nokia.wap.sdk.util.FilingManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The WML and WMLScript editors as File > New, Save As and Open drive them. */
public class TextEditorViewTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The reopened editor comes from getEditorForFile by extension and must load the exact text
     * saved, including the comment inserted at offset 0, and load clean rather than dirty.
     */
    @Test
    public void newWmlIsEditedSavedAndReopenedWithColouredSyntax() throws Exception
    {
        TextEditorView view = (TextEditorView) EditorFactory.getEditor("text/vnd.wap.wml");
        assertTrue(view.makeNew());
        assertTrue(view.getText().contains("<wml>"));
        assertTrue(view.isDirty());

        view.editor.getDocument().insertString(0, "<!-- note -->\n", null);
        String text = view.getText();
        view.setSourceFile(tmp.newFile("deck.wml"));
        assertTrue(FilingManager.doSaveFile(view));
        assertFalse(view.isDirty());

        EditorView reopened = EditorFactory.getEditorForFile("deck.wml");
        reopened.setSourceFile(view.getSourceFile());
        reopened.load();
        assertEquals(text, reopened.getText());
        assertFalse(reopened.isDirty());

        // Each expected colour is looked up by token text, so a check only holds if that text
        // scans as a single token.
        Map colours = colours(((TextEditorView) reopened).editor);
        assertEquals(new Color(128, 0, 0), colours.get("card"));
        assertEquals(new Color(0, 0, 128), colours.get("title"));
        assertEquals(new Color(0, 128, 0), colours.get("New card"));
        assertEquals(new Color(128, 128, 0), colours.get("<!-- note -->"));
    }

    /** The colour of each token the pane's scanner finds, by its text. */
    static Map colours(JEditorPane pane) throws Exception
    {
        // The cast assumes the pane holds a WmlDocument, which is true for the text/vnd.wap.wml
        // editor used above.
        WmlDocument doc = (WmlDocument) pane.getDocument();
        WmlDocument.Scanner scanner = doc.createScanner();
        scanner.setRange(0, doc.getLength());
        Map colours = new HashMap();
        // The loop ends once a token reaches the document's length, so a trailing part the scanner
        // never reaches is left out of the map.
        while (scanner.getEndOffset() < doc.getLength())
        {
            scanner.scan();
            // Tokens with a negative scan id get no colour and are skipped. The map is keyed by
            // text, so if the same text appears twice, the later token's colour overwrites the
            // earlier one.
            if (scanner.getScanId() >= 0)
                colours.put(doc.getText(scanner.getStartOffset(), scanner.getEndOffset() - scanner.getStartOffset()),
                            ((WmlEditorKit) pane.getEditorKit()).getStylePreferences().getForeground(scanner.getScanId()));
        }
        return colours;
    }

    @Test
    public void wmlScriptCompilesToWmlscAndASyntaxErrorSelectsItsLine() throws Exception
    {
        final ScriptEditorView view = (ScriptEditorView) EditorFactory.getEditor("text/vnd.wap.wmlscript");
        view.makeNew();
        File source = tmp.newFile("hello.wmls");
        view.setSourceFile(source);
        view.save();
        clickCompile(view);
        // The compiled file's name is the source path with "c" appended, so hello.wmls becomes
        // hello.wmlsc.
        File compiled = new File(source.getPath() + "c");
        assertTrue(compiled.length() > 0);

        view.setText("extern function main()\n{\n  var a = ;\n}\n");
        // The old output is deleted first, so the exists check below shows that the failing
        // compile wrote nothing.
        compiled.delete();
        clickCompile(view);
        assertFalse(compiled.exists());
        assertFalse(view.isDirty());
        // The whole line holding the error, indentation included, is expected to end up selected
        // in the editor.
        assertEquals("  var a = ;", view.editor.getSelectedText());
    }

    /** Clicks the Compile button as the user does, on the event thread. */
    static void clickCompile(final Container view) throws Exception
    {
        // invokeAndWait returns only after doClick has run its action on the event thread, so the
        // file checks that follow see the finished compile.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(view, ScriptEditorView.getString("editor.button.compile")).doClick();
            }
        });
    }

    static AbstractButton find(Container c, String text)
    {
        // The search is depth-first: a match anywhere in a child's subtree is returned before
        // later siblings are looked at. Only the button text is compared, never the tooltip, and
        // null comes back if nothing matches.
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container && find((Container) child, text) != null)
                return find((Container) child, text);
        }
        return null;
    }

    @Test
    public void deckTextOpensCleanWithNothingToUndoAndEditsCanBeUndone() throws Exception
    {
        TextEditorView view = (TextEditorView) EditorFactory.getEditor("text/vnd.wap.wml");
        // Loading from a Reader must leave the view clean and the undo history empty, so the
        // loaded text itself cannot be undone.
        view.load(new StringReader("<wml><card/></wml>"));
        assertEquals("<wml><card/></wml>", view.getText());
        assertFalse(view.isDirty());
        assertFalse(view.getUndoAction().isEnabled());

        // Offset 5 falls just after "<wml>", giving "<wml>x<card/></wml>". One undo must restore
        // the loaded text exactly and enable redo.
        view.editor.getDocument().insertString(5, "x", null);
        assertTrue(view.isDirty());
        view.getUndoAction().actionPerformed(null);
        assertEquals("<wml><card/></wml>", view.getText());
        assertTrue(view.getRedoAction().isEnabled());
    }

    /** Lines typed inside an open comment, empty ones too, scan from the comment's start. */
    @Test
    public void linesTypedInAnOpenCommentScanFromItsStart() throws Exception
    {
        WmlDocument wml = new WmlDocument();
        WmlsDocument wmls = new WmlsDocument();
        // Each character is inserted separately, as typing would do, so the scanner start is
        // updated once per keystroke, blank lines included.
        type(wml, "<!-- a\n\n\nb\n");
        type(wmls, "/* a\n\n\nb\n");
        // The last offset lies on the line "b", three lines below the comment's opening, and
        // scanning must still start at offset 0, where the comment opens.
        assertEquals(0, wml.getScannerStart(wml.getLength() - 1));
        assertEquals(0, wmls.getScannerStart(wmls.getLength() - 1));
    }

    private static void type(javax.swing.text.Document doc, String text) throws Exception
    {
        for (int i = 0; i < text.length(); i++)
            doc.insertString(doc.getLength(), text.substring(i, i + 1), null);
    }

    @Test
    public void editorsBuildUnderASynthLookAndFeel() throws Exception
    {
        // Nimbus adds a property listener from inside the JPanel constructor.
        UIManager.setLookAndFeel(new NimbusLookAndFeel());
        try
        {
            assertNotNull(EditorFactory.getEditor("text/vnd.wap.wml"));
        } finally
        {
            // The look and feel is reset in finally so that tests running later in the same JVM do
            // not inherit Nimbus.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
    }
}
