package com.nokia.wap.sdk.script;

/**
 *  Class that serves as a base class
 *  for all unary operations.
 */
abstract class UnaryOperation {
    protected WSVal UOp;

    /**
     *  Initialises unary operation. The argument needs
     *  to be supplied with "convert" method.
     */
    UnaryOperation() {
        // The operand stays INVALID until convert assigns it.
        UOp = WSVal.INVALID;
    }

    /**
     *  Gets the operand.
     *  @return Operand.
     */
    WSVal getOperand() {
        return UOp;
    }

    /**
     *  Converts untyped uOp into a WML type.
     *  @param uOp Untyped operand.
     */
    abstract void convert(WSVal uOp);
}
