/*
 * Wraps a float and implements the numeric operations for float operands. Add, Sub, Mul, Div,
 * Incr, Decr and UMinus overwrite this object's value and return the same object, or the shared
 * INVALID when the result is infinite (Div also on NaN). Binary operations cast their argument to
 * WSFloatVal, so the other operand must already be a float value or a ClassCastException follows.
 * Comparisons return the shared TRUE or FALSE constants, ceil, floor, round and _int build new
 * WSIntVal objects, and abs, max, min and clone build new WSFloatVal copies.
 */
package com.nokia.wap.sdk.script;

/**
 * WSFloatVal models WMLScript Float data type. Since float type is optional, it 
 * may not be supported by some applications.
 * 
 */
public class WSFloatVal
    extends WSVal
{
    /**
     * Overwritten in place by the arithmetic methods, so a caller that needs the old value must
     * clone first.
     */
    private float value;
    /**
     * The smallest positive nonzero value of type float. Its value is 1.401298464324817E-45
     */
    public static final float MIN_VALUE = Float.intBitsToFloat(1);
    /**
     * The largest positive finite value of type float. Its value is 3.4028234663852886E38
     */
    public static final float MAX_VALUE = 3.4028235E+38F;

    public WSFloatVal(float value)
    {
        this.value = value;
    }

    public WSVal Add(WSVal val_)
    {
        // Example: 3.0E38 plus 3.0E38 overflows to infinity, so INVALID is returned, while this
        // object keeps the infinite sum.
        this.value += ((WSFloatVal) val_).value;

        if (Float.isInfinite(this.value))
            return INVALID;

        return this;

    }

    public WSVal Decr()
    {
        this.value -= 1F;

        if (Float.isInfinite(this.value))
            return INVALID;

        return this;
    }

    public WSVal Div(WSVal val_)
    {
        try
        {
            this.value /= ((WSFloatVal) val_).value;
        } catch (ArithmeticException e)
        {
            return INVALID;
        }

        // Float division by zero gives infinity or NaN instead of throwing, so this check is what
        // turns x/0 into INVALID.
        if (Float.isInfinite(this.value) || Float.isNaN(this.value))
            return INVALID;
        else
            return this;
    }

    public WSVal Eq(WSVal val_)
    {
        // Uses ==, so NaN never equals anything, itself included, and 0.0 equals -0.0.
        if (this.value == ((WSFloatVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal GE(WSVal val_)
    {
        if (this.value >= ((WSFloatVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal GT(WSVal val_)
    {
        if (this.value > ((WSFloatVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal Incr()
    {
        this.value += 1F;

        if (Float.isInfinite(this.value))
            return INVALID;

        return this;
    }

    public WSVal LE(WSVal val_)
    {
        if (this.value <= ((WSFloatVal) val_).value)
            return TRUE;
        else
            return FALSE;
    }

    public WSVal LT(WSVal val_)
    {
        if (this.value < ((WSFloatVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal Mul(WSVal val_)
    {
        this.value *= ((WSFloatVal) val_).value;

        if (Float.isInfinite(this.value))
            return INVALID;

        return this;
    }

    public WSVal NE(WSVal val_)
    {
        if (this.value != ((WSFloatVal) val_).value)
            return TRUE;
        return FALSE;
    }

    public WSVal Sub(WSVal val_)
    {
        this.value -= ((WSFloatVal) val_).value;

        if (Float.isInfinite(this.value))
            return INVALID;

        return this;
    }

    public WSVal UMinus()
    {
        this.value = (-this.value);

        if (Float.isInfinite(this.value))
            return INVALID;

        return this;
    }

    public WSVal _int()
    {
        // The cast truncates toward zero, so -2.7 becomes -2; NaN becomes 0 and values beyond the
        // int range clamp to Integer.MIN_VALUE or MAX_VALUE.
        return new WSIntVal((int) this.value);
    }

    public WSVal abs()
    {
        return new WSFloatVal(Math.abs(this.value));
    }

    public WSVal ceil()
    {
        // Example: 2.1 gives 3.0 and so WSIntVal(3), while 3.0E9 is beyond the int range and gives
        // INVALID; NaN passes both checks and casts to 0.
        double result = Math.ceil(this.value);
        if ((result > Integer.MAX_VALUE) || (result < Integer.MIN_VALUE))
            return INVALID;

        return new WSIntVal((int) result);
    }

    public Object clone()
    {
        return new WSFloatVal(this.value);
    }

    public boolean equals(Object o)
    {
        if (getClass().equals(o.getClass()))
            return (this.value == ((WSFloatVal) o).value);
        else
            return super.equals(o);
    }

    public WSVal floor()
    {
        double result = Math.floor(this.value);
        if ((result > Integer.MAX_VALUE) || (result < Integer.MIN_VALUE))
            return INVALID;

        return new WSIntVal((int) result);
    }
    
    /**
     * This method returns the value from this object.
     * @return the value
     */
    public float getVal()
    {
        return this.value;
    }

    public boolean isFloat()
    {
        return true;
    }

    public boolean isNumber()
    {
        return true;
    }

    public WSVal max(WSVal val_)
    {
        // On a tie a copy of this object is returned; if either value is NaN the >= test fails and
        // a copy of val_ is returned.
        if (this.value >= ((WSFloatVal) val_).value)
            return (WSFloatVal) this.clone();
        else
            return (WSFloatVal) val_.clone();
    }

    public WSVal min(WSVal val_)
    {
        if (this.value <= ((WSFloatVal) val_).value)
            return (WSFloatVal) this.clone();
        else
            return (WSFloatVal) val_.clone();
    }

    public WSVal round()
    {
        // Math.round(float) rounds half up and returns an int, so 2.5 gives 3 and -2.5 gives -2,
        // and out-of-range values clamp rather than becoming INVALID.
        return new WSIntVal(Math.round(this.value));
    }

    public WSVal toBoolVal()
    {
        // NaN is not equal to zero, so it converts to TRUE.
        if (this.value != 0D)
            return TRUE;
        return FALSE;
    }

    public WSVal toFloatVal()
    {
        // Returns this object itself, not a copy.
        return this;
    }

    public String toString()
    {
        return ((WSStringVal) toStringVal()).getString();
    }

    public WSVal toStringVal()
    {
        return new WSStringVal(Float.toString(this.value));
    }

    public int typeOf()
    {
        return 1;
    }
}
