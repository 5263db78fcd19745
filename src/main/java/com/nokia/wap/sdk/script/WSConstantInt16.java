/*
 * Pool entry that reads a signed 16-bit integer once at construction and widens it into a
 * WSIntVal; getValue hands out clones.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSConstantInt16 extends WSConstantValue {

    private WSIntVal value;

    WSConstantInt16(WMLByteCodeStream in) throws IOException {
        super();
        short x = in.readInt16();
        value = new WSIntVal(x);
    }

    WSVal getValue() {
        return (WSIntVal) value.clone();
    }
}
