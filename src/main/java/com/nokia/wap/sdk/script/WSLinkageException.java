package com.nokia.wap.sdk.script;

/**
 * The <code>WSLinkageException</code> class represents one class of
 * exceptions thrown by the WMLScript Bytecode Interpreter and is
 * referring to exceptions that occur during function
 * linkage.
 * 
 *
 * @see WSException
 * @see WSByteCodeException
 * @see WSLibraryException
 */
public class WSLinkageException extends WSException
{
    static final int LOCAL     = 0;
    static final int URL       = 1;
    static final int LIBRARY   = 2;

    private int _type;
 
    /**
     * @param type the kind of linkage that failed
     */
    WSLinkageException(int type)
    {
        _type = type;
    }
 
    /**
     * Returns a <code>String</code> with the error type and returns
     * it. For <code>WSLinkageExceptions</code> this will be one of:
     * <ul>
     * <li>Linkage Error: File</li>
     * <li>Linkage Error: URL</li>
     * <li>Linkage Error: Library</li>
     * </ul>
     *
     * @return The error type.
     */

    public String toString()
    {
        String stype = "";
        switch (_type)
        {
        case LOCAL:
            stype = "File";
            break;
        case URL:
            stype = "URL";
            break;
        case LIBRARY:
            stype = "Library";
            break;
        default:
            break;
        }
        return "Linkage Error: " + stype + super.toString();
    }
}
