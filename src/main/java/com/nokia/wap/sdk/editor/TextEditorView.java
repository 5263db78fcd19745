/*
 * Hosts a JEditorPane in the inherited scroller and follows its document. A document listener sets
 * the inherited dirty flag on every insert and removal, and an undoable-edit listener feeds an
 * UndoManager whose state enables or disables the undo and redo Actions. load reads every
 * character into the pane and then empties the undo history and clears the flag; save writes the
 * text back in the file encoding and also clears the flag. The source file is announced as a
 * property change through the inherited support_.
 */
package com.nokia.wap.sdk.editor;

import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.Saveable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Element;
import javax.swing.undo.UndoManager;

/**
 * Base of the text editors: a JEditorPane in the scroller, a dirty flag set by every change,
 * undo and redo of the changes, and loading and saving of the source file.
 */
public abstract class TextEditorView
    extends EditorView
{
    /** The text pane */
    protected final JEditorPane editor;

    /** The file the text is loaded from and saved to, or null */
    private File sourceFile = null;

    private final UndoManager undoManager = new UndoManager();

    private final AbstractAction undoAction = new AbstractAction(getString("editor.action.undo"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // The guard keeps an undo on an empty history from throwing; the Action state is
                // refreshed either way.
                if (undoManager.canUndo())
                {
                    undoManager.undo();
                }
                updateUndoRedo();
            }
        };

    private final AbstractAction redoAction = new AbstractAction(getString("editor.action.redo"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Same guard as undo: nothing happens when there is no edit left to redo.
                if (undoManager.canRedo())
                {
                    undoManager.redo();
                }
                updateUndoRedo();
            }
        };

    private final AbstractAction cutAction = new AbstractAction(getString("editor.action.cut"))
        {
            public void actionPerformed(ActionEvent e)
            {
                editor.cut();
            }
        };

    private final AbstractAction copyAction = new AbstractAction(getString("editor.action.copy"))
        {
            public void actionPerformed(ActionEvent e)
            {
                editor.copy();
            }
        };

    private final AbstractAction pasteAction = new AbstractAction(getString("editor.action.paste"))
        {
            public void actionPerformed(ActionEvent e)
            {
                editor.paste();
            }
        };

    /**
     * Creates a text editor around the given pane.
     *
     * @param pane the pane, usually from EditorFactory.EditorPaneFactory
     */
    public TextEditorView(JEditorPane pane)
    {
        editor = pane;
        textScroller.setViewportView(pane);

        pane.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    dirty = true;
                }

                public void removeUpdate(DocumentEvent e)
                {
                    dirty = true;
                }

                // Attribute-only changes do not alter the text, so they leave the dirty flag
                // unset.
                public void changedUpdate(DocumentEvent e)
                {
                }
            });
        pane.getDocument().addUndoableEditListener(new UndoableEditListener()
            {
                public void undoableEditHappened(UndoableEditEvent e)
                {
                    // UndoManager drops the edits that could still be redone once a new edit is
                    // added after an undo, which is why redo turns disabled here.
                    undoManager.addEdit(e.getEdit());
                    updateUndoRedo();
                }
            });
        // Edits made before the listener was added are not recorded, so both Actions start
        // disabled.
        updateUndoRedo();
    }

    private void updateUndoRedo()
    {
        undoAction.setEnabled(undoManager.canUndo());
        redoAction.setEnabled(undoManager.canRedo());
    }

    /**
     * The control panel goes above the text.
     */
    protected void addControlPanel(JPanel panel)
    {
        add(panel, BorderLayout.NORTH);
    }

    public AbstractAction getCopyAction()
    {
        return copyAction;
    }

    public AbstractAction getCutAction()
    {
        return cutAction;
    }

    public AbstractAction getPasteAction()
    {
        return pasteAction;
    }

    public AbstractAction getRedoAction()
    {
        return redoAction;
    }

    public AbstractAction getUndoAction()
    {
        return undoAction;
    }

    public File getSourceFile()
    {
        return sourceFile;
    }

    public String getText()
    {
        return editor.getText();
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Loads the source file, read in the file encoding.
     */
    public void load()
        throws IOException
    {
        if (sourceFile == null)
        {
            throw new IOException("File name not defined.");
        }
        InputStream in = new FileInputStream(sourceFile);

        try
        {
            // The finally block closes the stream even when reading or decoding fails.
            load(in, CharacterEncoding.getFileEncoding().getJavaName());
        } finally
        {
            in.close();
        }
    }

    public void load(InputStream in, String encoding)
        throws IOException
    {
        load(new InputStreamReader(in, encoding));
    }

    /**
     * Replaces the text with what the reader gives. The view is then clean and has nothing to undo.
     */
    public void load(Reader reader)
        throws IOException
    {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        int n;

        // Reads in 4096-character chunks until read returns -1, so files of any length are taken
        // whole.
        while ((n = reader.read(buf)) != -1)
        {
            sb.append(buf, 0, n);
        }
        // setText itself fires the document and undo listeners, setting dirty and recording an
        // edit.
        setText(sb.toString());
        editor.setCaretPosition(0);
        // This and the dirty reset must follow setText; done earlier, the freshly loaded text
        // would count as an unsaved change that undo could remove.
        undoManager.discardAllEdits();
        updateUndoRedo();
        dirty = false;
    }

    /**
     * Writes the text to the source file in the file encoding.
     */
    public void save()
        throws IOException
    {
        if (sourceFile == null)
        {
            throw new IOException("File name not defined.");
        }
        // Opening the stream creates the file or truncates an existing one before anything is
        // written.
        Writer writer = new OutputStreamWriter(new FileOutputStream(sourceFile),
                                               CharacterEncoding.getFileEncoding().getJavaName());

        try
        {
            writer.write(getText());
        } finally
        {
            writer.close();
        }
        // Reached only when the write and close succeed, so an exception leaves the view dirty.
        dirty = false;
    }

    /**
     * Selects the given line, counted from 0, and scrolls to it.
     */
    public void selectLine(int line)
    {
        // Lines are the root element's children; when it gives no element for the index, nothing
        // is selected.
        Element e = editor.getDocument().getDefaultRootElement().getElement(line);

        if (e != null)
        {
            editor.requestFocusInWindow();
            // The end offset minus one leaves out the line's newline: a line "abc\n" starting at
            // offset 10 has end offset 14 and selects 10 to 13.
            editor.select(e.getStartOffset(), e.getEndOffset() - 1);
        }
    }

    public void setSourceFile(File f)
    {
        File old = sourceFile;
        sourceFile = f;
        // Listeners get both the old and the new file.
        support_.firePropertyChange(Saveable.SOURCE_FILE_CHANGE, old, f);
    }

    public void setText(String text)
    {
        editor.setText(text);
    }
}
