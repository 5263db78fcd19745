/*
 * Reads, in stream order, a one-byte function count, the name table, then that many function
 * entries, so the stream must be positioned at the count. Functions are found by 0-based index, or
 * by name through the name table's index lookup.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;

/**
 * The function name table contains an entry for each WMLScript function 
 * referenced in the compilation unit.
 * 
 * 
 */
public class WSFunctionPool
{
    private int count;
    private NameTable nameTable;
    private WSFunction[] functions;

    WSFunctionPool(WMLByteCodeStream bcs_)
        throws WSByteCodeException, IOException
    {
        count = bcs_.readUInt8();
        nameTable = new NameTable(bcs_);
        functions = new WSFunction[count];
        for (int i = 0; i < count; i++)
            functions[i] = new WSFunction(bcs_);
    }

    WSFunction getFunction(int index_)
    {
        return functions[index_];
    }

    WSFunction getFunction(String name_)
        throws WSByteCodeException
    {
        return getFunction(getIndex(name_));
    }

    int getIndex(String name_)
        throws WSByteCodeException
    {
        return nameTable.getIndex(name_);
    }
}
