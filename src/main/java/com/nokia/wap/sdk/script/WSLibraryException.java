package com.nokia.wap.sdk.script;

/**
 * The <code>WSLibraryException</code> class represents one class of
 * exceptions thrown by the WMLScript Bytecode Interpreter and is
 * referring to exceptions that occur while an interpreter is working
 * with a library function.
 *
 * In addition to the actual errors that may be thrown, one should
 * consider this to be a "super-category" containing the categories
 * WLangErr, WFloatErr, WURLErr, WStringErr, WBrowserErr and
 * WDialogErr.
 * 
 *
 * @see WSException
 * @see WSByteCodeException
 * @see WSLinkageException
 */
public class WSLibraryException extends WSException
{
    static final int LANG      = 0;
    static final int FLOAT     = 1;
    static final int STRING    = 2;
    static final int URL       = 3;
    static final int BROWSER   = 4;
    static final int DIALOG    = 5;

    private int _type;

    WSLibraryException(int type)
    {
        _type = type;
    }
 
    /**
     * Returns a <code>String</code> with the error type and returns
     * it. For <code>WSLibraryExceptions</code> this will be one of:
     * <ul>
     * <li>Library Error: Lang</li>
     * <li>Library Error: Float</li>
     * <li>Library Error: String</li>
     * <li>Library Error: URL</li>
     * <li>Library Error: Browser</li>
     * <li>Library Error: Dialog</li>
     * </ul>
     *
     * @return The error type.
     */
    public String toString()
    {
        String stype = "";
        switch (_type)
        {
        case LANG:
            stype = "Lang";
            break;
        case FLOAT:
            stype = "Float";
            break;
        case STRING:
            stype = "String";
            break;
        case URL:
            stype = "URL";
            break;
        case BROWSER:
            stype = "Browser";
            break;
        case DIALOG:
            stype = "Dialog";
            break;
        default:
            break;
        }
 
        return "Library Error: " + stype + super.toString();
    }
}
