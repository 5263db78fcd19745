package com.nokia.wap.sdk.wml.render;

import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;
import com.nokia.wap.sdk.wml.WMLImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * A <code>WMLImageView</code> is a custom View implementation for
 * rendering <code>WMLImage</code> elements in a Document.  It
 * inherits from the View class.
 *
 */

class WMLImageView extends View {
    /**
     * Image data associated with this view.
     */
    private ImageIcon image;
    private int imageHSpace;
    private int imageVSpace;
    private int imageHeight;
    private int imageWidth;
    private WMLImage.Align imageAlignment;
    private int imageBorder;

    /**
     * The WMLImage instance which corresponds to this view.
     */
    private WMLImage imageElement;

    /**
     * The TextComponent in which this view is rendered.
     */
    private JTextComponent textComponent;

    /**
     *  Creates a new WMLImageView object.
     */
    public WMLImageView (Element elem) {
        super (elem);
        // Runs in the constructor, so the element must already carry a WMLImage with an image icon
        // under ModelAttribute.
        initialize (elem);
    }

    /**
     * Returns the vertical alignment of the image.
     */
    public float getAlignment (int axis) {
        switch (axis) {
            case View.Y_AXIS:
                return getVerticalAlignment ();
            default:
                return super.getAlignment (axis);
        }
    }

    /**
     * Returns the image extents.
     */
    private int getExtent (int axis) {
        Dimension extent = getScreenExtent ();
        // The size is resolved by the WMLImage against the screen extent, which is 0 by 0 without
        // a Phone device.
        return axis == View.X_AXIS ? imageElement.getWidth (extent.width)
            : imageElement.getHeight (extent.height);
    }

    /**
     * Returns the highlight color.
     */
    protected Color getHighlightColor () {
        return textComponent.getSelectionColor ();
    }

    /**
     * Returns the image margins.
     */
    private int getMargin (int axis) {
        Dimension extent = getScreenExtent ();
        return axis == View.X_AXIS ? imageElement.getHorizontalMargin (
            extent.width) :
            imageElement.getVerticalMargin (extent.height);
    }

    /**
     * Returns the minimum span of the image.
     */
    public float getMinimumSpan (int axis) {
        // Minimum equals preferred, so layout never shrinks the image.
        return getPreferredSpan (axis);
    }

    /**
     * Returns the preferred span of the image.
     */
    public float getPreferredSpan (int axis) {
        // Image extent plus border and margin on both sides; extent 40, margin 2 and border 1 give
        // 46.
        int spans = 2 * (imageBorder + getMargin (axis));
        int extent = getExtent (axis);
        return extent + spans;
    }

    /**
     * Returns the screen extent.
     */
    private Dimension getScreenExtent () {
        Dimension extent = new Dimension (0, 0);
        WAPTerminal wapTerminal = DeviceManager.getCurrentDevice();
        if (wapTerminal != null) {
            WAPTerminalUI terminalUI = wapTerminal.getDeviceUI();
            if (terminalUI instanceof Phone) {
                Phone phone = (Phone) terminalUI;
                extent = phone.getDisplay().getContentExtent();
            }
        }
        return extent;
    }
    
    private float getVerticalAlignment () {
        // TOP maps to 0, MIDDLE to 0.5, and BOTTOM or any other value to 1, as fractions of the
        // view's height.
        if (imageAlignment == WMLImage.TOP)
            return 0;
        if (imageAlignment == WMLImage.MIDDLE)
            return .5f;
        if (imageAlignment == WMLImage.BOTTOM)
            return 1;
        return 1;
    }
    
    /**
     * Calculate the vertical offset from the top of the view where 
     * the text baseline should be drawn based on supplied alignment.
     */
    private int getVerticalOffset () {
        // Starts from the component's current graphics font; a styled document replaces it with
        // the element's own font.
        FontMetrics fm = textComponent.getGraphics().getFontMetrics();
        Document doc = getDocument();
        if (doc instanceof DefaultStyledDocument) {
            DefaultStyledDocument dsd = (DefaultStyledDocument) doc;
            Font f = dsd.getFont (getAttributes());
            fm = textComponent.getFontMetrics (f);
        }
        // TOP gives the full ascent, MIDDLE half of it, and others 0; paint raises the image by
        // this amount, so an ascent of 12 with MIDDLE lifts it 6 pixels.
        if (imageAlignment == WMLImage.TOP)
            return fm.getAscent ();
        if (imageAlignment == WMLImage.MIDDLE)
            return fm.getAscent () / 2;
        if (imageAlignment == WMLImage.BOTTOM)
            return 0;
        return 0;
    }

    /**
     * Initializes this view with the given element which is the 
     * WMLImage instance.
     */
    private void initialize (Element elem) {
        Object model = elem.getAttributes().getAttribute (
            StyleConstants.ModelAttribute);
        // Throws ClassCastException if the model attribute is not a WMLImage.
        imageElement = (WMLImage) model;
        image = imageElement.getImage();
        imageAlignment = imageElement.getAlignment ();		
		imageWidth = image.getIconWidth();
		imageHeight = image.getIconHeight();
    }

    /**
     * Determines if the image in the view's document is selected.
     */
    private boolean isSelected () {
        Element elem = getElement ();
        int p0 = elem.getStartOffset ();
        int p1 = elem.getEndOffset ();
        Highlighter h = textComponent.getHighlighter ();
        Highlighter.Highlight[] highlights = h.getHighlights ();

        // Check if the span is contained by a highlight.
        for (int i = highlights.length - 1; i >= 0; i--) {
            Highlighter.Highlight hi = highlights[i];
            int h0 = hi.getStartOffset ();
            int h1 = hi.getEndOffset ();
            // Same rule as the edit field: one highlight must cover the whole span.
            if (! (h0 > p0 || h1 < p1))
                return true;
        }
        return false;
    }

    /**
     * Returns the bounds for the location in the given model position.
     */
    public Shape modelToView (int pos, Shape a, Position.Bias b) 
        throws BadLocationException {
        int startOffset = getStartOffset ();
        int endOffset = getEndOffset ();

        // Check to make sure that the offset is a valid model offset 
        // for this view.
        if (pos < startOffset || pos > endOffset)
            return null;
        Rectangle r = a.getBounds ();
        // Any position past the start puts the caret at the right edge; the start itself stays at
        // the left edge.
        if (pos > startOffset)
            r.x += r.width;
        r.width = 0;
        return r;
    }

    /**
     * Paints the image. 
     */
    public void paint (Graphics g, Shape allocation) {
        // Save current graphics color.
        Color o = g.getColor ();

        // Compute the X and Y given the margin and border.
        int mx = getMargin (View.X_AXIS);
        int my = getMargin (View.Y_AXIS);
        int cv = getVerticalOffset ();

        // Get the image dimensions.
        int eX = getExtent (View.X_AXIS);
        int eY = getExtent (View.Y_AXIS);
        
        // Get the upper left X and Y of the drawing area.
        int htab = allocation.getBounds().x + imageBorder + mx;
        // The vertical offset is subtracted, so the image is drawn higher than the allocation's
        // top.
        int vtab = allocation.getBounds().y + imageBorder + my - cv;

        boolean selected = isSelected ();

        if (image != null)
            g.drawImage (image.getImage(), htab, vtab, eX, eY, 
                textComponent);

        if (imageBorder > 0) {
            // A selected image gets its border in the selection color; otherwise the current color
            // is kept.
            if (selected)
                g.setColor (textComponent.getSelectionColor ());

            // Draw the optional border.
            for (int bx = 1; bx <= imageBorder; bx++)
                g.drawRect (htab - bx, vtab - bx, eX - 1 + 2 * bx,
                    eY - 1 + 2 * bx);
        } else {
            if (selected) {
                g.setColor (textComponent.getSelectionColor ());
                // Without a border, selection is shown as a one-pixel frame just outside the
                // image.
                g.drawRect (htab - 1, vtab - 1, eX + 1, eY + 1);
            }
        }
        // Restore the original color.
        g.setColor (o);
    }

    /**
     * Sets the parent of the view.  In this case the JTextComponent
     * is retrieved. 
     */
    public void setParent (View parent) {
        super.setParent (parent);
        // Same container rule as the edit field: it must be a JTextComponent.
        if (parent != null)
            textComponent = (JTextComponent) getContainer ();
    }

    /**
     * Ignores size changes; the image keeps its own extent.
     */
    public void setSize (float width, float height) {
    }

    /**
     * Maps the given viewable coordinates to the corresponding model
     * location.
     */
    public int viewToModel (float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = (Rectangle) a;
        // Left of the right edge maps to the start, otherwise to the end; the allocation must be a
        // Rectangle.
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset ();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset ();
    }
}
