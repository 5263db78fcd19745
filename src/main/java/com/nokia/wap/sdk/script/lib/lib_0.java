/*
 * Implements the basic language library functions that scripts call. Each function takes its
 * arguments by popping the VM stack, last argument first, and returns a WSVal, with INVALID for
 * arguments that cannot be converted. Numeric functions pass their input through convertToNumber
 * and then BinaryMathOperation or UnaryMathOperation. exit and abort also call the VM's halt
 * before returning. The static Random is shared by random and seed, so a seed set by one script
 * affects every later call to random in the process.
 */
package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.script.BinaryMathOperation;
import com.nokia.wap.sdk.script.UnaryMathOperation;
import com.nokia.wap.sdk.script.WSFloatVal;
import com.nokia.wap.sdk.script.WSIntVal;
import com.nokia.wap.sdk.script.WSStringVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;
import com.nokia.wap.sdk.util.MessageWriters;

import java.util.Random;

/**
 * The Lang library functions.
 */
public class lib_0  {

    static Random random = new Random();

    
    /**
     * getFunctionNames returns this array itself, not a copy.
     */
    private static String[] fnames = { "abs", "min","max",
                                       "parseInt","parseFloat",
                                       "isInt","isFloat",
                                       "maxInt","minInt",
                                       "_float","exit","abort",
                                       "random","seed",
                                       "characterSet" 
                                     };
    

    /**
     * Takes no argument and always returns TRUE.
     */
    public static WSVal _float(WSVMInterface vm) {
        return WSVal.TRUE;
    } 


    /**
     * Exit the script with error code.
     */
    public static WSVal abort(WSVMInterface vm) {
        WSVal s = vm.popStack();

        vm.halt();
        MessageWriters.PlainMsg.println("Lang.abort() called in script " +
                                        "with argument: " + s.toString());
        // An invalid argument is turned into text through toString instead of toStringVal; other
        // values are cloned because toStringVal may return a shared constant such as EMPTY_STRING.
        if( s.isInvalid() )
            return new WSStringVal(s.toString());

        return (WSStringVal)s.toStringVal().clone();
    } 



    public static WSVal abs(WSVMInterface vm) {
        WSVal num = vm.popStack();
        
        WSVal n = convertToNumber(num);

        if( n.isInvalid()) return WSVal.INVALID;

        return new UnaryMathOperation(n).abs();
    }

    /**
     * Get the device character set value.
     */
    public static WSVal characterSet(WSVMInterface vm) {
        // Fixed value; nothing is popped.
        return new WSIntVal(1000);
    }
    
     
    
    /**
     * Booleans become 0 or 1, decided by identity with the TRUE constant. String text goes through
     * parseLiteral, so text such as 12 becomes an integer, 1.5 a float and unreadable text
     * INVALID. Integers and floats pass through unchanged.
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
        case WSVal.TYPE_INVALID:
            ret = WSVal.INVALID;
            break;
        }
        return ret;
    }

    /**
     * Exit the script with a return value.
     */
    public static WSVal exit(WSVMInterface vm) {
        
        WSVal s = vm.popStack();

        vm.halt();

        // The result is a clone because popped values may be shared constants.
        return (WSVal)s.clone();
    } 
    public static String[] getFunctionNames() { 
        return fnames; 
    }
    /**
     * Returns INVALID only when the argument cannot be made a string; text that does not parse as
     * a float gives FALSE, and so does a parse result that is not a float.
     */
    public static WSVal isFloat(WSVMInterface vm) {
        WSVal text = vm.popStack();
        
        WSVal v = text.toStringVal();
        if( v.isInvalid() ) return WSVal.INVALID;

        WSVal f = v.parseFloat();
        if( f.isInvalid() )
            return WSVal.FALSE;

        if( f.isFloat())
            return WSVal.TRUE;
        
        return WSVal.FALSE;
    }
    

    /**
     * Same rules as isFloat, checked with parseInt and isInt.
     */
    public static WSVal isInt(WSVMInterface vm) {
        WSVal text = vm.popStack();
        WSVal v = text.toStringVal();

        if( v.isInvalid()) return WSVal.INVALID;

        WSVal i = v.parseInt();
        if( i.isInvalid()) 
            return WSVal.FALSE;
        
        if( i.isInt() )
            return WSVal.TRUE;
        

        return WSVal.FALSE;
    }

    public static WSVal max(WSVMInterface vm) {
        // The top of the stack is the second operand, so it is popped first.
        WSVal valb =  vm.popStack();
        WSVal vala = vm.popStack();

        WSVal na = convertToNumber(vala);
        WSVal nb = convertToNumber(valb);
        if( na.isInvalid() || nb.isInvalid()) 
            return WSVal.INVALID;

        return new BinaryMathOperation(na,nb).max();
    }

    
    
    /**
     * maxInt and minInt take no argument and return the limits of the int range.
     */
    public static WSVal maxInt(WSVMInterface vm) {
        return new WSIntVal(Integer.MAX_VALUE);
    }

    public static WSVal min(WSVMInterface vm) {
        WSVal valb =  vm.popStack();
        WSVal vala = vm.popStack();

        WSVal na = convertToNumber(vala);
        WSVal nb = convertToNumber(valb);
        if( na.isInvalid() || nb.isInvalid()) 
            return WSVal.INVALID;

        return new BinaryMathOperation(na,nb).min();
    }



    public static WSVal minInt(WSVMInterface vm) {
        return new WSIntVal(Integer.MIN_VALUE);
    }

    public static WSVal parseFloat(WSVMInterface vm) {
        WSVal text = vm.popStack();
        
        WSVal v = text.toStringVal();
        if( v.isInvalid() ) return WSVal.INVALID;

        return v.parseFloat();
    }



    public static WSVal parseInt(WSVMInterface vm) {
        WSVal text = vm.popStack();

        WSVal v = text.toStringVal();
        if( v.isInvalid()) return WSVal.INVALID;


        return v.parseInt();
    }

    public static WSVal random(WSVMInterface vm) {
        WSVal num = vm.popStack();

        // The argument is first made a whole number; a result that is neither integer nor float
        // leaves max at -1 and returns INVALID.
        num = new UnaryMathOperation(num)._int();
        int max = -1;

        if( num.isFloat()) 
            max = (int)(((WSFloatVal)num).getVal());
        
        if( num.isInt()) 
            max = ((WSIntVal)num).getVal();

        if( max < 0 ) return WSVal.INVALID;
        if( max == 0) return new WSIntVal(0);
        
        // The remainder lies between -max and max, and abs folds it into 0..max; for max 6,
        // nextInt() % 7 is in -6..6 and the result in 0..6. For maxInt, max+1 wraps to
        // Integer.MIN_VALUE, and the remainder leaves nextInt() unchanged unless it equals
        // MIN_VALUE, which gives 0.
        int val = Math.abs(random.nextInt() % (max+1));
        
        return new WSIntVal(val);
    }

    public static WSVal seed(WSVMInterface vm) {
        WSVal num = vm.popStack();

        num = new UnaryMathOperation(num)._int();
        long max = -1;
        
        // A float is narrowed to int before widening to long; any other type returns INVALID
        // without reseeding.
        if( num.isInt())
            max = ((WSIntVal)num).getVal();
        else if( num.isFloat()) 
            max = (int)(((WSFloatVal)num).getVal());
        else
            return WSVal.INVALID;
        
        // A negative seed is replaced by the current time in milliseconds.
        if( max < 0) 
            max =  System.currentTimeMillis();
            
        
        random.setSeed(max);
        
        // Returns a copy of the empty string rather than the shared constant.
        return (WSStringVal)WSVal.EMPTY_STRING.clone();
    }
}
