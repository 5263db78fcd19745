package com.nokia.wap.sdk.editor;

/**
 * An immutable description of a token the syntax scanners recognise: its text, the category that
 * picks its style, and its scan value, which is its index in the scanner's token table.
 */
public class Token
{
    /** Style attribute key under which a token's style carries the Token itself. */
    public static final Object TokenAttribute = new Object()
    {
        public String toString()
        {
            return "token";
        }
    };

    private final String representation;
    private final String category;
    private final int scanValue;

    public Token(String representation, String category, int scanValue)
    {
        this.representation = representation;
        this.category = category;
        this.scanValue = scanValue;
    }

    public String getCategory()
    {
        return category;
    }

    public int getScanValue()
    {
        return scanValue;
    }

    public String toString()
    {
        return representation;
    }
}
