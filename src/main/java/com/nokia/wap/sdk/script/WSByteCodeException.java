/*
 * Signals a malformed or unusable bytecode stream. The constructor records one of the kind codes
 * below, and toString turns that code into a fixed message, prefixed with "Bytecode Error: " and
 * followed by the base WSException text.
 */
package com.nokia.wap.sdk.script;

/**
 * There was a problem with the format of the bytecode.
 *  1) Tag mismatch 2) Bad multibyte integer (file format error) 3) Unable to decode accuratly
 *     (file format error) 4) Bad instruction (corrupt file format maybe)
 */
public class WSByteCodeException extends WSException {
    static final int TAG = 0;

    static final int MBYTE = 1;

    static final int FNAME = 2;

    static final int FINDEX = 3;

    static final int ENCODE = 4;

    static final int INSTR = 5;

    static final int INTERRUPT = 6;

    static final int CHAR_ENCODING = 7;

    static final int VERIFICATION = 8;

    /**
     * Holds one of the kind constants; only toString reads it.
     */
    private int _type;

    WSByteCodeException(int type) {
        _type = type;
    }

    public String toString() {
        String message = "";
        // INTERRUPT and any unlisted code fall to the default branch and give an empty message, so
        // only the prefix and the base text remain.
        switch (_type) {
        case TAG:
            message = "Bad tag";
            break;
        case MBYTE:
            message = "Multibyte integer too long";
            break;
        case FNAME:
            message = "Function not extern";
            break;
        case FINDEX:
            message = "Function index out of range";
            break;
        case ENCODE:
            message = "Character decoding error";
            break;
        case INSTR:
            message = "Bad instruction";
            break;
        case CHAR_ENCODING:
            // Reads the pool's static charset when toString runs, not when the exception was
            // built, so it prints whatever numeric id is current then.
            message = "Character encoding \"" + WSConstantPool.getCharacterSet()
                    + "\" is not supported.";
            break;
        case VERIFICATION:
            message = "Pre-execution integrity checking violation. ";
            break;
        default:
            message = "";
            break;
        }
        // super.toString() is WSException's, which gives its message plus any wrapped Java
        // exception.
        return "Bytecode Error: " + message + super.toString();
    }

}
