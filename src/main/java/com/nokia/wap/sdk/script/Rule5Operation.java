package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 5".
 *  It contains these operators: ++, --, -(sign)
 *  The operand is converted into an Int type, or
 *  into a Float type if it is not a valid Int.
 */
class Rule5Operation extends UnaryOperation {
    /**
     *  Constructor for Rule5Operation. The argument needs
     *  to be supplied with "convert" method.
     */
    Rule5Operation() {
    }

    /**
     *  Constructor for Rule5Operation.
     *  @param uOp The mathematical operation's uOp.
     */
    Rule5Operation(WSVal uOp) {
        convert(uOp);
    }

    /**
     *  Gets untyped operand's decremented result.
     *  @return 'uOp--' operation's result.
     */
    WSVal Decr() {
        return UOp.Decr();
    }

    /**
     *  Gets untyped operand's incremented result.
     *  @return '++uOp' operation's result.
     */
    WSVal Incr() {
        return UOp.Incr();
    }

    /**
     *  Gets untyped operand's unary 'minus' result.
     *  @return '-uOp' operation's result.
     */
    WSVal UMinus() {
        return UOp.UMinus();
    }

    /**
     *  Converts untyped uOp into an Int type,
     *  or if invalid as Float.
     *  @param uOp Untyped operand
     */
    void convert(WSVal uOp) {
        // Int is tried before Float so that integral values stay Int. For example, "3" becomes Int
        // 3, while "2.5" fails as Int and becomes Float 2.5. Reversing the order would turn every
        // integer into a Float.
        UOp = uOp.toIntVal();
        if (UOp.isInvalid()) {
            UOp = uOp.toFloatVal();
        }
    }
}
