package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 4".
 *  The operand is converted into a String type.
 */
class Rule4Operation extends UnaryOperation {
    /**
     *  Constructor for Rule4Operation. The argument needs
     *  to be supplied with "convert" method.
     */
    Rule4Operation() {
    }

    /**
     *  Constructor for Rule4Operation.
     *  @param uOp The mathematical operation's uOp.
     */
    Rule4Operation(WSVal uOp) {
        convert(uOp);
    }

    /**
     *  Converts untyped uOp into String type.
     *  @param uOp Untyped operand
     */
    void convert(WSVal uOp) {
        // This is the only conversion; nothing else is tried.
        UOp = uOp.toStringVal();
    }
}
