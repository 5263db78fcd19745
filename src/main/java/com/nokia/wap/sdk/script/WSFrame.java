/*
 * Holds the state of one function call: the owning script frame, the function index, its bytecode,
 * a current offset and one slot per argument and local. getVar and setVar clone on the way out and
 * in, because the value classes change themselves in place during arithmetic.
 */
package com.nokia.wap.sdk.script;

import java.util.Stack;

/**
 * A stack frame to support function calls. Stack frame 
 * stores the arguments passed to the function, values of 
 * local variables and function instruction set.    
 * 
 */
class WSFrame
    implements WSInstructionSet
{
    private WSScriptFrame sf;
    private WSVal[] vars;
    private byte[] instructions;
    private int offset;
    private int findex;

    WSFrame(WSScriptFrame sf_, int fid_, Stack argstack_, int argnum_)
        throws WSException
    {
        sf = sf_;
        findex = fid_;

        WSFunction function = sf.getFunction(fid_);
        int args = function.getNumArgs();

        // An argnum_ of -1 skips the count check; any other value must equal the function's
        // declared argument count.
        if ((argnum_ != -1) && (args != argnum_))
        {
            WSException e = new WSException();
            e.setMessage("A function has been invoked with the wrong number of arguments");
            throw e;
        }

        int varnum = args + function.getNumLocals();
        if (varnum > 0)
        {
            vars = new WSVal[varnum];
            // Arguments are popped in reverse, so with two arguments a then b pushed, b lands in
            // vars[1] and a in vars[0]; locals start as empty strings.
            for (int i = 0; i < args; i++)
                vars[args - 1 - i] = (WSVal) ((WSVal) argstack_.pop()).clone();

            for (int i = args; i < varnum; i++)
                vars[i] = (WSStringVal) WSVal.EMPTY_STRING.clone();
        }

        instructions = function.getInstructions();
        offset = 0;
    }

    byte getInstruction(int offset_)
    {
        // Reading one past the last byte yields RETURN_ES, so running off the end of the code acts
        // as that instruction.
        if (offset_ == instructions.length)
            return RETURN_ES;

        return instructions[offset_];
    }

    int getOffset()
    {
        return offset;
    }

    WSScriptFrame getScriptFrame()
    {
        return sf;
    }

    int getUByte(int offset_)
    {
        // Masks the signed byte to 0..255, so (byte) -1 reads as 255.
        return 0xFF & instructions[offset_];
    }

    WSVal getVar(int i_)
    {
        return (WSVal) vars[i_].clone();
    }

    void setOffset(int offset_)
    {
        offset = offset_;
    }

    void setVar(int i_, WSVal var_)
    {
        vars[i_] = (WSVal) var_.clone();
    }

    public String toString()
    {
        return (new StringBuffer(sf.toString()))
            .append("\nFunction: ").append(findex).toString();
    }
}
