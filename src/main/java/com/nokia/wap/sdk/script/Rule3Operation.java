package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 3".
 *  The operand is converted into a Float type.
 */
class Rule3Operation extends UnaryOperation {
    /**
     *  Constructor for Rule3Operation. The argument needs
     *  to be supplied with "convert" method.
     */
    Rule3Operation() {
    }

    /**
     *  Constructor for Rule3Operation.
     *  @param uOp The mathematical operation's uOp.
     */
    Rule3Operation(WSVal uOp) {
        convert(uOp);
    }

    /**
     *  Converts untyped uOp into a Float.
     *  @param uOp Untyped operand
     */
    void convert(WSVal uOp) {
        // This is the only conversion, with no Int attempt first.
        UOp = uOp.toFloatVal();
    }
}
