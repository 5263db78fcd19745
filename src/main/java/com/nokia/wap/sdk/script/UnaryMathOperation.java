package com.nokia.wap.sdk.script;

/**
 *  Class for mathematical operations.
 */
public class UnaryMathOperation extends Rule5Operation {
    /**
     *  Creates a UnaryMathOperation. The arguments need
     *  to be supplied with "convert" method.
     */
    public UnaryMathOperation() {
    }

    /**
     *  Creates UnaryMathOperation.
     *  @param uOp The mathematical operation's uOp.
     */
    public UnaryMathOperation(WSVal uOp) {
        // The Rule5 conversion applies, so the functions below see an Int, a Float or an invalid
        // operand. Each call delegates to that converted value.
        super(uOp);
    }

    /**
     *  Gets operand's as an integer value.
     *  @return Operand as an integer value.
     */
    public WSVal _int() {
        // This is called _int because int is a Java keyword. The operand's own type decides the
        // result.
        return UOp._int();
    }

    /**
     *  Gets operand's absolute value.
     *  @return Operand's absolute value.
     */
    public WSVal abs() {
        return UOp.abs();
    }

    /**
     *  Gets operand's ceiling value.
     *  @return Operand's ceiling value.
     */
    public WSVal ceil() {
        return UOp.ceil();
    }

    /**
     *  Gets operand's floor value.
     *  @return Operand's floor value.
     */
    public WSVal floor() {
        return UOp.floor();
    }

    /**
     *  Gets operand's round value.
     *  @return Operand's round value.
     */
    public WSVal round() {
        return UOp.round();
    }
}
