/*
 * Pool entry for a signed 8-bit integer, sign-extended when widened, so a byte 0xFF becomes -1;
 * getValue returns clones.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSConstantInt8 extends WSConstantValue {

    private WSIntVal value;

    WSConstantInt8(WMLByteCodeStream in) throws IOException {
        super();
        byte x = in.readInt8();
        value = new WSIntVal(x);
    }

    WSVal getValue() {
        return (WSIntVal) value.clone();
    }
}
