/*
 * Pool entry for the empty string; every instance shares one static value, and getValue hands out
 * clones of it.
 */
package com.nokia.wap.sdk.script;

class WSConstantES extends WSConstantString {

    private static WSStringVal string = WSVal.EMPTY_STRING;

    public WSConstantES() {
        super();
    }

    WSVal getValue() {
        return (WSStringVal) string.clone();
    }

    public String toString() {
        return string.toString();
    }
}
