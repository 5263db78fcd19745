package com.nokia.wap.sdk.script;

/**
 *  Class for the operation group "rule 2".
 *  It contains these operators: div, %, &, |, ^, <<, >>, >>>
 *  Both operands are converted to Int. If either operand
 *  does not have a legal Integer format, the result is
 *  invalid. Otherwise, operator specific result of
 *  combining the operands with Int type is done.
 */
class Rule2BOperation extends BinaryOperation {
    /**
     *  Constructor for Rule2BOperation. The arguments need
     *  to be supplied with "convert" method.
     */
    Rule2BOperation() {
    }

    /**
     *  Gets operands' integer division result.
     *  @return 'lv' div 'rv' result.
     */
    WSVal IDiv() {
        return LOp.IDiv(ROp);
    }

    /**
     *  Gets operands' remainder result.
     *  @return 'lv'%'rv' result.
     */
    WSVal Rem() {
        return LOp.Rem(ROp);
    }

    /**
     *  Gets result of bitwise 'And' operation.
     *  @return 'lv'&'rv' result.
     */
    WSVal BAnd() {
        return LOp.BAnd(ROp);
    }

    /**
     *  Gets result of bitwise 'Or' operation.
     *  @return 'lv'|'rv' result.
     */
    WSVal BOr() {
        return LOp.BOr(ROp);
    }

    /**
     *  Gets result of bitwise 'Xor' operation.
     *  @return 'lv'^'rv' result.
     */
    WSVal BXOr() {
        return LOp.BXOr(ROp);
    }

    /**
     *  Gets result of left shift.
     *  @return 'lv'<<'rv' result.
     */
    WSVal BLShift() {
        return LOp.BLShift(ROp);
    }

    /**
     *  Gets result of signed right shift.
     *  @return 'lv'>>'rv' result.
     */
    WSVal BRSShift() {
        return LOp.BRSShift(ROp);
    }

    /**
     *  Gets result of unsigned right shift.
     *  @return 'lv'>>>'rv' result.
     */
    WSVal BRSZShift() {
        return LOp.BRSZShift(ROp);
    }

    /**
     *  Converts untyped operands into Int type.
     *  @param lv Left untyped operand
     *  @param rv Right untyped operand
     */
    void convert(WSVal lv, WSVal rv) {
        ROp = rv.toIntVal();
        if (!ROp.isInvalid()) {
            LOp = lv.toIntVal();
            return;
        }
        LOp = WSVal.INVALID;
    }
}
