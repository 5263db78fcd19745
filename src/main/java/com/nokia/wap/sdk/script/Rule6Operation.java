package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 6".
 *  It contains these operators: *, /, -
 *  Each operand is converted by the following
 *  conversion rules:
 *
 *  1. If either operand is Float, both operands are
 *     converted to Float. If either operand does not
 *     have a legal Float format, the result is
 *     invalid. Otherwise, operator specific result
 *     of combining the operands with Float type is
 *     done.
 *  2. Otherwise, both operands are converted to Int.
 *     If both operands have a legal Integer format,
 *     the operator specific result of combining the
 *     operands with Int type is done. Otherwise both
 *     operands will be converted to Float. If either
 *     operand does not have a legal Float format the
 *     result is invalid. Otherwise, operator specific
 *     result of combining the operands with Float type
 *     is done.
 */
class Rule6Operation extends BinaryOperation {
    /**
     *  Constructor for Rule6Operation. The arguments need
     *  to be supplied with "convert" method.
     */
    Rule6Operation() {
    }

    /**
     *  Constructor for Rule6Operation.
     *  @param lv Left argument
     *  @param rv Right argument
     */
    Rule6Operation(WSVal lv, WSVal rv) {
        convert(lv, rv);
    }

    /**
     *  Gets operands' divided result.
     *  @return 'lv'divided'rv' result.
     */
    WSVal Div() {
        // The quotient is always forced to Float, even for two Int operands. For example, 7 and 2
        // give a Float, never an Int.
        return LOp.Div(ROp).toFloatVal();
    }

    /**
     *  Gets operands' multipied result.
     *  @return 'lv'multiplied'rv' result.
     */
    WSVal Mul() {
        return LOp.Mul(ROp);
    }

    /**
     *  Gets operands' subtraction result.
     *  @return 'lv'-'rv' result.
     */
    WSVal Sub() {
        return LOp.Sub(ROp);
    }

    /**
     *  Converts untyped operands into a WML type.
     *  @param lv Left untyped operand
     *  @param rv Right untyped operand
     */
    void convert(WSVal lv, WSVal rv) {
        // A Float operand on either side skips the Int attempt entirely.
        if (lv.isFloat() || rv.isFloat()) {
            // The right operand is converted first. If it fails, the left is never converted and
            // LOp is marked INVALID.
            ROp = rv.toFloatVal();
            if (!ROp.isInvalid()) {
                LOp = lv.toFloatVal();
                return;
            }
            LOp = WSVal.INVALID;
            return;
        }

        // Both must be valid Ints. If either fails, both are converted again as Floats. For
        // example, Int 3 with the String "2.5" gives Float 3.0 and Float 2.5.
        LOp = lv.toIntVal();
        if (!LOp.isInvalid()) {
            ROp = rv.toIntVal();
            if (!ROp.isInvalid())
                return;
        }

        ROp = rv.toFloatVal();

        if (!ROp.isInvalid()) {
            LOp = lv.toFloatVal();
            return;
        }

        // When neither the Int nor the Float attempt works, LOp is set to INVALID to mark the
        // result invalid. ROp keeps its failed Float conversion.
        LOp = WSVal.INVALID;
        return;
    }
}
