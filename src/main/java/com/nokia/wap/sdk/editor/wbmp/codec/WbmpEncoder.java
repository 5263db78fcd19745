package com.nokia.wap.sdk.editor.wbmp.codec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * WbmpEncoder
 */

public class WbmpEncoder 
{
	private OutputStream os_ = null; // the wbmp data


    // - Constructor 

	/** Creates a new instance of WbmpEncoder */
	public WbmpEncoder(OutputStream outputStream)
    {
		os_ = outputStream;
	}


 // --- PUBLIC

/**
 * Encodes an image to an outputStream.
 * @throws IOException if IO fails
 */
	public void encode(BufferedImage bi)
		throws IOException
	{
        if(os_ != null) {
            write(os_, bi);
        }
	}


/** 
 * Returns the underlaying stream
 */
    public OutputStream getOutputStream() 
    { 
        return os_; 
    }


 // --- PRIVATE

// The data format of valid WBMP type 0 is: first byte=0 (no comp), second
// byte=0 (no additions), then multibyte for bitmap width, then second multibtyte 
// for bitmap height, then the bitmap data, bit by bit, from left to right, from top 
// to bottom (thus, a horizontal stride). For data alignment reasons, the end of each 
// row will be padded out to a byte boundary, with zeros. Black pixels become
// cleared bits, all other pixels set bits.


    private void write(OutputStream os, BufferedImage image) throws IOException 
    {

        int x = image.getWidth();
        int y = image.getHeight();
        int fullLines = 0;  // number of bytes in a row
        int bitsAtEnd = 0;  // number of bits at the row's end

        os.write(0); // type
        os.write(0); // flags


        MultiByte.encode(os, x);
        MultiByte.encode(os, y);

        bitsAtEnd = x % 8; 
        fullLines = (x / 8) + ( (bitsAtEnd>0) ? 1 : 0);

        for(int w=0; w<y; w++) {
            for(int a=0; a<fullLines; a++) {
                byte i = 0;
                // process less bits for the last byte
                int bits = (bitsAtEnd>0 && a==(fullLines-1) ) ? bitsAtEnd : 8;
                for(int k=0; k<bits; k++) {
                    // starting from the leftmost bit - moves bits from 7 to 0
                    i |= ( (image.getRGB( (a*8)+k, w) == Color.black.getRGB() ) ? 0 : 1) << (7-k);
                }
                os.write(i); // by this we write a horizontal line of bits
            }
        }
    }

}
