/*
 * Decodes an external string as UCS-2. The byte count must be even, and each big-endian pair
 * becomes one char; for example, bytes 0x00 0x41 give 'A'.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSConstantUcs2 extends WSConstantString {

    WSConstantUcs2(WMLByteCodeStream in) throws WSByteCodeException, IOException {
        super(in);

        if (size % 2 != 0)
            throw new WSByteCodeException(WSByteCodeException.ENCODE);

        char[] src = new char[size / 2];

        // big-endian pairs; mask to avoid sign extension of the bytes
        for (int i = 0; i < size; i += 2) {
            src[i / 2] = (char) ((bytes[i] & 0xFF) << 8 | (bytes[i + 1] & 0xFF));
        }

        string = new WSStringVal(new String(src));
    }
}
