package com.nokia.wap.sdk.editor;

import com.nokia.wap.sdk.util.FilingManager;

import java.io.InputStreamReader;

import javax.swing.JEditorPane;
import javax.swing.filechooser.FileFilter;

/**
 * WML source editor.
 */
class WMLEditorView
    extends TextEditorView
{
    /**
     * Create a WML view
     *
     * @param pane the JEditorPane to use
     */
    WMLEditorView(JEditorPane pane)
    {
        super(pane);
        contentType = "text/vnd.wap.wml";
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
        return filename.endsWith(".wml");
    }

    public FileFilter getFileFilter()
    {
        return FilingManager.WML_FILES;
    }

    public String getFileSuffix()
    {
        return ".wml";
    }

    /**
     * Fills the view from the WML template and marks it dirty. A missing template leaves the view
     * empty.
     */
    public boolean makeNew()
    {
        try
        {
            load(new InputStreamReader(WMLEditorView.class.getResourceAsStream("resources/template.wml"),
                                       "UTF-8"));
        } catch (Exception e)
        {
            WarnMsg.println("Can't show WML template: " + e.getMessage());

            return true;
        }
        dirty = true;

        return true;
    }
}
