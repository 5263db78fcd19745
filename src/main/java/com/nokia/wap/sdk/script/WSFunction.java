package com.nokia.wap.sdk.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Each WMLScript function in a WMLScript compilation unit has an entry in the 
 * function table. A function entry contains the information needed to invoke 
 * the function and a reference to the function's WMLScript code.     
 * <p>
 * Functions are referenced using 0-based indexes based into the function 
 * table.
 * 
 *
 */
class WSFunction
{
    private int numArgs;
    private int numLocals;
    private int size;
    private byte[] instructions;

    /**
     * The stream order is numArgs, numLocals, a multibyte size, then size bytes of code. Reading
     * out of order would desynchronise every following function.
     */
    WSFunction(WMLByteCodeStream bcs_)
        throws WSByteCodeException, IOException
    {
        numArgs = bcs_.readUInt8();
        numLocals = bcs_.readUInt8();

        // Reject functions whose arguments and locals together exceed 256.
        if (numArgs + numLocals > 256)
        {
            WSByteCodeException e = new WSByteCodeException(8);
            e.setMessage("The number of the arguments and local variables adds up to more than "
                + "256. Possible security violation.");
            throw e;
        }

        size = bcs_.readMBInt();
        if (size < 0)
        {
            WSByteCodeException e = new WSByteCodeException(8);
            e.setMessage("The function size is negative.");
            throw e;
        }
        instructions = readInstructions(bcs_, size);
    }

    private static byte[] readInstructions(WMLByteCodeStream bcs_, int size_)
        throws WSByteCodeException, IOException
    {
        // The code is read in chunks of at most 4096 bytes, so a large declared size does not
        // allocate its full length before any data arrives. A size of 0 gives an empty array.
        byte[] chunk = new byte[Math.min(size_, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size_;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            // The final chunk is shortened so that readBytes consumes exactly the remaining bytes.
            // For example, a size of 10000 reads 4096, 4096, then 1808.
            if (n != chunk.length)
                chunk = new byte[n];
            bcs_.readBytes(chunk);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    byte[] getInstructions()
    {
        return instructions;
    }

    /**
     * Returns the number of arguments that a function takes.     
     *  
     * @return the number of arguments that a function takes.
     */
    int getNumArgs()
    {
        return numArgs;
    }

    /**
     * Returns the number of locals that a function has
     * 
     * @return the number of locals that a function has
     */
    int getNumLocals()
    {
        return numLocals;
    }

    /**
     * Returns the size of a function
     * 
     * @return the number of bytes required for a function
     */
    int getSize()
    {
        return size;
    }
}
