/*
 * Encodes a 13x5 one-bit image with the editor's WbmpEncoder and decodes the bytes with the
 * browser's WbmpDecoder, comparing every pixel. A width of 13 is not a multiple of 8, so each
 * packed row ends in a partly used byte.
 */
package com.nokia.wap.sdk.wml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.nokia.wap.sdk.editor.wbmp.codec.WbmpEncoder;

public class WbmpDecoderTest {

	/** A WBMP written by the editor's encoder is shown by the browser's decoder with the same pixels. */
	@Test
	public void editorImageDecodesInBrowser() throws Exception {
		BufferedImage image = new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 13; x++)
				image.setRGB(x, y, (x + y) % 3 == 0 ? Color.black.getRGB() : Color.white.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new WbmpEncoder(out).encode(image);

		BufferedImage decoded = (BufferedImage) new WbmpDecoder().decode(out.toByteArray(), "image/vnd.wap.wbmp");
		assertNotNull(decoded);
		assertEquals(13, decoded.getWidth());
		assertEquals(5, decoded.getHeight());
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 13; x++)
				assertEquals("pixel " + x + "," + y, image.getRGB(x, y) == Color.black.getRGB(),
						(decoded.getRGB(x, y) & 0xffffff) == 0 && (decoded.getRGB(x, y) >>> 24) != 0);
	}
}
