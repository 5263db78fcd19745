package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.LookupOp;
import java.awt.image.RGBImageFilter;
import java.awt.image.RescaleOp;

import javax.swing.event.ChangeEvent;

/**
 * A wrapper for the image buffer used to render the screen of the phone.
 */
public class ScreenBuffer extends AbstractBean implements MessageWriters {
	private static final int SCALE_MAX = 5;
	
	
	/** Background color for this screen. */
	private Color background;
	/** Foreground color for this screen. */
	private Color foreground;
	/** Bounds of this screen. */
	private Rectangle	screenExtent;
	/**
	 * The same object is returned by every getBounds call.
	 */
	private Rectangle screenExtentCopy;
	/** Scroll rectangle. */
	private Rectangle scrollRect;
	/** Extent of the image buffer for this screen. Typically larger than 
	 *	the screenExtent because of  scrolling.*/
	private Dimension	bufferExtent;
	/** Image buffer. */
	private BufferedImage	buffer;
	private IndexColorModel	cmodel;
	private Graphics2D  graphics;
	/** Filter used to alter the appearance of this image buffer */
	private BufferedImageOp filterOp;
	
	
	/**
	 * Creates a new screen buffer with the specified <code>
	 * width</code> and <code>height</code>.
	 *
	 * @param	width	Starting width.
	 * @param	height	Starting height.
	 */
	ScreenBuffer(int width, int height) {
		// Sizes below 1 are raised to 1, because BufferedImage rejects non-positive dimensions.
		// For example, (0, 120) gives a 1x120 screen.
		screenExtent = new Rectangle(Math.max(width, 1), Math.max(height, 1));
		// The scroll window starts at the origin and covers the whole screen.
		scrollRect = new Rectangle(0, 0, screenExtent.width, screenExtent.height);
		
		// The buffer starts at exactly the screen size; setBufferExtent enlarges it.
		buffer = createImageBuffer(getWidth(), getHeight());
	}
	
	
	/**
	 * Clears this screen using the background color.
	 */
	public void clear() {
		// Fills the whole buffer, including the area beyond the visible screen.
		fillRect(0, 0, getBufferWidth(), getBufferHeight(), getBackground());
	}
	
	
	/**
	 * Creates an opaque 8-bit index color model whose entries ramp linearly
	 * from a dark blue (index 0) to a light green (index 255).
	 */
	private IndexColorModel createColorModel() {
		int size = 256;
		byte[] r = new byte[size];
		byte[] g = new byte[size];
		byte[] b = new byte[size];
		byte[] a = new byte[size];
		
		Color bg = getBackground();
		Color fg = getForeground();		
		Color cCenter = new Color(110, 150, 100);
		Color cExtreme = new Color(0, 0, 64);

		// loop over color values in range of the screen buffer
		for(int i=0; i<size; i++) {
			// Integer linear interpolation: index 0 gives (0,0,64), index 255 gives (110,150,100),
			// and index 128 gives (55,75,82).
			r[i] = (byte) (((cCenter.getRed() - cExtreme.getRed()) * i + cExtreme.getRed() * 255) / 255);
			g[i] = (byte) (((cCenter.getGreen() - cExtreme.getGreen()) * i + cExtreme.getGreen() * 255) / 255);
			b[i] = (byte) (((cCenter.getBlue() - cExtreme.getBlue()) * i + cExtreme.getBlue() * 255) / 255);
			a[i] = (byte) 255;
		}
		
		return new IndexColorModel(8, size, r, g, b, a);	//8 bit, 256 colors
	}
	
	
	/**
	 * Creates a filtered <code>Image</code> from a pre-existing source image.
	 *
	 * @param	img	Source image.
	 * @param	fgSDK		Foreground color of the filtered image.
	 * @param	observer	Component whose toolkit creates the filtered image.
	 * @return	The filtered version of the source image.
	 */
	Image createFilteredImage(Image img, Color fgSDK, Component observer) {
		ImageProducer	source = img.getSource();
		ImageFilter	fil = new BinarizationFilter(fgSDK);
		source = new FilteredImageSource(source, fil);
		return observer.getToolkit().createImage(source);
	}

	
	/**
	 * Creates a <code>BufferedImageOp</code> that converts 
	 * <code>Image</code>s to grayscale.
	 *
	 * @return	The grayscale color filter.
	 */
    public static BufferedImageOp createGrayScaleColorSpaceFilter() {
    	return new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
    }
	
	
	/**
	 * Creates a <code>BufferedImageOp</code> that maps the gray level of each
	 * non-transparent pixel onto the range from <code>foreground</code>
	 * (black) to <code>background</code> (white). Fully transparent pixels
	 * become opaque <code>background</code> pixels.
	 *
	 * @param	foreground	Output color for black input pixels.
	 * @param	background		Output color for white and transparent input pixels.
	 * @return	An opaque grayscale filter with the given colors.
	 */
	public static BufferedImageOp createGrayScaleOpaqueFilter(Color foreground, Color background) {
		return new RGBOp(new OpaqueBinarizationFilter(foreground, background));
	}
	
	
	/**
	 * Creates a <code>BufferedImageOp</code> that replaces the color of all
	 * non-transparent pixels with <code>foreground</code>, with darker
	 * pixels becoming more opaque. Fully transparent pixels are left as they are.
	 *
	 * @param	foreground	Color to use as the replacement color for the foreground.
	 * @return	A transparent grayscale filter with the given RGB color.
	 */
	public static BufferedImageOp createGrayScaleTransparentFilter(Color foreground) {
		return new RGBOp(new BinarizationFilter(foreground));
	}
	

	/**
	 * Creates an new buffered image.
	 *
	 * @param	width	Desired width of the image buffer.
	 * @param	height	Height of the image buffer.
	 * @return	The newly created <code>BufferedImage</code>.
	 */
	private BufferedImage createImageBuffer(int width, int height) {
		// TYPE_INT_ARGB pixels start as 0, which is fully transparent. Grown regions therefore
		// stay transparent until drawn.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
	
	
	public static BufferedImageOp createInversionFilter() {
		return null;
	}

	
	/**
	 * Draws the given image at the given location.
	 *
	 * @param	image Image to draw.
	 * @param	x	x-coordinate.
	 * @param	y	y-coordinate.
	 * @param		fgSDK	Foreground color of the image being drawn.
	 * @param	observer	An image observer receiving updates on the image.
	 */
	void drawImage(Image image, int x, int y, Color fgSDK, Component observer) {
		//For the sake of simplicity, the image is filtered every time it is drawn.
		if(trackImage(image,observer))
		{
			// trackImage blocks the calling thread until the image has loaded. The filtered copy
			// is waited for too, so it is drawn complete.
			ImageProducer	source = image.getSource();
			ImageFilter fil = new BinarizationFilter(fgSDK);
			source = new FilteredImageSource(source, fil);
			Image imgFiltered =  observer.getToolkit().createImage(source);
			if(trackImage(imgFiltered,observer))
				getGraphics().drawImage(imgFiltered,x,y,observer);
		}
	}
	
	
	/**
	 * Draws a line with the specified <code>start</code>, <code>end</code>,
	 * and <code>color</code> attributes.
	 *
	 * @param	x0	Start x-coordinate.
	 * @param	y0	Start y-coordinate.
	 * @param	x1	End x-coordinate.
	 * @param	y1	End y-coordinate.
	 * @param	color	Color to use when drawing this line.
	 */
	void drawLine(int x0, int y0, int x1, int y1, Color color) {
		Graphics g = getGraphics();
		// The previous color is restored so the shared graphics keeps its drawing color for later
		// callers.
		Color oldColor = g.getColor();
		g.setColor(color);
		g.drawLine(x0, y0, x1, y1);
		g.setColor(oldColor);
	
		fireStateChanged();
	}
	
	
	/**
	 * Draws the outline of the specified rectangle.
	 *
	 * @param		x	x-coordinate of the upper left corner
	 *		of the rectangle to draw.
	 * @param		y	y-coordinate of the upper left corner
	 *		of the rectangle to draw.
	 * @param		w	Width of the rectangle to draw.
	 * @param		h	Height of the rectangle to draw.
	 * @param	color	Color to use when drawing this rectangle.
	 */
	void drawRect(int x, int y, int w, int h, Color color) {
		Graphics g = getGraphics();
		Color oldColor = g.getColor();
		g.setColor(color);
		// Graphics.drawRect covers width+1 by height+1 pixels. Subtracting one makes the outline
		// occupy exactly w by h pixels.
		g.drawRect(x, y, w-1, h-1);
		g.setColor(oldColor);
		
		fireStateChanged();
	}
	

	/**
	 * Draws the outline of a rectangle.
	 *
	 * @param	r	Source rectangle.
	 * @param	color	Color of the rectangle outline.
	 */
	void drawRect(Rectangle r, Color color) {
		drawRect(r.x, r.y, r.width, r.height, color);
	}
	
	
	/**
	 * Fills the specified rectangle.
	 *
	 * @param	x	x-coordinate of the upper left corner
	 *		of the rectangle to fill.
	 * @param	y	y-coordinate of the upper left corner
	 *		of the rectangle to fill.
	 * @param	w	Width of the rectangle to fill.
	 * @param	h	Height of the rectangle to fill.
	 * @param	color	Color to use when filling this rectangle.
	 */
	void fillRect(int x, int y, int w, int h, Color color) {
		Graphics g = getGraphics();
		Color oldColor = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(oldColor);
		
		fireStateChanged();
	}
	

	/**
	 * Fills a source rectangle.
	 *
	 * @param	r	Source rectangle.
	 * @param	color	Color of the filled region.
	 */
	void fillRect(Rectangle r, Color color) {
		fillRect(r.x, r.y, r.width, r.height, color);
	}
	
	
	public void fireStateChanged() {
		fireStateChanged(new ChangeEvent(this));
	}
	

	/**
	 * Gets the background color of this screen buffer.
	 */
	Color getBackground() {
		if(background==null)
			background = Color.white;
		return background;
	}
	 
	
	public Rectangle getBounds(){
		// Returns the same Rectangle on every call, refreshed from screenExtent. Changes made by a
		// caller never reach screenExtent and are overwritten on the next call.
		if (screenExtentCopy == null){
			screenExtentCopy = new Rectangle(screenExtent);
		}else{
			screenExtentCopy.setBounds(screenExtent);
		}
		return screenExtentCopy;
	}
	
	
	Dimension getBufferExtent() {
		// Taken from the buffer size on first use. After that only setBufferExtent changes it, and
		// it is also the clip that getGraphics sets.
		if(bufferExtent == null)
			bufferExtent = new Dimension(getBufferWidth(), getBufferHeight());
		return bufferExtent;
	}
	
	
	/**
	 * Gets the height of the image buffer. This may be larger than the 
	 * screen height if the virtual screen is being used.
	 *
	 * @return Height of image buffer.
	 */
	public int getBufferHeight() {
		return buffer.getHeight();
	}
	
	
	/**
	 * Gets the width of the image buffer. This may be larger than the 
	 * screen width if the virtual screen is being used.
	 *
	 * @return	Width of image buffer.
	 */
	public int getBufferWidth() {
		return buffer.getWidth();
	}

	
	public ColorModel getColorModel() {
		return buffer.getColorModel();
	}
	
	
	/**
	 * Gets the sub-region inside this buffer bounded by the given rectangle.
	 *
	 * @param		r	Source rectangle, or <code>null</code> for the entire buffer.
	 * @return	The sub-image filtered with <code>filterOp</code> if one has
	 * been set, or the unfiltered sub-image otherwise or if filtering fails.
	 */
	Image getFilteredImage(Rectangle r) {
		if(r == null)
			r = new Rectangle(getBufferExtent());

		// This call is outside the try block, so a rectangle beyond the buffer throws to the
		// caller. The sub-image shares its pixel data with buffer.
		BufferedImage subImage = buffer.getSubimage(r.x, r.y, r.width, r.height);
		
		try {			
			boolean bParam;
			// These op types accept the same image as source and destination, but they also get a
			// new destination so the shared sub-image keeps its pixels. Other ops get one too.
			bParam = ((filterOp instanceof LookupOp) 
					||(filterOp instanceof RescaleOp) 
					||(filterOp instanceof ColorConvertOp));

			if(bParam) {
				return filterOp.filter(subImage, null);
			} else if(filterOp != null) {
				return filterOp.filter(subImage, null);
			} else {
				return subImage;
			}
		}
		catch (Exception e) {
			System.err.println("ScreenBuffer.getFilteredImage: " + e);
			return subImage;
		}
	}
	

	/**
	 * Gets the foreground color of this screen buffer.
	 */
	Color getForeground() {
		if(foreground==null)
			foreground = Color.black;
		return foreground;
	}
	
	
	/**
	 * Returns the graphics object for the buffered image.
	 *
	 * @return	The <code>Graphics2D</code> for this buffered image.
	 */
	public Graphics2D getGraphics() {
		if(graphics == null) {
			// Created once per buffer. growImageBuffer clears it because it would otherwise draw
			// into the old image.
			graphics = buffer.createGraphics();
			graphics.setColor(getForeground());
		}
		// The clip is reset on every call, so a clip set by an earlier caller never persists.
		graphics.setClip(new Rectangle(getBufferExtent()));
		
		return graphics;
	}
	
	
	/**
	 * Gets the height of the screen.
	 *
	 * @return Height of screen.
	 */
	public int getHeight() {
		return screenExtent.height;
	}
	
	
	/**
	 * Gets the unfiltered image buffer of this screen buffer.
	 */ 
	Image getImage() {
		return buffer;
	}

	
	/**
	 * Gets the color of the pixel at the specified <code>x</code>,
	 * <code>y</code> coordinate.
	 *
	 * @param	x	x-coordinate
	 * @param	y	y-coordinate
	 * @return	Color at the given coordinates, or <code>null</code> if
	 *		they lie outside the screen.
	 */
	Color getPixel(int x, int y) {
		
		// The bounds are the screen, not the buffer, so pixels in the buffer area beyond the
		// screen read as null.
		if(x < 0 || x >= getWidth())
			return null;
		
		if(y < 0 || y >= getHeight())
			return null;
		
		 // Color(int) ignores the alpha byte of the ARGB value, so the returned color is always
		 // opaque.
		 return new Color(buffer.getRGB(x,y));
		
	}

	
	/**
	 * Gets the scroll rectangle in offset coordinates.
	 */
	public Rectangle getScroll() {
		return scrollRect;
	}

	
	/**
	 * Gets the width of the screen.
	 *
	 * @return	Width of screen.
	 */
	public int getWidth() {
		return screenExtent.width;
	}

	
	/**
	 * Grows the image buffer by <code>scaleX</code> and <code>scaleY</code>
	 * coordinate positions. 
	 *
	 * @param	scaleX	Offset in x coordinates.
	 * @param	scaleY	Offset in y coordinates.
	 */
	private void growImageBuffer(int scaleX, int scaleY) {
		if(buffer == null)
			return;

		// Nothing happens unless at least one axis grows. A negative value on the other axis is
		// treated as zero.
		if(scaleX <= 0 && scaleY <= 0)
			return;
		
		if(scaleX < 0)
			scaleX = 0;
		
		if(scaleY < 0)
			scaleY =0;
		
		BufferedImage curBuffer = buffer;

		// The color is read from the old graphics before it is dropped and then applied to the new
		// one.
		Color oldColor = getGraphics().getColor();

		buffer = createImageBuffer(curBuffer.getWidth() + scaleX, 
								   curBuffer.getHeight() + scaleY);
		// Rows are copied at the old width into the top-left corner of the new buffer. The added
		// strips stay transparent.
		int[] line = new int[curBuffer.getWidth()];
		
		for(int y=0; y<curBuffer.getHeight(); y++) {
			curBuffer.getRGB(0, y, line.length, 1, line, 0, 0);
			buffer.setRGB(0, y, line.length, 1, line, 0, 0);
		}

		// Forces getGraphics to create a context on the new buffer.
		graphics.dispose();
		graphics = null;
		getGraphics().setColor(oldColor);
		
		fireStateChanged();
	}

	
	/**
	 * Sets the background color of this screen buffer.  This color
	 * will be used when the screen is displayed.
	 *
	 * @param	bg Color to set.
	 */
	void setBackground(Color bg) {
		background = bg;
	}

	
	/**
	 * Sets the buffer image extent to the specified <code>width</code> 
	 * and <code>height</code> (in pixels). Positive values smaller than
	 * the screen extent are raised to the screen extent; values that are
	 * not positive leave the corresponding extent unchanged. The image
	 * buffer grows if the specified width or height exceeds its current size.
	 * <p>Note that a virtual screen can be scrolled by calling
	 * {@link #setScrollPosition(int, int) setScrollPosition(x, y)}.</p>
	 *
	 * @param	width Width of the image buffer, in pixels.
	 * @param	height Height of the image buffer, in pixels.
	 */
	public void setBufferExtent(int width, int height) {
		// Positive widths below the screen width are raised to it. Zero or a negative width leaves
		// the extent as it is.
		if(width > 0)
			getBufferExtent().width = Math.max(width, getWidth());
		
		if(height > 0)
			getBufferExtent().height = Math.max(height, getHeight());

		// Growth uses the raw argument. Example: with screen and buffer at 100x80,
		// setBufferExtent(150, 0) gives an extent of 150x80 and grows the buffer by 50x0 to
		// 150x80.
		int growWidth = width - getBufferWidth();
		if(growWidth < 0)
			growWidth = 0;
		
		int growHeight = height - getBufferHeight();
		if(growHeight < 0)
			growHeight = 0;
		
		growImageBuffer(growWidth, growHeight);
	}
		
	
	/**
	 * Sets color filters to apply to the image when it is displayed. 
	 * Filter classes need to implement the 
	 * <code>java.awt.image.BufferedImageOp</code> interface.
	 *
	 * @param	op	Image operation to apply for this buffer.
	 */
	public void setFilter(BufferedImageOp op) {
		filterOp = op;
	}
	
	
	/**
	 * Sets the foreground color of this screen buffer. This color is the
	 * initial drawing color of the buffer's graphics object.
	 * 
	 * @param	fg Color to set.
	 */
	void setForeground(Color fg) {
		this.foreground = fg;
	}

	
	/**
	 * Sets the color of the pixel at the specified <code>x</code>,
	 * <code>y</code> coordinate.
	 *
	 * @param	x	x-coordinate.
	 * @param	y	y-coordinate.
	 * @param	color	Color for the pixel at (<code>x</code>,<code>y</code>).
	 */
	void setPixel(int x, int y, Color color) {

		if(x < 0 || x >= getWidth())
			return;
		
		if(y < 0 || y >= getHeight())
			return;

		Graphics g = getGraphics();
		Color oldColor = g.getColor();
		g.setColor(color);
		g.drawLine(x, y, x, y);
		g.setColor(oldColor);
		
		fireStateChanged();
	}

	
	/**
	 * Sets the scroll origin of the rectangle in offset coordinates.
	 */
	public void setScrollPosition(int x, int y) {
		boolean	changed	= false;
		// This is the largest origin that keeps the scroll window inside the buffer extent.
		// Example: with an extent 150 wide and a window 100 wide, max is 50, so x=30 sets 30, x=70
		// is clamped to 50, and x=-5 is ignored.
		Dimension paramMax = new Dimension(getBufferExtent().width - getScroll().width,
									 getBufferExtent().height - getScroll().height);
		if(x>=0 && x<paramMax.width) {
			if(x != scrollRect.x) {
				scrollRect.x = x;
				changed = true;
			}
		} else if(x>=0 && scrollRect.x<paramMax.width) {
			scrollRect.x = paramMax.width;
			changed = true;
		}
		if(y>=0 && y<paramMax.height) {
			if(y != scrollRect.y) {
				scrollRect.y = y;
				changed = true;
			}
		} else if(y>=0 && scrollRect.y<paramMax.height) {
			scrollRect.y = paramMax.height;
			changed = true;
		}
		// Listeners are notified only when the origin actually moved.
		if(changed)
			fireStateChanged();
	}

	
	/**
	 * Sets the scroll region of the screen buffer to the given size,
	 * clipped to the screen extent. Passing <code>null</code> resets the
	 * scroll origin to zero and the scroll region to the screen extent.
	 *
	 * <p>Note that a virtual screen can be scrolled by calling
	 * {@link #setScrollPosition(int, int) setScrollPosition(x, y)}.</p>
	 * 
	 * @param	dim	Desired scroll region size, or <code>null</code>.
	 */
	public void setScrollRegion(Dimension dim) {
		if(dim!=null) {
			// new Rectangle(dim) sits at the origin, so the size is clipped to the screen size.
			// The scroll origin keeps its current value.
			Rectangle scrollRegion = screenExtent.intersection(new Rectangle(dim));
			scrollRect.width = scrollRegion.width;
			scrollRect.height = scrollRegion.height;
		} else {
			scrollRect.x = scrollRect.y = 0;
			scrollRect.width = screenExtent.width;
			scrollRect.height = screenExtent.height;
		}
	}
	
	
	/**
	 * Waits until the given image has been loaded completely, using a
	 * <code>MediaTracker</code>.
	 *
	 * @param	image	Image to track to completion.
	 * @param	observer Component the media tracker is created for.
	 * @return <code>true</code> if <code>image</code> has completed loading
	 * 			without errors, <code>false</code> otherwise.
	 */
	static boolean trackImage(Image image, Component observer) {

		// A null image or observer counts as a failed load.
		if((image ==null)  || (observer == null))
		{
			return false;
		}
		
		MediaTracker tracker = new MediaTracker(observer);
		
		tracker.addImage(image, 0);

		try {
			// Blocks until loading finishes or fails. An interrupt is caught below and returns
			// false.
			tracker.waitForID(0);
			
			if(tracker.isErrorAny()) {
				DebugMsg.println("ScreenBuffer.trackImage: Error loading image");
				return false;
			}
		} catch(Exception e) {
	    	DebugMsg.println("ScreenBuffer.trackImage: Exception: " + e);
	    	e.printStackTrace();
	    	return false;
		}
		return true;
	}	
	
	
	// Inner classes
	private static interface RGBFilterOperation {
		/**
		 * The shared signature lets RGBOp apply the same per-pixel filters that also serve as AWT
		 * ImageFilters.
		 */
		public int filterRGB(int x, int y, int rgb);
	}

	
	private static class BinarizationFilter extends RGBImageFilter implements RGBFilterOperation {
        private Color cOpaque;

        BinarizationFilter(Color foreground) {
        	this.cOpaque = foreground;
        	// The filter ignores x and y, so AWT may filter the palette entries of index-color
        	// images instead of each pixel.
        	canFilterIndexColorModel = true;
        }
        
        public int filterRGB(int x, int y, int rgb) {
        	// Fully transparent pixels pass through unchanged. Any other alpha is replaced below.
        	if ((rgb & 0xff000000) != 0) {
        		// RGB grayscale
        		int gray = (int)(0.3 * (rgb >> 16 & 0xff) + (0.59) * (rgb >> 8 & 0xff) + (0.11) * (rgb  & 0xff)) ;
        		if(gray < 0)
        			gray = 0;
        		if(gray > 255)
        			gray = 255;
        		// White (gray 255) gives alpha 0, black (gray 0) gives alpha 255, and gray 128
        		// gives alpha 127.
        		rgb = 255 - gray;	// darker pixels become more opaque
        		rgb = rgb << 24 | (cOpaque.getRGB() & 0xffffff);
        	}
        	return rgb;
        }
    }

	
	private static class OpaqueBinarizationFilter extends RGBImageFilter implements RGBFilterOperation {
		private int minR, minG, minB;
		private int minR255, minG255, minB255;
		private int maxR, maxG, maxB;
		private int maxRGB;
		
		OpaqueBinarizationFilter(Color minColor, Color maxColor) {
			minR = minColor.getRed();
			// The minimum is pre-scaled by 255 so filterRGB can interpolate in integers.
			minR255 = 255 * minR;
			minG = minColor.getGreen();
			minG255 = 255 * minG;
			minB = minColor.getBlue();
			minB255 = 255 * minB;
			maxR = maxColor.getRed();
			maxG = maxColor.getGreen();
			maxB = maxColor.getBlue();
			maxRGB = maxColor.getRGB();
			canFilterIndexColorModel = true;
		}
		
		public int filterRGB(int x, int y, int rgb) {
			if((rgb & 0xff000000) != 0) {
				// RGB grayscale
        		int gray = (int)(0.3 * (rgb >> 16 & 0xff) + (0.59) * (rgb >> 8 & 0xff) + (0.11) * (rgb  & 0xff)) ;
        		if(gray < 0)
        			gray = 0;
        		if(gray > 255)
        			gray = 255;
				// Each channel runs linearly from the min color at gray 0 to the max color at gray
				// 255, always fully opaque. Example: with min (0,0,64), max white and gray 128,
				// blue is (191*128 + 16320)/255 = 159.
				rgb = 0xff000000
					| ((((maxR - minR) * gray + minR255) / 255) << 16) & 0x00ff0000
					| ((((maxG - minG) * gray + minG255) / 255) << 8) & 0x0000ff00
					| (((maxB - minB) * gray + minB255) / 255) & 0x000000ff;
        	} else {
        		// Transparent pixels take the max color, including that color's own alpha.
        		rgb = maxRGB;
        	}
        	return rgb;
		}
	}
	
	private static class RGBOp implements BufferedImageOp {
		private RGBFilterOperation filterOp;
		
		public RGBOp(RGBFilterOperation filterOp) {
			this.filterOp = filterOp;
		}

		/**
		 * A null color model means the source's model. The result is a blank image of the source's
		 * size.
		 */
		public BufferedImage createCompatibleDestImage(BufferedImage src,ColorModel cm) {
		    
			if ( cm == null ){                  
		        cm = src.getColorModel();
			}
			
		    int w = src.getWidth();
		    int h = src.getHeight();
		    BufferedImage img = new BufferedImage(cm, 
		                                      cm.createCompatibleWritableRaster(w,h), 
		                                      cm.isAlphaPremultiplied(),
		                                      null);
		    return img;
		}

		public final BufferedImage filter(BufferedImage src, BufferedImage dst) {
			
			if(dst == null)
			{
				dst = createCompatibleDestImage(src, null);
			}

			// With no operation, the destination is returned without any source pixels copied.
			if(filterOp != null)
			{
					// getRGB and setRGB convert through the default ARGB model, so any pair of
					// image types works, one pixel at a time.
					for(int y=0; y<src.getHeight(); y++) 
						for(int x=0; x<src.getWidth(); x++) 
							dst.setRGB(x, y, filterOp.filterRGB(x, y, src.getRGB(x, y)));
			}
			return dst;			
		}
		
		public final Rectangle2D getBounds2D(BufferedImage src) {
			return  src.getRaster().getBounds();
		}

		/**
		 * This is an identity mapping, since the filters change colors and never geometry.
		 */
		public final Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {

			if(dstPt == null)
			{
				dstPt = new Point2D.Float(); 
			}
			
			dstPt.setLocation(srcPt.getX(), srcPt.getY());
			return dstPt;

		}
	
		/**
		 * null means no rendering hints.
		 */
		public final RenderingHints getRenderingHints() {
			return null;

		}

	}
}
