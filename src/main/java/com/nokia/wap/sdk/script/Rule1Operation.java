package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 1".
 *  It contains these operators: !
 *  The operand must be a valid Bool.
 */
class Rule1Operation extends UnaryOperation {
    /**
     *  Constructor for Rule1Operation. The arguments need
     *  to be supplied with "convert" method.
     */
    Rule1Operation() {
    }

    /**
     *  Constructor for Rule1Operation.
     *  @param uOp The mathematical operation's uOp.
     */
    Rule1Operation(WSVal uOp) {
        // The operand is stored only in its Bool form.
        convert(uOp);
    }

    /**
     *  Gets result of 'Not' operation.
     *  @return Result of 'Not' operation.
     */
    WSVal Not() {
        // The negation works on the converted Bool, so an operand that failed conversion stays in
        // whatever form toBoolVal produced.
        return UOp.Not();
    }

    /**
     *  Gets the operand as boolean value.
     *  @return Operand as boolean value.
     */
    WSVal ToBool() {
        // The operand has already been converted in convert, so it is returned as is.
        return UOp;
    }

    /**
     *  Converts untyped uOp into a WML type.
     *  @param uOp Untyped operand
     */
    void convert(WSVal uOp) {
        UOp = uOp.toBoolVal();
    }

    /**
     *  The result of the operation.
     */
    WSVal getResult() {
        // This is the same value as ToBool().
        return UOp;
    }
}
