/*
 * Base of all constant pool entries. load reads a one-byte tag and dispatches to the subclass that
 * parses the bytes that follow, and getValue yields the runtime WSVal.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

abstract class WSConstantValue {

    static final int CONST_INT_8 = 0;

    static final int CONST_INT_16 = 1;

    static final int CONST_INT_32 = 2;

    static final int CONST_FLOAT_32 = 3;

    static final int CONST_UTF8 = 4;

    static final int CONST_ES = 5;

    static final int CONST_EXTERNAL_STRING = 6;
    
    /**
     * Single shared entry returned for every CONST_ES tag; no further bytes are read for it.
     */
    static final WSConstantES EMPTY_STRING = new WSConstantES();

    static WSConstantValue load(WMLByteCodeStream in) throws WSByteCodeException, IOException {
        
        switch (in.readUInt8()) {
        case CONST_INT_8:
            return new WSConstantInt8(in);
        case CONST_INT_16:
            return new WSConstantInt16(in);
        case CONST_INT_32:
            return new WSConstantInt32(in);
        case CONST_FLOAT_32:
            return new WSConstantFloat(in);
        case CONST_UTF8:
            return new WSConstantUtf8(in);
        case CONST_ES:
            return EMPTY_STRING;
        // The decoder depends on the static charset set by the WSConstantPool constructor before
        // it loads constants: 1000 gives UCS-2, 106 and 3 give UTF-8, 4 gives Latin1, and any
        // other id fails.
        case CONST_EXTERNAL_STRING:
            if (WSConstantPool.getCharacterSet() == 1000  )
                return new WSConstantUcs2(in);
            if (WSConstantPool.getCharacterSet() == 106)
                return new WSConstantUtf8(in);
            if (WSConstantPool.getCharacterSet() == 4)
                return new WSConstantLatin1(in);
            if (WSConstantPool.getCharacterSet() == 3)
                return new WSConstantUtf8(in);
            throw new WSByteCodeException(WSByteCodeException.CHAR_ENCODING);
        default:
            // An unknown tag aborts loading of the whole pool.
            throw new WSByteCodeException(WSByteCodeException.TAG);
        }
    }

    abstract WSVal getValue();
}
