package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class FName {
    private int index;
    private int size;
    private byte[] bytes;
    private String name_;

    /**
     *  Reads a name entry in the function names subtable
     *  of the WMLScript byte code header.
     *  @param is stream whence to get the function name
     *  @throws IOException if the stream can't be read
     *  @throws WSByteCodeException if the name is not legal
     */
    FName(WMLByteCodeStream is)
            throws IOException, WSByteCodeException
    {
        // Entry layout is: a one-byte pool index, a one-byte length, then that many UTF-8 bytes. A
        // name is therefore at most 255 bytes long.
        index = is.readUInt8();
        size = is.readUInt8();

        bytes = new byte[ size ];

        is.readBytes(bytes);

        try {
            // Java must support "UTF8", so the catch below only maps the checked exception to
            // error 4.
            name_ = new String( bytes, "UTF8" );

            /*
             *  Check that the name starts with a letter or an
             *  underscore and contains only letters, digits
             *  and underscores
             */
            char first = name_.length() > 0 ? name_.charAt(0) : '0';
            int len = name_.length();
            int i = 0;

            // If the first character is not a letter or '_', i stays 0 and the length check below
            // fails. Examples: "_a1" passes, "1a" stops at i=0, and "a-b" stops at i=1.
            if (first == '_' || Character.isLetter(first)) {
                for (i = 1; i < len; i++)
                    if (!isLetterDigitOr_(name_.charAt(i)))
                        break;
            }

            if (i != len || len == 0) {
                WSByteCodeException e = new WSByteCodeException(8);
                e.setMessage("The function name '" + name_ +
                        "' is not a legal function name.");
                throw e;
            }

        } catch (UnsupportedEncodingException e) {
            throw new WSByteCodeException(4);
        }
    }

    /**
     *  Gets the file pool index of the function.
     *  @return the file pool index of the function
     */
    int getIndex() {
        return index;
    }

    /**
     *  Checks whether the given character is a letter,
     *  a digit or an underscore.
     *  @param c the character to be checked
     *  @return <tt>true</tt> if the character is a letter,
     *          digit or underscore; <tt>false</tt> otherwise
     */
    private final boolean isLetterDigitOr_(char c) {
        // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
        return c == '_' || Character.isLetterOrDigit(c);
    }

    /**
     *  Gets the function name.
     *  @return the function name
     */
    public String toString() {
        return name_;
    }
}
