package com.nokia.wap.sdk.script;

/**
 * WSVal is used to represent the values within the scripting
 * top-level-code.
 * <p>
 * WSVal's are cloneable objects, which are not synchronized, and as
 * they are treated immutable by the rest of the code, several objects
 * returned by various methods may actually be references to the
 * singleton "static final" variables in the WSVal,
 * e.g. EMPTY_STRING, FALSE, TRUE etc.
 * <p>
 * In general, one should never modify the WSVal object's value, since
 * the object may actually be a reference to a singleton
 * constant. The moral is to clone() if modification is necessary.
 * <p>
 * Each different type is represented by a separate class, that
 * inherits from this superclass.
 */

public abstract class WSVal implements Cloneable {

    /**
     * The singleton instance of WSInvalidVal 
     */

    public final static WSInvalidVal INVALID = new WSInvalidVal();

    /**
     * The singleton instance of WSBoolVal(false) 
     */

    public final static WSBoolVal FALSE = new WSBoolVal(false);

    /**
     * The singleton instance of WSBoolVal(true) 
     */

    public final static WSBoolVal TRUE = new WSBoolVal(true);

    /**
     * The singleton instance of WSStringVal("") 
     */

    public final static WSStringVal EMPTY_STRING = new WSStringVal(new String());

    public final static WSStringVal ES_DEBUG = new WSStringVal("<empty string>");
    /**
     * The singleton instance of WSIntVal(1) 
     */

    public final static WSIntVal ONE = new WSIntVal(1);

    /**
     * The singleton instance of WSIntVal(0) 
     */

    public final static WSIntVal ZERO = new WSIntVal(0);

    /**
     * The singleton instance of WSIntVal(-1) 
     */

    public final static WSIntVal MINUS_ONE = new WSIntVal(-1);
    
    /**
     * Integer type.
     */

    public final static int TYPE_INT = 0;

    /**
     * Float type.
     */

    public final static int TYPE_FLOAT = 1;

    /**
     * String type.
     */

    public final static int TYPE_STRING = 2;

    /**
     * Boolean type.
     */

    public final static int TYPE_BOOL = 3;

    /**
     * Invalid type.
     */

    public final static int TYPE_INVALID = 4;

    /**
     * Addition operation.
     */

    public WSVal Add(WSVal other) {
        // Every operation defaults to INVALID. Each subclass overrides only the operations its
        // type supports, so an unsupported combination gives INVALID rather than an exception.
        return INVALID;
    }

    /**
     * Bitwise AND operation.
     */

    public WSVal BAnd(WSVal other) {
        return INVALID;
    }

    /**
     * Left-shift operation.
     */

    public WSVal BLShift(WSVal other) {
        return INVALID;
    }

    /**
     * Bitwise-NOT operation.
     */

    public WSVal BNot(){
        return INVALID;
    }

    /**
     * Bitwise-OR operation.
     */
    public WSVal BOr(WSVal other) {
        return INVALID;
    }

    /**
     * Right-shift operation.
     */
    public WSVal BRSShift(WSVal other) {
        return INVALID;
    }
    
    /**
     * Zero-filled Right-shift operation.
     */
    public WSVal BRSZShift(WSVal other) {
        return INVALID;
    }
    
    /**
     * Bitwise-XOR operation.
     */ 
    public WSVal BXOr(WSVal other) {
        return INVALID;
    }
    
    /**
     * Decrement the value (typically a reference) by one. 
     */

    public WSVal Decr () {
        return INVALID;
    }

    /**
     * The division operation.
     */ 
    public WSVal Div(WSVal other){
        return INVALID;
    }

    /**
     * Equals comparison.
     */ 

    public WSVal Eq(WSVal other) {
        return INVALID;
    }

    /**
     * Greater-or-equal comparison. 
     */
    public WSVal GE(WSVal other) {
        return INVALID;
    }

    /**
     * Greater-than comparison.
     */
    public WSVal GT(WSVal other) {
        return INVALID;
    }

    /**
     * The integer division operation.
     */ 
    public WSVal IDiv(WSVal other){
        return INVALID;
    }

    /**
     * Increment the value (typically a reference) by one. 
     */
    public WSVal Incr() {
        return INVALID;
    }

    /**
     * Less-or-equal comparison.
     */
    public WSVal LE(WSVal other) {
        return INVALID;
    }

    /**
     * Less-than comparison.
     */
    public WSVal LT(WSVal other) {
        return INVALID;
    }

    /**
     * The multiplication operation.
     */ 
    public WSVal Mul(WSVal other){
        return INVALID;
    }

    /**
     * Not-equals comparison.
     */
    public WSVal NE(WSVal other) {
        return INVALID;
    }

    /**
     * Logical-NOT operation.
     */

    public WSVal Not() {
        return INVALID;
    }

    /**
     * The remainder operation.
     */ 
    public WSVal Rem(WSVal other){
        return INVALID;
    }

    /**
     * The subtraction operation 
     */ 
    public WSVal Sub(WSVal other){
        return INVALID;
    }
    
    /**
     * The unary-minus operation.
     */ 
    public WSVal UMinus(){
        return INVALID;
    }
    
    public WSVal _int() {
        return INVALID;
    }

    public WSVal abs() {
        return INVALID;
    }

    public WSVal ceil() {
        return INVALID;
    }

    public abstract Object clone();

    public WSVal floor() {
        return INVALID;
    }

    /**
     * Type predicates default to false. Each subclass answers true for its own type.
     */
    public boolean isBool() { 
        return false;
    }

    public boolean isFloat() { 
        return false;
    }

    public boolean isInt() { 
        return false;
    }
    public boolean isInvalid() { 
        return false;
    }

    public boolean isNumber() { 
        return false;
    }

    public boolean isString() { 
        return false;
    }

    public WSVal max(WSVal other) {
        return INVALID;
    }

    public WSVal min(WSVal other) {
        return INVALID;
    }

    public WSVal parseFloat() { 
        return INVALID;
    }
    
    public WSVal parseInt() {
        return INVALID;
    }

    /**
     * Turns literal text into a value. A leading quote gives the text up to the last matching
     * quote, and "true" and "false" give the shared TRUE and FALSE. Otherwise an integer is tried,
     * then a float. Any exception, including on null or empty input, yields INVALID.
     */
    public static WSVal parseLiteral(String s) {
        try {
            if( s.charAt(0) == '\"') {
                // For a lone quote character, lastIndexOf returns 0 and substring throws, giving
                // INVALID.
                s = s.substring(1,s.lastIndexOf('\"'));
                return new WSStringVal(s);
            } 
            if( s.charAt(0) == '\'') {
                s = s.substring(1,s.lastIndexOf('\''));
                return new WSStringVal(s);
            } 
            if( s.equals("true")) return TRUE;
            if( s.equals("false")) return FALSE;
            try{
                // Lower-casing lets Integer.decode accept "0X1F" as 31. decode also reads "#ff" as
                // 255 and treats a leading zero as octal, so "010" is 8.
                Integer i = Integer.decode(s.toLowerCase());
                return new WSIntVal(i);
            } catch (NumberFormatException e) {
                // Reached for decimals and for integers outside int range: "1.5" gives 1.5, and
                // "3000000000" gives about 3.0E9 as a float.
                Float f = Float.valueOf(s);
                return new WSFloatVal(f);
            }
        } catch (Exception e) { // NPE, StringIndexOutOfBounds or NumberFormatException
            return INVALID;
        }
    }

    public WSVal round() {
        return INVALID;
    }

    public WSVal toBoolVal() { return INVALID; }

    public WSVal toFloatVal() {
        return INVALID;
    }

    public WSVal toIntVal() {
        return INVALID;
    }

    /**
     * The operand is cloned before return, following the class rule of cloning rather than handing
     * out what may be a shared constant.
     */
    public WSVal toNumber() {
        UnaryMathOperation op = new UnaryMathOperation(this);
        return (WSVal)op.getOperand().clone();

    }

    public WSVal toStringVal() {
        return INVALID;
    }
    
    /**
     * Returns one of the TYPE_ constants, which the library functions switch on.
     */
    public abstract int typeOf();

}
