package com.nokia.wap.sdk.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that starts new lines indented by a number of spaces.
 */
class IndentWriter extends FilterWriter
{
    private static final String lineSeparator = System.getProperty("line.separator");
    private int indentLevel;

    IndentWriter(Writer out, int indentLevel)
    {
        super(out);
        this.indentLevel = indentLevel;
    }

    void newLine() throws IOException
    {
        write(lineSeparator);
    }

    /**
     * Ends the line and starts the next one at the indent level.
     */
    void indent() throws IOException
    {
        newLine();
        for (int i = 0; i < indentLevel; i++) write(' ');
    }

    int getIndentLevel()
    {
        return indentLevel;
    }

    void setIndentLevel(int indentLevel)
    {
        this.indentLevel = indentLevel;
    }
}
