package com.nokia.wap.sdk.editor.wbmp.codec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** 
 * WbmpDecoder
 */ 
public class WbmpDecoder 
{
    // --- ATTRIBUTES

    private InputStream is_ = null; // the wbmp data


    // -- CONSTRUCTOR

    public WbmpDecoder(InputStream inputStream) 
    {
        is_ = inputStream;
    }


// --- PUBLIC

/**
 * Decodes the inputStream into an image raster.
 * @return image raster
 * @throws IOException if IO fails
 */
    public Raster decodeAsRaster()
        throws IOException
	{
		Raster raster = null;

        if(is_ != null) {
            raster = read(is_).getData();
        }
        return raster;
	}


/**
 * Decodes the inputStream into a rendered image.
 * @return rendered image
 * @throws IOException if IO fails
 */
	public BufferedImage decodeAsRenderedImage()
        throws IOException
	{
        BufferedImage image = null;
        
        if(is_!=null) { // no parm checking for is, since this is only used inside this class
            image = read(is_);
        }
		return image;
	}


/**
 * Reads the stream and returns a rasterized image
 * 
 * The data format of valid WBMP type 0 is: first byte=0 (no comp), second
 * byte=0 (no additions), then multibyte for bitmap width, then second multibtyte 
 * for bitmap height, then the bitmap data, bit by bit, from left to right, from top 
 * to bottom (thus, a horizontal stride). In order for the data to divide and 
 * allign into bytes, the end of each row is padded out to the nearest byte 
 * boundary. Set bits become white pixels, cleared bits black ones.
 */
    private BufferedImage read(InputStream stream)
        throws IOException 
    {
        BufferedImage image;
        int reader = 0;
        int curByte = 0;
        int lines = 0;
        int bytesPerLine = 0; // number bytes per line
        int bitsPerLine = 0; // modulus 

        stream.read(); // type
        stream.read(); // fixed header

        int x = MultiByte.decode(stream);  // width in pixels 
        int y = MultiByte.decode(stream);  // height in pixels

        if (x <= 0 || y <= 0 || (long)x * y > Integer.MAX_VALUE) {
            throw new IOException("Invalid WBMP dimensions: " + x + "x" + y);
        }

        bitsPerLine = x % 8;

            // bytes per row, rounded up to whole bytes
        if(bitsPerLine>0) {
            bytesPerLine = (x + (8 - bitsPerLine)) / 8;
        } else {
            bytesPerLine = x / 8;
        }
        
        byte[] arr = readData(stream, bytesPerLine*y);

        image = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);
    	
        for (int k=0; k<y; k++) { // img height is outer
            for (int j=0; j<bytesPerLine; j++) { //for every X pix of linewise data is:
                // Calculete how many bits we process at a time
                int bitsToRead = (bitsPerLine > 0 && j == (bytesPerLine-1) ) ? bitsPerLine : 8;
                for(int z=0; z<bitsToRead; z++) {
                    image.setRGB( (j*8)+z, k, ((((arr[(k*bytesPerLine)+j] >> (7-z)) & 1) == 1 ) ? Color.white.getRGB() : Color.black.getRGB()) );
                }
            }
        }

        return image;
    }


/**
 * Reads exactly the given number of bytes of bitmap data from the stream.
 */
    private static byte[] readData(InputStream stream, int length)
        throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = stream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException("Unexpected end of WBMP data");
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }


// --- ACCESSORS

    public InputStream getInputStream() 
    { 
        return is_; 
    }
    
    
}
