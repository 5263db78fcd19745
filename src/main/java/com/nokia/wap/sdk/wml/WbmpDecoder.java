/*
 * Decodes WBMP bytes into a 1-bit BufferedImage. decode skips two header bytes and reads the width
 * and height as variable-length integers. It then computes the bytes per row, rounded up to whole
 * bytes, and checks that the remaining data covers every row. createImage then packs the rows into
 * a binary raster. The dimensions pass between the two methods through fields, so createImage
 * depends on decode setting them first. Any exception yields null.
 */
package com.nokia.wap.sdk.wml;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WbmpDecoder implements ImageDecoder
{
	private  int pixelHeight = 0;
	private  int pixelWidth = 0;
	private  int byteWidth = 0;
	private  BufferedImage bufferedImage = null;
	/**
	 * Takes a byte stream and converts it into a BufferedImage
	 * @param inputStream
	 * @throws Exception
	 */
	private void createImage(ByteArrayInputStream inputStream) throws Exception
	{
		// Each row occupies byteWidth bytes, with any unused bits at the end of the row.
		byte[] dataBuffer = new byte[byteWidth * pixelHeight];
		inputStream.read(dataBuffer);
		DataBufferByte dataBufferByte = new DataBufferByte(dataBuffer,
													byteWidth * pixelHeight);
		// With 1 bit per pixel, each raster row starts on a byte boundary, which matches the
		// padded row layout.
		WritableRaster writableRaster = Raster.createPackedRaster(dataBufferByte,pixelWidth,
				pixelHeight, 1 /*bitsPerPixel*/, null);
		bufferedImage = new BufferedImage(pixelWidth, pixelHeight,
				BufferedImage.TYPE_BYTE_BINARY);
		bufferedImage.setData(writableRaster);
	}
	public Image decode(byte[] data, String mime)
	{
		try
		{
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			// skip the type and fixed header bytes
			byteArrayInputStream.read();
			byteArrayInputStream.read();
			pixelWidth = decodeMultiByte(byteArrayInputStream);
			pixelHeight = decodeMultiByte(byteArrayInputStream);
			// For example, a width of 10 leaves 2 scraps, giving (10 + 6) / 8 = 2 bytes per row.
			int scraps = pixelWidth % 8;
			if (scraps > 0)
			{
				byteWidth = (pixelWidth + (8 - scraps)) / 8;
			}
			else
			{
				byteWidth = pixelWidth / 8;
			}
			// The product is computed as a long so that large dimensions cannot overflow into a
			// small or negative size.
			if ((long) byteWidth * pixelHeight > byteArrayInputStream.available())
			{
				bufferedImage = null;
				throw new IOException("WBMP dimensions exceed image data");
			}
			// This placeholder image is replaced by the binary image that createImage builds.
			bufferedImage = new BufferedImage(pixelWidth,
					pixelHeight,
					BufferedImage.TYPE_INT_ARGB);
			createImage(byteArrayInputStream);
			byteArrayInputStream.close();
		}
		catch (IOException ioe)
		{
			bufferedImage = null;
		}
		catch (Exception e)
		{
			bufferedImage = null;
		}
		return bufferedImage;
	}
	private int decodeMultiByte(ByteArrayInputStream bais)
	{
		int val = 0;
		// Each byte contributes 7 bits, and a set high bit means another byte follows, up to 4
		// bytes. For example, 0x81 then 0x00 gives 1, shifted to 128, plus 0, which is 128.
		for (int ctr = 0; ctr < 4; ctr++)
		{
			int intB = bais.read();
			int b = intB & 0x7F;
			int j = intB & 0x80;
			val += b;
			if (j == 0)
				break;
			val = val << 7;
		}
		return val;
	}
}
