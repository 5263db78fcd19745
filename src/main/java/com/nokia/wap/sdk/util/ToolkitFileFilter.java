package com.nokia.wap.sdk.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and files ending in one of the given suffixes
 * (case is ignored), for example ".wml".
 */
public class ToolkitFileFilter extends FileFilter
{
    private final String[] suffixes;
    private final String description;

    public ToolkitFileFilter(String suffix, String description)
    {
        this(new String[] { suffix }, description);
    }

    public ToolkitFileFilter(String[] suffixes, String description)
    {
        this.suffixes = suffixes;
        this.description = description;
    }

    public boolean accept(File f)
    {
        if (f.isDirectory()) return true;
        String name = f.getName().toLowerCase();
        for (int i = 0; i < suffixes.length; i++)
        {
            if (name.endsWith(suffixes[i].toLowerCase())) return true;
        }
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
