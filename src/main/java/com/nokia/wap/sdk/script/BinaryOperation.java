package com.nokia.wap.sdk.script;

/**
 *  Class for binary mathematical operations.
 */
abstract class BinaryOperation {
    /**
     *  Left operand used in binary operations.
     */
    protected WSVal LOp;

    /**
     *  Right operand used in binary operations.
     */
    protected WSVal ROp;

    /**
     *  Initialises binary operation.
     */
    BinaryOperation() {
        // Both operands start as INVALID, so using an operation before convert works on INVALID
        // values. Subclass convert methods must assign both LOp and ROp.
        LOp = WSVal.INVALID;
        ROp = WSVal.INVALID;
    }

    /**
     *  Gets the left operand of a binary operation.
     *  @return A WSVal that represents the left operand
     *          for binary mathematical operations.
     */
    WSVal getLOperand() {
        return LOp;
    }

    /**
     *  Gets the right operand of a binary operation.
     *  @return A WSVal that represents the right operand
     *          for binary mathematical operations.
     */
    WSVal getROperand() {
        return ROp;
    }

    /**
     *  Converts untyped operands into a WML type.
     *  @param lv untyped left operand
     *  @param rv untyped right operand
     */
    abstract void convert(WSVal lv, WSVal rv);
}
