package com.nokia.wap.sdk.editor.wbmp.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * MultiByte
 * 
 * WBMP multi-byte integer coding: 7 bits per byte, most significant
 * group first, the high bit set on every byte but the last.
 */ 
public class MultiByte {
    
/**
 * Reads a multibyte integer from a stream, at most 4 bytes.
 */
    public static int decode(InputStream is) throws IOException {
        int result = 0;
        int read;
        for(int i=0; i<4; i++) {
			read=is.read();
            result+= (read & 0x7f);
            if ((read & 0x80) == 0)
                break;
			result <<= 7;
        }
        return result;
    }


/**
 * Writes an integer to a stream as a multibyte integer.
 */
    public static void encode(OutputStream os, int value)
        throws IOException
    {
            // Calculates how many bytes we need
        int cnt = 1;
        int val = value;

        while((val >>= 7) > 0) cnt++;  // in short, this is "val /= 128"      

        byte[] bytearr = new byte[cnt];

        int dem = cnt-1;
        val = value;
        while (dem>=0) {
            bytearr[dem] = (byte)(val & 0x7F);
            val >>= 7; // This 7 because, we are excluding the q bit, i.e. bit 8
            --dem;
        }
    
        for (int i=0; i<cnt; i++) {
            os.write(((i==(cnt-1))? bytearr[i] : bytearr[i] | 0x80));
        }
    }

   public void vcInit()
    {
    }
}
