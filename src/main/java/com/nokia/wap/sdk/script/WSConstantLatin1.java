/*
 * Pool string whose raw bytes, read by WSConstantString, are decoded as Latin1, so each byte
 * becomes exactly one character.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class WSConstantLatin1 extends WSConstantString {

    WSConstantLatin1(WMLByteCodeStream in) throws WSByteCodeException, IOException,
            UnsupportedEncodingException {
        super(in);
        string = new WSStringVal(new String(bytes, "Latin1"));
    }
}
