package com.nokia.wap.sdk.script;

/**
 *  Class for maximum and minimum binary mathematical operations.
 */
public class BinaryMathOperation extends Rule6Operation {
    WSVal _lv;
    WSVal _rv;

    /**
     *  Creates a BinaryMathOperation with default arguments.
     *  Arguments need to be supplied with "convert" method.
     */
    public BinaryMathOperation() {
    }

    /**
     *  Creates a BinaryMathOperation with the given arguments.
     *  @param lv Left argument
     *  @param rv Right argument
     */
    public BinaryMathOperation(WSVal lv, WSVal rv) {
        super();
        convert(lv, rv);
    }

    void convert(WSVal lv, WSVal rv) {
        super.convert(lv, rv);
        // Keep the original arguments, because super.convert has replaced LOp and ROp with their
        // Rule 6 converted forms.
        _lv = lv;
        _rv = rv;
    }

    /**
     *  Returns the maximum of arguments given in the constructor.
     *  @return Maximum of arguments.
     */
    public WSVal max() {
        // The comparison uses the converted operands, but the result is a clone of the unconverted
        // argument, so a String "3" is returned as a String. On a tie the left argument wins.
        if (((WSBoolVal)LOp.max(ROp).Eq(LOp)).getVal()) {
            return (WSVal)_lv.clone();
        } else {
            return (WSVal)_rv.clone();
        }
    }

    /**
     *  Returns the minimum of arguments given in the constructor.
     *  @return Minimum of arguments.
     */
    public WSVal min() {
        // This mirrors max(): ties return the left argument.
        if (((WSBoolVal)LOp.min(ROp).Eq(LOp)).getVal()) {
            return (WSVal)_lv.clone();
        } else {
            return (WSVal)_rv.clone();
        }
    }
}
