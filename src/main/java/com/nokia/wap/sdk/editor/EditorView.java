package com.nokia.wap.sdk.editor;

import com.nokia.wap.sdk.util.EditMenuSupport;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.util.Saveable;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

/**
 * Abstract class for defining a file editor
 *
 */
public abstract class EditorView
    extends JPanel
    implements EditMenuSupport, Saveable, MessageWriters
{
    /** Field for property change listeners */
    protected final PropertyChangeSupport support_ = new PropertyChangeSupport(this);

    /** Line separator for writing notes to textarea. */
    protected static final String ln = System.getProperty("line.separator");

    /** counts the number of editors that have been created */
    private static int editorCount = 0;

    /** The editor's numeric id within this run */
    private int editorId = -1;

    /** The content type */
    protected String contentType = null;

    /** A dirty flag */
    protected boolean dirty = false;

    /**
     * Writer on the text field for progress output.
     */
    private PrintWriter textWriter;

    /** Scroller for the textarea */
    protected JScrollPane textScroller;

    /**
     * Creates a new EditorView object.
     */
    public EditorView()
    {
        // Set a unique id for this editor
        editorCount++;
        // Ids start at 1 and grow by one per constructed view in this run. The initial -1 is
        // replaced before the constructor returns.
        editorId = editorCount;

        this.setLayout(new BorderLayout());

        // Subclasses place their content inside this scroller, which fills the centre.
        textScroller = new JScrollPane();
        this.add(textScroller, BorderLayout.CENTER);
    }

    /**
     * Subclasses decide where the panel goes. ScriptEditorView calls this from its constructor,
     * after its own fields are initialised.
     */
    protected abstract void addControlPanel(JPanel panel);

    /**
     * Add a PropertyChange listener.
     *
     * @param listener the listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // A look-and-feel may add its listener while the JPanel constructor runs, before support_
        // is set; such a listener belongs to the component itself.
        if (support_ == null)
        {
            super.addPropertyChangeListener(listener);
        } else
        {
            support_.addPropertyChangeListener(listener);
        }
    }

    /**
     * Return true if this class can handle the file type, by filename
     *
     * @param filename the file name
     *
     * @return True if we can handle this filename in some way
     */
    public static boolean canHandle(String filename)
    {
        // Static methods are hidden, not overridden. Each subclass declares its own canHandle and
        // callers must name the subclass, as EditorFactory does. Calling it through EditorView
        // always returns false.
        return false;
    }

    /**
     * Close this view
     */
    public void doClose()
    {
        // Remove all objects for GC
        this.removeAll();
    }

    /**
     * Get a copy action
     *
     * @return an Action or null if not implemented for this type
     */
    public abstract AbstractAction getCopyAction();

    /**
     * Get a cut action
     *
     * @return an Action or null if not implemented for this type
     */
    public abstract AbstractAction getCutAction();

    /**
     * Get the file filter for Save As operations
     *
     * @return the appropriate file filter
     */
    public abstract FileFilter getFileFilter();

    /**
     * Get the default file suffix
     *
     * @return the file suffix
     */
    public abstract String getFileSuffix();

    /**
     * Get the view id
     *
     * @return the numeric id of this editor
     */
    public int getId()
    {
        return editorId;
    }

    /**
     * Get a paste action
     *
     * @return an Action or null if not implemented for this type
     */
    public abstract AbstractAction getPasteAction();

    /**
     * Get a redo action
     *
     * @return an Action or null if not implemented for this type
     */
    public abstract AbstractAction getRedoAction();

    /**
     * Gets the resource.
     *
     * @param name String
     *
     * @return URL
     */
    protected static URL getResource(String name)
    {
        // Resources resolve relative to EditorView, not the subclass. ScriptEditorView hides
        // getString to look keys up relative to itself.
        return Resources.getResource(EditorView.class, null, name);
    }

    /**
     * Get the source file if there is one.
     *
     * @return A File or null
     */
    public abstract File getSourceFile();

    /**
     * Gets the string.
     *
     * @param key String
     *
     * @return String
     */
    protected static String getString(String key)
    {
        return Resources.getString(EditorView.class, null, key);
    }

    /**
     * Get the current contents as text if it's a text view
     *
     * @return the text contents
     */
    public abstract String getText();

    /**
     * Get an undo action
     *
     * @return an Action or null if not implemented for this type
     */
    public abstract AbstractAction getUndoAction();

    /**
     * Get the dirty state for saving or otherwise
     *
     * @return true if the view is dirty
     */
    public abstract boolean isDirty();

    /**
     * Loads the view given. This may be from a file etc. Sets appropriate
     * fields
     *
     * @throws IOException
     */
    public abstract void load()
        throws IOException;

    /**
     * Loads the view given. This may be from a file etc. Sets appropriate
     * fields
     *
     * @param in       the stream to read from
     * @param encoding the character encoding of the stream
     *
     * @throws IOException
     */
    public abstract void load(InputStream in, String encoding)
        throws IOException;

    /**
     * Load text from the given reader.
     *
     * @param reader the reader to read from
     *
     * @throws IOException
     */
    public abstract void load(Reader reader)
        throws IOException;

    /**
     * Makes a new blank view. Returns true if this was succesfully done
     *
     * @return boolean
     */
    public boolean makeNew()
    {
        // The default succeeds and leaves the content unchanged. Subclasses override it to load a
        // template.
        return true;
    }

    /**
     * Removes a property change listener.
     *
     * @param listener the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        super.removePropertyChangeListener(listener);
        support_.removePropertyChangeListener(listener);
    }

    /**
     * Save the file
     *
     * @throws IOException
     */
    public abstract void save()
        throws IOException;

    /**
     * Select a specific line
     *
     * @param line the line number to select
     */
    public abstract void selectLine(int line);

    /**
     * Set the source file
     *
     * @param f the source file
     */
    public abstract void setSourceFile(File f);

    /**
     * Set the current contents as text if it's a text view
     *
     * @param text the new text contents
     */
    public abstract void setText(String text);
}
