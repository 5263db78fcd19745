/*
 * Pool string whose raw bytes are decoded as UTF-8; WSConstantValue.load also picks it for
 * external strings under charset ids 106 and 3.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class WSConstantUtf8 extends WSConstantString {

    WSConstantUtf8(WMLByteCodeStream in) throws WSByteCodeException, IOException,
            UnsupportedEncodingException {
        super(in);
        string = new WSStringVal(new String(bytes, "UTF8"));
    }
}
