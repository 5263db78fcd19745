/*
 * Parses a script's constant pool: a count, a character set id, then count tagged constants, each
 * read by WSConstantValue.load and stored in file order. The chosen character set is kept in a
 * static field that load consults for external strings, so it must be settled before any constant
 * is read.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.util.Vector;

public class WSConstantPool {

    /**
     * Static, so each newly parsed pool overwrites it for all readers, including getCharacterSet
     * in error messages.
     */
    private static int charSet;

    private WSConstantValue[] constants;

    private int count;

    WSConstantPool(WMLByteCodeStream in, String wapCharset) throws WSByteCodeException,
            IOException {
        count = in.readMBInt();
        if (count < 0)
            throw new WSByteCodeException(WSByteCodeException.MBYTE);
        charSet = in.readMBInt();
        if (!checkCharSetInt(charSet))
            throw new WSByteCodeException(WSByteCodeException.CHAR_ENCODING);
        // Id 0 defers to the caller's charset name: null gives 106, the id checkCharSetString uses
        // for UTF-8, and an unknown name fails.
        if (charSet == 0) {
            if (wapCharset == null)
                charSet = 106;
            else {
                charSet = checkCharSetString(wapCharset);
                if (charSet == -1)
                    throw new WSByteCodeException(WSByteCodeException.CHAR_ENCODING);
            }
        }

        Vector loaded = new Vector();
        for (int i = 0; i < count; i++)
            loaded.addElement(WSConstantValue.load(in));
        constants = new WSConstantValue[loaded.size()];
        loaded.copyInto(constants);

    }

    private boolean checkCharSetInt(int enc) {
        return enc == 0 || enc == 1000   || enc == 106 || enc == 4 || enc == 3;
    }

    private int checkCharSetString(String enc) {
        if (enc.equals("ISO-10646-UCS-2"))
            return 1000;
        if (enc.equals("ISO-8859-1"))
            return 4;
        if (enc.equals("UTF-8"))
            return 106;
        if (enc.equals("US-ASCII"))
            return 3;

        return -1;
    }

    static int getCharacterSet() {
        return charSet;
    }

    /**
     * No bounds check; an index outside 0..count-1 raises ArrayIndexOutOfBoundsException.
     */
    WSConstantValue getConstant(int index) {
        return constants[index];
    }
}
