package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.util.Hashtable;

/**
 *  The function names subtable consists of the names of all external
 *  functions.
 */
class NameTable {
    /**
     *  Number of function names in this function names subtable.
     */
    private int count;

    /**
     *  Reads the function names from the header of the byte code file
     *  and adds them to this function names subtable.
     *  @param is stream whence the byte code is read
     *  @throws IOException if the stream can't be read
     *  @throws WSByteCodeException if the stream content is invalid
     */
    NameTable(WMLByteCodeStream is)
            throws IOException, WSByteCodeException
    {
        // The count is one byte, 0-255, and 0 gives an empty table. The names field initializer
        // runs before this constructor body even though it appears later in the source.
        count = is.readUInt8();
        for(int i=0; i<count; ++i) {
            FName fl = new FName(is);
            // A repeated name replaces the earlier index, so the last entry wins.
            names.put(fl.toString(), new Integer(fl.getIndex()));
        }
    }

    /**
     *  Names of all external functions, mapped to their
     *  indices in the function pool.
     */
    Hashtable names = new Hashtable(3);

    /**
     *  Gets the file pool index of an external function.
     *  @param name name whose index to be found
     *  @return name's file pool index
     *  @throws WSByteCodeException if the name is not found
     */
    int getIndex(String name) throws WSByteCodeException {
        Integer i = (Integer)names.get(name);
        if (i == null) {
            // An unknown name is reported as error code 2.
            throw new WSByteCodeException(2);
        }
        return i.intValue();
    }
}
