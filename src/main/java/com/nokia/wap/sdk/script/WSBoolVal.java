package com.nokia.wap.sdk.script;

/**
 * This class replicates a the boolean type in WMLScript.
 */
public final class WSBoolVal extends WSVal {

    /**
     * value of the bool
     */
    private boolean value;

    /**
     * WSBoolVal constructor
     * param b -> initial value
     */
    public WSBoolVal(boolean b) {
        value = b;
    }

    /**
     * logical negation
     * 
     * @return inverse bool
     */
    public final WSVal Not() {
        // Returns the shared WSVal.TRUE and WSVal.FALSE instances instead of allocating a new
        // value.
        if (value) {
            return WSVal.FALSE;
        }

        return WSVal.TRUE;
    }

     public final Object clone() {
        return new WSBoolVal(value);
     }

    /**
     * obj must not be null, because obj.getClass() is called before anything else. Values of
     * another class are compared by WSVal.equals.
     */
    public final boolean equals(Object obj) {
        if (getClass().equals(obj.getClass())) {
            return value == ((WSBoolVal)obj).value;
        } else return super.equals(obj);
    }

    /**
     * bool value access
     * 
     * @return bool value
     */
    public final boolean getVal() {
        return value;
    }

    /**
     * @see WSVal#isBool()
     */
    public final boolean isBool() {
        return true;
    }

    /**
     * no need to convert, return this.
     */
    public final WSVal toBoolVal() {
        return this;
    }

    /**
     * convert bool to 1.0f or 0.0f.
     */
    public final WSVal toFloatVal() {
        // The cast of the double literal gives exactly 1.0f or 0.0f.
        return new WSFloatVal((float)(value ? 1.0 : 0.0));
    }

    /**
     * convert bool to 1 or 0.
     */
    public final WSVal toIntVal() {
        return new WSIntVal(value ? 1 : 0);
    }

    /**
     * convert bool to "true" or "false"
     */
     public final String toString() {
        // Goes through toStringVal so that both conversions always give the same text.
        return ((WSStringVal)toStringVal()).getString();
    }

    /**
     * convert bool to "true" or "false"
     */
    public final WSVal toStringVal() {
        if (value) {
            return new WSStringVal("true");
        } else {
            return new WSStringVal("false");
        }
    }

    /**
     * return the type of this value.
     */
    public final int typeOf() {
        // Every boolean value reports this same fixed type code.
        return 3;
    }
}
