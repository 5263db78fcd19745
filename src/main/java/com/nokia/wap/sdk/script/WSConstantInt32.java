/*
 * Pool entry that reads a signed 32-bit integer once at construction and keeps it as a WSIntVal;
 * getValue hands out clones.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSConstantInt32 extends WSConstantValue {

    private WSIntVal value;

    WSConstantInt32(WMLByteCodeStream in) throws IOException {
        super();
        int x = in.readInt32();
        value = new WSIntVal(x);
    }

    WSVal getValue() {
        return (WSIntVal) value.clone();
    }
}
