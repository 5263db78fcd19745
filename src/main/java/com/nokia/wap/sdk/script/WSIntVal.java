/*
 * Wraps an int and implements arithmetic, bitwise and comparison operations for integer operands;
 * mutating operations change this object and return it. Add, Sub and Mul compute in double and
 * return the shared INVALID on int overflow, Incr, Decr, UMinus, abs and IDiv reject the single
 * values that would wrap, and division or remainder by zero give INVALID. Div keeps an int when
 * the quotient is whole and returns a new WSFloatVal otherwise. Operands are cast to WSIntVal, so
 * both must already be integers.
 */
package com.nokia.wap.sdk.script;

/**
 * WSIntVal models WMLScript Integer data type
 * 
 */
public class WSIntVal
    extends WSVal
{
    private int value;

    public WSIntVal(int value)
    {
        this.value = value;
    }

    public WSVal Add(WSVal val_)
    {
        // The sum of two ints is exact in double; MAX_VALUE + 1 gives 2147483648.0, out of range,
        // so INVALID is returned and value is left unchanged.
        double result = ((double) this.value) + ((WSIntVal) val_).value;

        if ((result < Integer.MIN_VALUE) || (result > Integer.MAX_VALUE))
            return INVALID;

        this.value = (int) result;
        return this;
    }

    public WSVal BAnd(WSVal val_)
    {
        this.value &= ((WSIntVal) val_).value;
        return this;
    }

    /**
     * Java uses only the low five bits of the shift count, so a shift by 33 acts as a shift by 1.
     */
    public WSVal BLShift(WSVal val_)
    {
        // no need to check for overflow/underflow
        this.value <<= ((WSIntVal) val_).value;
        return this;
    }

    public WSVal BNot()
    {
        // XOR with all ones flips every bit, the same as ~, so 5 becomes -6.
        this.value ^= 0xFFFFFFFF;
        return this;
    }

    public WSVal BOr(WSVal val_)
    {
        this.value |= ((WSIntVal) val_).value;
        return this;
    }

    public WSVal BRSShift(WSVal val_)
    {
        this.value >>= ((WSIntVal) val_).value;
        return this;
    }

    public WSVal BRSZShift(WSVal val_)
    {
        // Zero-fill shift ignores the sign: -8 >>> 28 gives 15, while -8 >> 28 above would give
        // -1.
        this.value >>>= ((WSIntVal) val_).value;
        return this;
    }

    public WSVal BXOr(WSVal val_)
    {
        this.value ^= ((WSIntVal) val_).value;
        return this;
    }

    public WSVal Decr()
    {
        // Decrementing MIN_VALUE would wrap to MAX_VALUE, so INVALID is returned instead.
        if (this.value <= Integer.MIN_VALUE)
            return INVALID;

        --this.value;
        return this;
    }

    public WSVal Div(WSVal val_)
    {
        try
        {
            // A zero divisor yields infinity or, for 0/0, NaN, both mapped to INVALID.
            double result = ((double) this.value) / ((WSIntVal) val_).value;
            if (Double.isInfinite(result) || Double.isNaN(result))
                return INVALID;

            // 6/3 gives 2.0, so value becomes 2; 7/2 gives 3.5, returned as a new WSFloatVal with
            // this object unchanged; MIN_VALUE/-1 gives 2147483648.0, which the cast clamps to
            // MAX_VALUE, so it also becomes a float.
            if ((int) result == result)
            {
                this.value /= ((WSIntVal) val_).value;
                return this;
            }

            return new WSFloatVal((float) result);
        } catch (ArithmeticException e)
        {
            return INVALID;
        }
    }

    public WSVal Eq(WSVal val_)
    {
        if (this.value == ((WSIntVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal GE(WSVal val_)
    {
        if (this.value >= ((WSIntVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal GT(WSVal val_)
    {
        if (this.value > ((WSIntVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal IDiv(WSVal val_)
    {
        try
        {
            // MIN_VALUE / -1 has no int result and Java would give MIN_VALUE, so it is rejected;
            // other quotients truncate toward zero, e.g. -7 / 2 gives -3.
            if ((this.value == Integer.MIN_VALUE) && (((WSIntVal) val_).value == -1))
                return INVALID;
            this.value /= ((WSIntVal) val_).value;
        } catch (ArithmeticException e)
        {
            return INVALID;
        }
        return this;
    }

    public WSVal Incr()
    {
        if (this.value >= Integer.MAX_VALUE)
            return INVALID;

        ++this.value;
        return this;
    }

    public WSVal LE(WSVal val_)
    {
        if (this.value <= ((WSIntVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal LT(WSVal val_)
    {
        if (this.value < ((WSIntVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal Mul(WSVal val_)
    {
        // Any product beyond the int range stays beyond it after rounding to double, so the check
        // holds; 65536 * 32768 gives 2147483648.0 and INVALID.
        double result = ((double) this.value) * ((WSIntVal) val_).value;

        if ((result > Integer.MAX_VALUE) || (result < Integer.MIN_VALUE))
            return INVALID;

        this.value = (int) result;
        return this;
    }

    public WSVal NE(WSVal val_)
    {
        if (this.value != ((WSIntVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal Rem(WSVal val_)
    {
        try
        {
            // The result takes the dividend's sign, e.g. -7 % 3 gives -1; a zero divisor throws
            // and maps to INVALID.
            this.value %= ((WSIntVal) val_).value;
            return this;
        } catch (ArithmeticException e)
        {
            return INVALID;
        }
    }

    public WSVal Sub(WSVal val_)
    {
        // Example: MIN_VALUE - 1 gives -2147483649.0, below the int range, so INVALID is returned.
        double result = ((double) this.value) - (double) ((WSIntVal) val_).value;
        this.value -= ((WSIntVal) val_).value;

        if ((result < Integer.MIN_VALUE) || (result > Integer.MAX_VALUE))
            return INVALID;

        return this;
    }

    public WSVal UMinus()
    {
        // MIN_VALUE has no positive int counterpart, so negating it returns INVALID.
        if (this.value == Integer.MIN_VALUE)
            return INVALID;
        this.value = (-this.value);
        return this;
    }

    /**
     * An integer is already whole, so _int, ceil, floor and round each return a copy.
     */
    public WSVal _int()
    {
        return (WSIntVal) clone();
    }

    public WSVal abs()
    {
        // Math.abs(MIN_VALUE) returns MIN_VALUE itself, hence INVALID.
        if (this.value == Integer.MIN_VALUE)
            return INVALID;
        return new WSIntVal(Math.abs(this.value));
    }

    public WSVal ceil()
    {
        return (WSIntVal) clone();
    }

    public Object clone()
    {
        return new WSIntVal(this.value);
    }

    public boolean equals(Object o)
    {
        if (getClass().equals(o.getClass()))
            return (this.value == ((WSIntVal) o).value);
        else
            return super.equals(o);
    }

    public WSVal floor()
    {
        return (WSIntVal) clone();
    }
    
    /**
     * This method returns the value from this object.
     * @return the value
     */
    public int getVal()
    {
        return this.value;
    }

    public boolean isInt()
    {
        return true;
    }

    public boolean isNumber()
    {
        return true;
    }

    public WSVal max(WSVal val_)
    {
        if (this.value >= ((WSIntVal) val_).value)
            return (WSIntVal) clone();
        return (WSIntVal) val_.clone();
    }

    public WSVal min(WSVal val_)
    {
        if (this.value <= ((WSIntVal) val_).value)
            return (WSIntVal) clone();
        return (WSIntVal) val_.clone();
    }

    public WSVal round()
    {
        return (WSIntVal) clone();
    }

    public WSVal toBoolVal()
    {
        if (this.value != 0)
            return TRUE;
        return FALSE;
    }

    public WSVal toFloatVal()
    {
        // Ints above 2^24 in magnitude may lose precision: 16777217 becomes 16777216.0f.
        return new WSFloatVal((float) this.value);
    }

    public WSVal toIntVal()
    {
        return this;
    }

    public String toString()
    {
        return ((WSStringVal) toStringVal()).getString();
    }

    public WSVal toStringVal()
    {
        return new WSStringVal(Integer.toString(this.value).toLowerCase());
    }

    public int typeOf()
    {
        return 0;
    }
}
