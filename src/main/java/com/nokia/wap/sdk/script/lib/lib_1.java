/*
 * Implements the float math library functions that scripts call. Each function pops its arguments
 * from the VM stack, converts them to numbers and returns a WSVal, or INVALID when a value cannot
 * be converted or the result has no finite float value. The rounding functions use the local
 * convertToNumber. pow and sqrt convert through toNumber and toFloatVal, compute in double and
 * narrow the result to float.
 */
package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.script.UnaryMathOperation;
import com.nokia.wap.sdk.script.WSFloatVal;
import com.nokia.wap.sdk.script.WSIntVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;

public class lib_1  {

    private static String[] fnames = {
        "_int","floor","ceil",
        "pow","round","sqrt",
        "maxFloat","minFloat"
    };

    
    public static WSVal _int(WSVMInterface vm) {
        WSVal num = vm.popStack();

        new UnaryMathOperation(num);
            
        num = convertToNumber(num);
        
        return num._int();
    }

    public static WSVal ceil(WSVMInterface vm) {
        WSVal num = vm.popStack();

        new UnaryMathOperation(num);
        
        num = convertToNumber(num);
        
        return num.ceil();
    }

    /**
     * Same as the Lang library helper but with no INVALID case; an invalid value falls through the
     * switch and is returned unchanged.
     */
    private static WSVal convertToNumber(WSVal n) {
        WSVal ret = n;
        switch( n.typeOf()) {
        case WSVal.TYPE_BOOL:
            ret = n != WSVal.TRUE ? new WSIntVal(0) : new WSIntVal(1);
            break;
        case WSVal.TYPE_STRING:
            ret = WSVal.parseLiteral(n.toString());
            break;
        
        }
        return ret;
    }
    
    public static WSVal floor(WSVMInterface vm) {
        WSVal num = vm.popStack();

        new UnaryMathOperation(num);
        
        num = convertToNumber(num);
        
        return num.floor();
    }

    public static String[] getFunctionNames() { return fnames; }
    
    public static WSVal maxFloat(WSVMInterface vm) {
        return new WSFloatVal(Float.MAX_VALUE);
    }
    
    /**
     * The lower limit comes from WSFloatVal's own constant, while maxFloat uses Float.MAX_VALUE.
     */
    public static WSVal minFloat(WSVMInterface vm) {
        return new WSFloatVal(WSFloatVal.MIN_VALUE);
    }

    public static WSVal pow(WSVMInterface vm) {
        // The top of the stack is the exponent B, popped before the base A.
        WSVal valb =  vm.popStack();
        WSVal vala = vm.popStack();

        WSVal na = vala.toNumber().toFloatVal();
        WSVal nb = valb.toNumber().toFloatVal();
        if( na.isInvalid() || nb.isInvalid()) 
            return WSVal.INVALID;

        double pow = 0;
        double A = ((WSFloatVal)na).getVal();
        double B = ((WSFloatVal)nb).getVal();

        // Zero raised to a negative power would divide by zero, so it gives INVALID.
        if( A == 0 && B < 0 ) return WSVal.INVALID;
        // A negative base needs an integer exponent, judged by the exponent's type before
        // conversion, so a text exponent such as 2 or a float 2.0 is rejected here.
        if( A < 0 && valb.typeOf() != WSVal.TYPE_INT )
            return WSVal.INVALID;
        
        try {
            pow = Math.pow(A,B);
            // The check is made after narrowing to float, so results beyond the float range are
            // INVALID too; pow(10, 39) is about 1e39, above Float.MAX_VALUE of about 3.4e38.
            if( Float.isNaN((float)pow) ||
                Float.isInfinite((float)pow) )
                return WSVal.INVALID;
            
            return new WSFloatVal((float)pow);
        } catch (ArithmeticException e) {
            return WSVal.INVALID;
        }
    }
    public static WSVal round(WSVMInterface vm) {
        WSVal num = vm.popStack();

        new UnaryMathOperation(num);
        
        num = convertToNumber(num);

        return num.round();
    }
    public static WSVal sqrt(WSVMInterface vm) {
        WSVal num = vm.popStack();

        WSVal n = num.toNumber().toFloatVal();

        if( n.isInvalid() ) return WSVal.INVALID;

        // Negative input gives INVALID; the root is computed in double and narrowed to float.
        if( ((WSFloatVal)n).getVal() < 0 ) return WSVal.INVALID;
        
        try {
            double v = Math.sqrt(((WSFloatVal)n).getVal());

            return new WSFloatVal((float)v);
        } catch (ArithmeticException e) {
            return WSVal.INVALID;
        }
    }
}
