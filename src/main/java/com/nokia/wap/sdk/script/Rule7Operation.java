package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 7".
 *  It contains these operators: +, ==, !=, <=, >=, <, >
 *  Each operand is converted by the following
 *  conversion rules:
 *
 *  1. If either operand is String, both operands are
 *     converted to String. Otherwise, operator specific
 *     result of combining the operands with String type
 *     is done.
 *  2. If either operand is Float, both operands are
 *     converted to Float. If either operand does not have
 *     a legal Float format, the result is invalid. Otherwise,
 *     operator specific result of combining the operands
 *     with Float type is done.
 *  3. Otherwise, both operands are converted to Int.
 *     If both operands have a legal Integer format,
 *     the operator specific result of combining the
 *     operands with Int type is done. If either operand
 *     does not have a legal Integer format the result is
 *     invalid. Otherwise, operator specific result of
 *     combining the operands with Int type is done.
 */
class Rule7Operation extends BinaryOperation {
    /**
     *  Constructor for Rule7Operation. The arguments need
     *  to be supplied with "convert" method.
     */
    Rule7Operation() {
    }

    /**
     *  Constructor for Rule7Operation.
     *  @param lv Left argument
     *  @param rv Right argument
     */
    Rule7Operation(WSVal lv, WSVal rv) {
        convert(lv, rv);
    }

    /**
     *  Gets operands' summed result.
     *  @return 'lv'+'rv' result.
     */
    WSVal Add() {
        return LOp.Add(ROp);
    }

    /**
     *  Gets boolean value of operands' identical result.
     *  @return 'lv'=='rv' result.
     */
    WSVal Eq() {
        return LOp.Eq(ROp);
    }

    /**
     *  Gets boolean value of operands' greater or equal result.
     *  @return 'lv'>='rv' result.
     */
    WSVal GE() {
        return LOp.GE(ROp);
    }

    /**
     *  Gets boolean value of operands' greater then result.
     *  @return 'lv'>'rv' result.
     */
    WSVal GT() {
        return LOp.GT(ROp);
    }

    /**
     *  Gets boolean value of operands' less or equal result.
     *  @return 'lv'<='rv' result.
     */
    WSVal LE() {
        return LOp.LE(ROp);
    }

    /**
     *  Gets boolean value of operands' less then result.
     *  @return 'lv'<'rv' result.
     */
    WSVal LT() {
        return LOp.LT(ROp);
    }

    /**
     *  Gets boolean value of operands' not identical result.
     *  @return 'lv'!='rv' result.
     */
    WSVal NE() {
        return LOp.NE(ROp);
    }

    /**
     *  Converts untyped operands into a WML type.
     *  @param lv Left untyped operand
     *  @param rv Right untyped operand
     */
    void convert(WSVal lv, WSVal rv) {
        // The String check comes before the Float check, so String wins. For example, Float 2.5
        // with the String "1" gives two Strings, and the operators then compare or join them as
        // text.
        if (lv.isString() || rv.isString()) {
            // As in every branch here, the right operand is converted first. If it fails, lv is
            // never converted and LOp is marked INVALID.
            ROp = rv.toStringVal();
            if (!ROp.isInvalid()) {
                LOp = lv.toStringVal();
                return;
            }
            LOp = WSVal.INVALID;
            return;
        }

        // A Float on either side, with no String involved, makes both operands Float.
        if (lv.isFloat() || rv.isFloat()) {
            ROp = rv.toFloatVal();
            if (!ROp.isInvalid()) {
                LOp = lv.toFloatVal();
                return;
            }
            LOp = WSVal.INVALID;
            return;
        }

        // This is the Int path, and it has no Float fallback, unlike Rule6Operation. If the right
        // side is not a valid Int, LOp is marked INVALID. If only the left side fails, LOp holds
        // whatever toIntVal returned.
        ROp = rv.toIntVal();
        if (!ROp.isInvalid()) {
            LOp = lv.toIntVal();
            return;
        }

        LOp = WSVal.INVALID;
    }
}
