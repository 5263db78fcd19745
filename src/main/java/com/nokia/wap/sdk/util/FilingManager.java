package com.nokia.wap.sdk.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Shared file chooser handling: the file filters of the toolkit's file types, the directory the
 * choosers open in, and saving a Saveable.
 */
public class FilingManager implements MessageWriters
{
    public static final ToolkitFileFilter WML_FILES = new ToolkitFileFilter(".wml", "WML Files (*.wml)");
    public static final ToolkitFileFilter WML_HEXBINARY = new ToolkitFileFilter(".wmlh", "WML Hex Binary (*.wmlh)");
    public static final ToolkitFileFilter WMLS_SOURCE = new ToolkitFileFilter(".wmls", "WMLScript Files (*.wmls)");
    public static final ToolkitFileFilter WAP_FILES = new ToolkitFileFilter(new String[] { ".wml", ".wmls", ".wbmp", ".gif", ".jpg", ".jpeg" }, "WAP Files (*.wml, *.wmls, *.wbmp, *.gif, *.jpg)");
    public static final ToolkitFileFilter SI_SOURCE_FILTER = new ToolkitFileFilter(".si", "Service Indication (*.si)");
    public static final ToolkitFileFilter SI_BINARY_FILTER = new ToolkitFileFilter(".sic", "Service Indication Binary (*.sic)");
    public static final ToolkitFileFilter SL_SOURCE_FILTER = new ToolkitFileFilter(".sl", "Service Loading (*.sl)");
    public static final ToolkitFileFilter SL_BINARY_FILTER = new ToolkitFileFilter(".slc", "Service Loading Binary (*.slc)");

    private static File currentDirectory = new File(System.getProperty("user.dir"));

    public static File getCurrentDirectory()
    {
        return currentDirectory;
    }

    public static void setCurrentDirectory(File dir)
    {
        if (dir != null) currentDirectory = dir;
    }

    /**
     * Shows an Open chooser with the WAP file filters; null on cancel.
     */
    public static File doOpenFile(Component parent)
    {
        JFileChooser fc = new JFileChooser(currentDirectory);
        fc.addChoosableFileFilter(WML_FILES);
        fc.addChoosableFileFilter(WMLS_SOURCE);
        fc.addChoosableFileFilter(WAP_FILES);
        int rc = fc.showOpenDialog(parent);
        setCurrentDirectory(fc.getCurrentDirectory());
        return rc == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    /**
     * Saves s to its source file, asking for one first when it has none. The suffix is added to
     * a chosen name that lacks it.
     * @return true when saved, false on cancel or when writing fails (reported as an error).
     */
    public static boolean doSaveFile(Saveable s)
    {
        if (s.getSourceFile() == null)
        {
            JFileChooser fc = new JFileChooser(currentDirectory);
            FileFilter filter = s.getFileFilter();
            if (filter != null) fc.setFileFilter(filter);
            if (fc.showSaveDialog(s instanceof Component ? (Component)s : null) != JFileChooser.APPROVE_OPTION)
            {
                return false;
            }
            setCurrentDirectory(fc.getCurrentDirectory());
            File f = fc.getSelectedFile();
            String suffix = s.getFileSuffix();
            if (suffix != null && !f.getName().toLowerCase().endsWith(suffix.toLowerCase()))
            {
                f = new File(f.getPath() + suffix);
            }
            s.setSourceFile(f);
        }
        try
        {
            s.save();
            return true;
        } catch (IOException e)
        {
            ErrorMsg.println("Cannot save " + s.getSourceFile() + ": " + e.getMessage());
            return false;
        }
    }
}
