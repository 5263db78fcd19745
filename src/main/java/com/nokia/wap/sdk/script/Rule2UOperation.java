package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 2".
 *  It contains these operators: ~
 *  The operand type must be Int type or will be converted
 *  into an Int type.
 */
class Rule2UOperation extends UnaryOperation {
    /**
     *  Constructor for Rule2UOperation. The argument needs
     *  to be supplied with "convert" method.
     */
    Rule2UOperation() {
    }

    /**
     *  Constructor for Rule2UOperation.
     *  @param uOp The mathematical operation's uOp.
     */
    Rule2UOperation(WSVal uOp) {
        convert(uOp);
    }

    /**
     *  Gets result of bitwise 'Not' operation.
     *  @return Result of bitwise 'Not' operation.
     */
    WSVal BNot() {
        // The operand has already been converted to Int.
        return UOp.BNot();
    }

    /**
     *  Converts untyped uOp into an Int type.
     *  @param uOp Untyped operand
     */
    void convert(WSVal uOp) {
        // There is no Float fallback here, unlike Rule5Operation, so a non-Int operand keeps
        // whatever toIntVal produced.
        UOp = uOp.toIntVal();
    }
}
