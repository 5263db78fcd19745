package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Data stream whence the bytes of the WMLBC file are read.
 *  It manages knowledge of the primitive data types.
 */
class WMLByteCodeStream {
    /**
     *  Maximum length, in bytes, of a multi-byte integer.
     */
    final static int MBMAX = 5;

    /**
     *  Stream from which input is read.
     */
    private InputStream _from;

    /**
     *  Constructs a data stream suitable for reading a
     *  WMLBC script file.
     *  @param from stream to read from
     */
    WMLByteCodeStream (InputStream from) {
        // The stream is used directly, without buffering, and is never closed here.
        _from = from;
    }

    /**
     *  Gets the number of bytes that can be read from this
     *  data stream.
     *  @see InputStream
     *  @return number of bytes available for reading
     *  @throws IOException if an I/O error occurs.
     */
    int available() throws IOException {
        // This follows InputStream.available, which is an estimate and not the remaining length.
        return _from.available();
    }

    /**
     *  Reads a byte from the input stream.
     *  @see InputStream
     *  @return next byte of data, or <tt>-1</tt>
     *          if the end of the stream is reached
     *  @throws IOException if an I/O error occurs.
     */
    int readByte() throws IOException {
        return _from.read();
    }

    /**
     *  Reads some number of bytes from the input stream
     *  and stores them into the buffer array.
     *  @param buf buffer into which the data is read
     *  @return the total number of bytes read into the buffer,
     *          or <tt>-1</tt> if there is no more data because
     *          the end of the stream has been reached.
     *  @throws IOException if an I/O error occurs.
     */
    int readBytes(byte[] buf) throws IOException {
        // InputStream.read may fill only part of buf. The returned count says how many bytes
        // arrived.
        return _from.read( buf );
    }

    /**
     *  Converts a 32-bit IEEE floating point number to Java's
     *  standard float data type. First reads in the 32-bit
     *  binary representation of the float, then converts it
     *  to Java's native type.
     */
    float readIEEE754() throws IOException {
        // The four bytes are read high byte first. For example, 3F 80 00 00 gives 1.0f.
        return Float.intBitsToFloat(
            (_from.read() << 24) |
            (_from.read() << 16) |
            (_from.read() << 8) |
            _from.read());
    }

    /**
     *  Reads a 2-byte signed integer.
     *  Bytes are stored high-byte first.
     */
    short readInt16() throws IOException {
        // The cast to short turns bit 15 into the sign. For example, FF FE gives 0xFFFE, which is
        // -2.
        return (short)((readByte() << 8) + readByte());
    }

    /**
     *  Reads a 4-byte signed integer.
     *  Bytes are stored high-byte first.
     */
    int readInt32() throws IOException {
        // The bytes are read high byte first. For example, 00 00 01 00 gives 256.
        return (readByte() << 24) +
               (readByte() << 16) +
               (readByte() << 8) +
               readByte();
    }

    /**
     *  Reads a 1-byte signed integer.
     */
    byte readInt8() throws IOException {
        // The cast keeps the byte's sign. For example, 0xFF gives -1.
        return (byte)_from.read();
    }

    /**
     *  Reads a multi-byte unsigned integer value.
     *  To avoid possibly unlimited byte streams, the maximum number
     *  of bytes that represent a mb_uint_32 is limited to five.
     */
    int readMBInt() throws IOException, WSByteCodeException {
        // Each byte carries 7 value bits, high group first, and bit 7 set means more bytes follow.
        // For example, 81 00 gives (1 << 7) | 0 = 128. The shift happens after each continuation
        // byte, so the final byte fills the low 7 bits. If the fifth byte still has bit 7 set,
        // error 1 is thrown and no sixth byte is read.
        int rc = 0;
        for (int i = 0; i < MBMAX; i++) {
            int b;
            if (((b = readByte()) & 0x80) == 0) {
                rc |= b;
                return rc;
            }
            rc = (rc | (b & 0x7F)) << 7;
        }
        throw new WSByteCodeException(1);
    }

    /**
     *  Reads a 2-byte unsigned integer.
     *  Bytes are stored high-byte first.
     */
    int readUInt16() throws IOException {
        // The result is in the range 0-65535. For example, 01 00 gives 256.
        return (readByte() << 8) + readByte();
    }

     /**
     *  Reads a 4-byte unsigned integer.
     *  Bytes are stored high-byte first.
     */
    int readUInt32() throws IOException {
        // Java int has no unsigned form, so values of 2^31 and above come out negative.
        return readInt32();
    }

    /**
     *  Reads a 1-byte unsigned integer.
     */
    int readUInt8() throws IOException {
        // The result is 0-255, or -1 at end of stream, as with InputStream.read.
        return readByte();
    }
}
