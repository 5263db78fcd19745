/*
 * Pool entry holding a 32-bit IEEE 754 float read once at construction; getValue returns a fresh
 * clone on each call.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSConstantFloat extends WSConstantValue {

    private WSFloatVal value;

    WSConstantFloat(WMLByteCodeStream in) throws IOException {
        super();
        float x = in.readIEEE754();
        value = new WSFloatVal(x);
    }

    WSVal getValue() {
        return (WSFloatVal) value.clone();
    }
}
