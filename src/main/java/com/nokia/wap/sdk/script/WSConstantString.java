/*
 * Base for string pool entries. The stream constructor reads a multibyte length and then that many
 * raw bytes; each subclass decodes those bytes into the string field, which getValue clones.
 */
package com.nokia.wap.sdk.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class WSConstantString extends WSConstantValue {

    protected byte[] bytes;

    protected int size;

    protected WSStringVal string;

    protected WSConstantString() {
        super();
    }

    protected WSConstantString(WMLByteCodeStream in) throws WSByteCodeException, IOException {
        super();
        size = in.readMBInt();
        // A negative length counts as a bad multibyte integer.
        if (size < 0)
            throw new WSByteCodeException(WSByteCodeException.MBYTE);
        bytes = readBytes(in, size);
    }

    private static byte[] readBytes(WMLByteCodeStream in, int length) throws WSByteCodeException,
            IOException {
        // Reads in pieces of at most 4096 bytes, so a large declared length is not allocated up
        // front. For 10000 bytes the reads are 4096, 4096, then a new 1808-byte array. Reusing
        // chunk works because write copies its bytes, and a length of 0 gives an empty array.
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            byte[] part = (n == chunk.length) ? chunk : new byte[n];
            in.readBytes(part);
            out.write(part, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    WSVal getValue() {
        return (WSStringVal) string.clone();
    }

    public String toString() {
        return string.toString();
    }
}
