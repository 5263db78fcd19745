package com.nokia.wap.sdk.editor;

import com.nokia.wap.sdk.editor.wbmp.WBMPEditorKit;
import com.nokia.wap.sdk.util.Saveable;
import com.nokia.wap.sdk.util.ToolkitFileFilter;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * WBMP image editor: the tool bar, canvas and zoom row of a WBMPEditorKit, whose model holds the
 * image and its file.
 */
class WBMPEditorView
    extends EditorView
{
    private static final FileFilter WBMP_FILES =
        new ToolkitFileFilter(".wbmp", getString("editor.wbmp.filter"));

    /** The kit that owns the image model and builds the panels */
    final WBMPEditorKit kit = new WBMPEditorKit();

    WBMPEditorView()
    {
        remove(textScroller);
        add(kit.getWorkPanel(), BorderLayout.CENTER);
        add(kit.getControlsPanel(), BorderLayout.NORTH);
        add(kit.getCoordinatesPanel(), BorderLayout.SOUTH);
        contentType = "image/vnd.wap.wbmp";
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
        return filename.endsWith(".wbmp") || filename.endsWith(".gif") ||
            filename.endsWith(".jpg") || filename.endsWith(".jpeg");
    }

    protected void addControlPanel(JPanel panel)
    {
        add(panel, BorderLayout.NORTH);
    }

    public void doClose()
    {
        kit.doClose();
        super.doClose();
    }

    public AbstractAction getCopyAction()
    {
        return kit.getCopyAction();
    }

    public AbstractAction getCutAction()
    {
        return kit.getCutAction();
    }

    public FileFilter getFileFilter()
    {
        return WBMP_FILES;
    }

    public String getFileSuffix()
    {
        return ".wbmp";
    }

    public AbstractAction getPasteAction()
    {
        return kit.getPasteAction();
    }

    public AbstractAction getRedoAction()
    {
        return kit.getRedoAction();
    }

    public File getSourceFile()
    {
        return kit.getModel().getSourceFile();
    }

    /**
     * An image has no text.
     */
    public String getText()
    {
        return null;
    }

    public AbstractAction getUndoAction()
    {
        return kit.getUndoAction();
    }

    public boolean isDirty()
    {
        return kit.getModel().isDirty();
    }

    /**
     * Loads the source file: a WBMP, or a GIF or JPEG reduced to black and white.
     */
    public void load()
        throws IOException
    {
        kit.getModel().load();
    }

    /**
     * Loads WBMP data; the encoding is not used.
     */
    public void load(InputStream in, String encoding)
        throws IOException
    {
        kit.getModel().load(in);
    }

    public void load(Reader reader)
        throws IOException
    {
        throw new IOException("An image cannot be read as text.");
    }

    /**
     * Asks for the size of the new image.
     */
    public boolean makeNew()
    {
        return kit.makeNew();
    }

    public void save()
        throws IOException
    {
        kit.getModel().save();
    }

    public void selectLine(int line)
    {
    }

    public void setSourceFile(File f)
    {
        File old = kit.getModel().getSourceFile();
        kit.getModel().setSourceFile(f);
        support_.firePropertyChange(Saveable.SOURCE_FILE_CHANGE, old, f);
    }

    public void setText(String text)
    {
    }
}
