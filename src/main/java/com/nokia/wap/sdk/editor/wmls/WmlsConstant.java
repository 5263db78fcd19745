/*
 * Builds, once, a shared table of WMLScript highlighting tokens: two pseudo-entries for strings
 * and comments, then every operator, literal, keyword and punctuation word from the arrays below.
 * Each Token is stored twice, once in a Hashtable keyed by its text for the scanner's word lookups
 * and once in a Vector whose index equals the token's scan value. WmlsContext walks the Vector by
 * number to build styles, and WmlsDocument.Scanner fetches entries 0 and 1 directly.
 */
package com.nokia.wap.sdk.editor.wmls;

import com.nokia.wap.sdk.editor.Token;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton object with list of constants for WMLScript
 */
public class WmlsConstant
{
    /**
     * Created lazily by getInstance and reused by every caller afterwards.
     */
    private static WmlsConstant instance = null;
    private final Hashtable constants;
    private final Vector constantVector;

    private static final String[] operators = {",", "=", "||", "&&", "|", "^",
        "&", "!=", "==", ">=", ">", "<=", "<", "+", "-", "/", "*", "!" };

    private static final String[] expressions = {"true", "false", "illegal" };

    private static final String[] statements = {"access", "agent", "break", "continue", "div", "domain",
        "else", "equiv", "extern", "for", "function", "header", "http", "if", "isvalid", "meta", "name",
        "path", "public", "return", "typeof", "use", "user", "var", "while", "url", "delete", "in",
        "lib", "new", "null", "this", "void", "with", "case", "catch", "class", "const", "debugger",
        "default", "do", "enum", "export", "extends", "finally", "import", "private", "sizeof", "struct",
        "super", "switch", "throw", "try", "Dialogs", "String", "WMLBrowser", "Lang", "Float", "URL" };

    static final String punctuations[] = { ";", ".", "{", "}", "(", ")", "[", "]" };

    private WmlsConstant()
    {
        // Incremented after each put, so a token's scan value equals its index in constantVector;
        // e.g. the operators take 2 to 19, "true" gets 20 and the punctuation ends at 89.
        int scanVal = 0;

        // Sized for the two pseudo-entries plus all four word lists.
        constants = new Hashtable(2 + operators.length + expressions.length + statements.length + punctuations.length);
        constantVector = new Vector(2 + operators.length + expressions.length + statements.length + punctuations.length);

        Token t;
        // Scan value 0 marks string literals and 1 marks comments; the scanner and WmlsContext
        // both rely on these two indices.
        constants.put("\"string\"", t = new Token("\"string\"", "\"string\"", scanVal));
        constantVector.addElement(t);
        scanVal ++;

        constants.put("//comment", t = new Token("//comment", "comment", scanVal));
        constantVector.addElement(t);
        scanVal ++;

        for (int i = 0; i < operators.length; i ++)
        {
            constants.put(operators[i], t = new Token(operators[i], "operators", scanVal));
            constantVector.addElement(t);
            scanVal ++;
        }

        for (int i = 0; i < expressions.length; i ++)
        {
            constants.put(expressions[i], t = new Token(expressions[i], "expressions", scanVal));
            constantVector.addElement(t);
            scanVal ++;
        }

        for (int i = 0; i < statements.length; i ++)
        {
            constants.put(statements[i], t = new Token(statements[i], "statements", scanVal));
            constantVector.addElement(t);
            scanVal ++;
        }

        for (int i = 0; i < punctuations.length; i ++)
        {
            constants.put(punctuations[i], t = new Token(punctuations[i], "punctuations", scanVal));
            constantVector.addElement(t);
            scanVal ++;
        }
    }

    public static WmlsConstant getInstance()
    {
        if (instance == null)
            instance = new WmlsConstant();

        return instance;
    }

    public Token getToken(int scanVal)
    {
        // The index is a scan value; a value outside 0 to size-1 makes Vector.get throw
        // ArrayIndexOutOfBoundsException.
        return (Token) constantVector.get(scanVal);
    }

    public Token getToken(String item)
    {
        // Returns null for text not in the table, which the scanner treats as "not a keyword".
        return (Token) constants.get(item);
    }

    public int getTokenCount()
    {
        return constants.size();
    }
}
