/*
 * Simulates a phone screen as four ScreenBuffer layers: a full-screen overlay, a one-line softkey
 * strip, and content plus content-decoration layers that fill the rest. Each layer is built by
 * createBuffer with a change listener that discards that layer's cached Image and asks the phone
 * to repaint the display rectangle, so the next paint rebuilds the image from the buffer's
 * filtered pixels. paintDisplayTiles composites the cached images: a visible overlay is drawn
 * alone; otherwise visible content, framed by decorations when insets are set, is drawn, then the
 * softkey strip along the bottom. Size, colors and fonts come from phone properties, with fonts
 * resolved through a lazily built map that falls back to plainer styles and the medium size.
 */
package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PhoneDisplay extends AbstractBean implements MessageWriters
{
    private static final boolean useSecondaryDisplayBuffer = false;

    private Phone phone;

    /**
     * Read from the "display.imageRect" property; it is the clip test, the repaint region and the
     * origin for painting and for the content panel.
     */
    private Rectangle displayRect;
    /**
     * Filled lazily by getWidth or getHeight from the pixel-size properties and only assigned
     * while null, so later property changes do not resize the display.
     */
    private Dimension displaySize;
    /**
     * Content buffer size minus the content insets; setContentInsets nulls it and recomputes it.
     */
    private Dimension contentExtent;

    private Insets contentInsets;

    ScreenBuffer contentBuffer;
    private ScreenBuffer contentDecorationsBuffer;
    private ScreenBuffer softkeyBuffer;
    private ScreenBuffer overlayBuffer;
    private BufferedImage displayBuffer;

    /**
     * Cached renderings of the four buffers; null means stale, and the matching get...BufferImage
     * method rebuilds it on the next paint.
     */
    private transient Image contentBufferImage;
    private transient Image contentDecorationsBufferImage;
    private transient Image softkeyBufferImage;
    private transient Image overlayBufferImage;

    private JPanel contentPanel;

    /**
    *  True if a filter renders the display pixel colors.
    */
    private boolean displayFilterEnabled;
    /**
     * All flags start false, so nothing is painted until the content or overlay layer is made
     * visible.
     */
    private boolean softkeysActive;
    private boolean contentActive;
    private boolean overlayActive;
    private boolean alertActive;

    /**
    *  HashMap of Fonts defined in properties, indexed by e.g. "medium.plain".
    */
    private HashMap fontMap;

    PhoneDisplay(Phone phone, boolean filterEnabled)
    {
        this.phone = phone;
        displayRect = phone.getRectangle("display.imageRect");

        // displayRect must be set first: getWidth and getHeight fall back to getBounds when the
        // pixel-size properties are absent.
        createBufferTiles(filterEnabled);
    }

    /**
     * The filter is chosen from displayFilterEnabled at creation time, which is why
     * createBufferTiles stores that flag before making any buffer.
     */
    ScreenBuffer createBuffer(int width, int height)
    {
        ScreenBuffer buffer = new ScreenBuffer(width, height);

        if(isBufferDisplayFilterEnabled())
        {
            buffer.setFilter(ScreenBuffer.createGrayScaleTransparentFilter(getDisplayForeground()));
        }

        buffer.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // The source is compared with the four layer fields, so a change event from
                    // any other buffer made here leaves caches alone and triggers no repaint.
                    boolean redraw = false;
                    // if the rgb pixels have changed, discard the cached Image
                    if(e.getSource() == overlayBuffer)
                    {
                        overlayBufferImage = null;
                        redraw = true;
                    }
                    else if(e.getSource() == contentBuffer)
                    {
                        contentBufferImage = null;
                        redraw = true;
                    }
                    else if(e.getSource() == contentDecorationsBuffer)
                    {
                        contentDecorationsBufferImage = null;
                        redraw = true;
                    }
                    else if(e.getSource() == softkeyBuffer)
                    {
                        softkeyBufferImage = null;
                        redraw = true;
                    }

                    if(redraw)
                    {
                        repaint();
                    }
                }
            });
        return buffer;
    }

    private void createBufferTiles(boolean displayFilterEnabled)
    {
        this.displayFilterEnabled = displayFilterEnabled;
        // Besides being allocated here, the image supplies a Graphics for measuring the softkey
        // font.
        displayBuffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        // create buffers for each screen region
        overlayBuffer = createBuffer(getWidth(), getHeight());
        FontMetrics fm = displayBuffer.getGraphics().getFontMetrics(getSoftKeyFont());
        // The softkey strip is one softkey-font line tall; with a 96x65 display and a 15-pixel
        // font height the strip is 96x15 and the content layers 96x50.
        softkeyBuffer = createBuffer(getWidth(), fm.getHeight());

        int contentWidth = getWidth();
        int contentHeight = getHeight() - softkeyBuffer.getHeight();
        contentBuffer = createBuffer(contentWidth, contentHeight);
        // Decorations match the content size so both layers share one coordinate space when insets
        // carve out the content area.
        contentDecorationsBuffer = createBuffer(contentWidth, contentHeight);
        contentDecorationsBuffer.clear();
    }

    private void createFontMap()
    {
        // Pairs of map key and default font spec in the name-style-size form read by Font.decode;
        // a "display.font.<key>" phone property overrides each default.
        String[] fontDefaultPairs = new String[]
        {
            "small.plain",
            "sansserif-plain-9",
            "small.bold",
            "sansserif-bold-9",
            "small.italic",
            "sansserif-italic-9",
            "small.bolditalic",
            "sansserif-bolditalic-9",
            "medium.plain",
            "sansserif-plain-12",
            "medium.bold",
            "sansserif-bold-12",
            "medium.italic",
            "sansserif-italic-12",
            "medium.bolditalic",
            "sansserif-bolditalic-12",
            "large.plain",
            "sansserif-plain-18",
            "large.bold",
            "sansserif-bold-18",
            "large.italic",
            "sansserif-italic-18",
            "large.bolditalic",
            "sansserif-bolditalic-18",
            "monospaced.plain",
            "monospaced-plain-12",
            "monospaced.bold",
            "monospaced-bold-12",
            "monospaced.italic",
            "monospaced-italic-12",
            "monospaced.bolditalic",
            "monospaced-bolditalic-12"
        };

        fontMap = new HashMap();

        for(int i = 0; i < fontDefaultPairs.length; i += 2)
        {
            Font fallback = fontDefaultPairs[i + 1] != null ?
                Font.decode(fontDefaultPairs[i + 1]) : null;
            fontMap.put(fontDefaultPairs[i], getDisplayFont(fontDefaultPairs[i], fallback));
        }
    }

    /**
     * A null Graphics or image is skipped without drawing; the phone serves as the ImageObserver.
     */
    private void drawImage(Graphics g, Image i, int x, int y)
    {
        if(g != null)
        {
            if(i != null)
            {
                g.drawImage(i, x, y, getPhone());
            }
        }
    }

    /**
     * A non-null image is drawn over a background-filled rectangle of its own size, then the
     * overlay is shown; a null image clears the overlay and hides it.
     */
    public void drawOverlayImage(Image overlayImage, int x, int y)
    {
        if(overlayImage != null)
        {
            setOverlayVisible(false);

            ScreenBuffer overlay = getOverlayBuffer();
            // With the filter on, the buffer's own background is used for the fill; otherwise the
            // display background property color is used.
            Color color = isBufferDisplayFilterEnabled() ? overlay.getBackground() : getDisplayBackground();
            overlay.fillRect(x, y, overlayImage.getWidth(getPhone()), overlayImage.getHeight(getPhone()), color);

            drawImage(overlay.getGraphics(), overlayImage, x, y);
            setOverlayVisible(true);
            // Firing the change drops the cached overlay image; without it a repaint could show
            // the previous overlay rendering.
            overlay.fireStateChanged();
        }
        else
        {
            getOverlayBuffer().clear();
            setOverlayVisible(false);
        }
    }

    /**
     * Clears the whole overlay, then draws the text once in the large bold font, truncated with
     * "..." to the display width and centered; null text leaves the overlay untouched.
     */
    public void drawOverlayText(String text)
    {
        if(text != null)
        {
            setOverlayVisible(false);

            ScreenBuffer overlay = getOverlayBuffer();
            Color color = isBufferDisplayFilterEnabled() ? overlay.getBackground() : getDisplayBackground();
            overlay.fillRect(0, 0, getDisplayWidth(), getDisplayHeight(), color);

            Graphics2D g2 = overlay.getGraphics();
            Font font = getFontMatch("large", "bold");
            TextLayout layout = getTextLayout(text, getDisplayWidth(), font);
            if(layout != null)
            {
                Rectangle b = layout.getBounds().getBounds();
                // TextLayout.draw takes a baseline, so the maximum ascent is added to the centered
                // top; for a 96x65 display, bounds 60x20 and ascent 14, the text is drawn at x 18
                // and baseline y 36.
                int leading = g2.getFontMetrics(font).getMaxAscent();
                b.translate(0, leading);
                layout.draw(g2, (getDisplayWidth() - b.width) / 2, (getDisplayHeight() - b.height) / 2 + leading);
            }
            setOverlayVisible(true);
            overlay.fireStateChanged();
        }
    }

    Rectangle getBounds()
    {
        return displayRect;
    }

    public ScreenBuffer getContentBuffer()
    {
        return contentBuffer;
    }

    /**
     * Rebuilt from the buffer's filtered pixels at its current scroll position whenever the change
     * listener has nulled the cache.
     */
    private Image getContentBufferImage()
    {
        if(contentBufferImage == null)
        {
            contentBufferImage = contentBuffer.getFilteredImage(contentBuffer.getScroll());
        }

        return contentBufferImage;
    }

    ScreenBuffer getContentDecorationsBuffer()
    {
        return contentDecorationsBuffer;
    }

    private Image getContentDecorationsBufferImage()
    {
        if(contentDecorationsBufferImage == null)
        {
            contentDecorationsBufferImage = contentDecorationsBuffer.getFilteredImage(contentDecorationsBuffer.getScroll());
        }

        return contentDecorationsBufferImage;
    }

    /**
     * For a 96x50 content buffer with insets top 10, left 2, bottom 0 and right 2 the extent is
     * 92x40.
     */
    public Dimension getContentExtent()
    {
        if(contentExtent == null)
        {
            Insets insets = getContentInsets();
            contentExtent =
                new Dimension(
                    contentBuffer.getWidth() - (insets.left + insets.right),
                    contentBuffer.getHeight() - (insets.top + insets.bottom));
        }

        return contentExtent;
    }


    /**
     * Zero insets, the default, make paintDisplayTiles draw the content image directly without
     * decorations.
     */
    Insets getContentInsets()
    {
        if(contentInsets == null)
        {
            contentInsets = new Insets(0, 0, 0, 0);
        }

        return contentInsets;
    }

    /**
     * Creates once a JPanel that is added to the phone and placed over the display rectangle at
     * the content buffer's size, so Swing drawing on it goes into the content buffer rather than
     * onto the screen.
     */
    public JPanel getContentPanel()
    {
        if(contentPanel == null)
        {
            contentPanel = new JPanel()
                {
                    {
                        setVisible(true);
                        // Double buffering is off so painting goes straight to the Graphics
                        // supplied, which getGraphics takes from the content buffer.
                        setDoubleBuffered(false);
                    }

                    public Graphics getGraphics()
                    {
                        // Each call returns a new Graphics created from the content buffer's, so
                        // callers can dispose it without affecting the buffer's own Graphics.
                        return contentBuffer.getGraphics().create();
                    }

                    /* via JComponent */
                    public Dimension getMaximumSize()
                    {
                        // Minimum, maximum and preferred sizes all equal the content buffer size,
                        // keeping layout from resizing the panel.
                        return getPreferredSize();
                    }

                    /* via JComponent */
                    public Dimension getMinimumSize()
                    {
                        return getPreferredSize();
                    }

                    public Dimension getPreferredSize()
                    {
                        return new Dimension(contentBuffer.getWidth(),
                            contentBuffer.getHeight());
                    }

                    public boolean isShowing()
                    {
                        // Reports only the panel's own visibility, so it counts as showing
                        // whatever the state of its parents.
                        return isVisible();
                    }

                    public void paint(Graphics g)
                    {
                        super.paint(g);
                        // After the panel paints into the buffer, the composited display is
                        // repainted so the change reaches the screen.
                        PhoneDisplay.this.repaint();
                    }

                    public void repaint(long tm, int x, int y, int w, int h)
                    {
                        super.repaint(tm, x, y, w, h);
                    }
                };

            phone.add(contentPanel);
            contentPanel.reshape(displayRect.x, displayRect.y, contentBuffer.getWidth(),
                contentBuffer.getHeight());
        }

        return contentPanel;
    }

    public Color getDisplayBackground()
    {
        // Defaults to a light green-yellow when the property is absent.
        return phone.getColor("display.pixels.background", new Color(240, 255, 200));
    }

    Font getDisplayFont(String key, Font fallback)
    {
        return phone.getFont("display.font." + key, fallback);
    }

    Color getDisplayForeground()
    {
        return phone.getColor("display.pixels.foreground", Color.black);
    }

    private int getDisplayHeight()
    {
        // Pixel dimensions default to the size of the display image rectangle.
        return phone.getInteger("display.pixels.height", getBounds().height);
    }

    private int getDisplayWidth()
    {
        return phone.getInteger("display.pixels.width", getBounds().width);
    }

    private int getDisplayZoom()
    {
        return phone.getInteger("display.pixels.scale", 1);
    }

    /**
     * Resolves a size and style to a font, treating null or empty arguments as "medium" and
     * "plain"; for "large" and "bolditalic" with no large fonts it tries large italic, bold and
     * plain, then medium bolditalic.
     */
    Font getFontMatch(String size, String style)
    {
        if(size == null || size.length() == 0)
        {
            size = "medium";
        }

        if(style == null || style.length() == 0)
        {
            style = "plain";
        }

        Font result = null;

        if(fontMap== null)
        {
            createFontMap();
        }

        result = (Font)fontMap.get(size + "." + style);

        if(result == null)
        {
            if("bolditalic".equals(style))
            {
                result = (Font)fontMap.get(size + "." + "italic");

                if(result == null)
                {
                    result = (Font)fontMap.get(size + "." + "bold");

                    if(result == null)
                    {
                        result = (Font)fontMap.get(size + "." + "plain");

                        if(result == null)
                        {
                            // try a medium font
                            result = getFontMatch("medium", style);
                        }
                    }
                }
            }
            else
            {
                if("bold".equals(style) || "italic".equals(style))
                {
                    result = (Font)fontMap.get(size + "." + "plain");
                    if(result == null)
                    {
                        result = getFontMatch("medium", style);
                    }
                }
                else
                {
                    // Any other style falls back to the medium size only when the size is not
                    // already medium; a missing medium font yields null.
                    if(!("medium".equals(size)))
                    {
                        result = getFontMatch("medium", style);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Logical size 4 is medium; values below it map to small and values above it to large.
     */
    static String getFontSizeNameFromLogical(int logicalSize)
    {
        String name;
        if(logicalSize > 4)
        {
            name = "large";
        }
        else if(logicalSize < 4)
        {
            name = "small";
        }
        else
        {
            name = "medium";
        }
        return name;
    }

    public int getHeight()
    {
        if(displaySize == null)
        {
            displaySize = new Dimension(getDisplayWidth(), getDisplayHeight());
        }

        return displaySize.height;
    }

    /**
     * Measures with the content buffer's render context; null or empty text yields the height of a
     * sample line with width 0, so blank lines still take vertical space.
     */
    Dimension getLineMetrics(String s, Font font)
    {
        FontRenderContext fontRenderContext = getContentBuffer().getGraphics().getFontRenderContext();
        if(s != null && s.length() > 0)
        {
            return font.getStringBounds(s, fontRenderContext).getBounds().getSize();
        }
        // no text: height of a typical line, zero width
        Rectangle result = font.getStringBounds("Typical Arbitrary String", fontRenderContext).getBounds();
        result.width = 0;
        return result.getSize();
    }

    Font getOptionFont()
    {
        return getDisplayFont("option", getFontMatch("medium", "bold"));
    }

    ScreenBuffer getOverlayBuffer()
    {
        return overlayBuffer;
    }

    private Image getOverlayBufferImage()
    {
        if(overlayBufferImage == null)
        {
            overlayBufferImage = overlayBuffer.getFilteredImage(overlayBuffer.getScroll());
        }

        return overlayBufferImage;
    }

    Phone getPhone()
    {
        return phone;
    }

    Font getSoftKeyFont()
    {
        return getDisplayFont("softkey", getFontMatch("medium", "bold"));
    }

    ScreenBuffer getSoftkeyBuffer()
    {
        return softkeyBuffer;
    }

    private Image getSoftkeyBufferImage()
    {
        if(softkeyBufferImage == null)
        {
            softkeyBufferImage = softkeyBuffer.getFilteredImage(softkeyBuffer.getScroll());
        }

        return softkeyBufferImage;
    }

    /**
     * Removes one trailing character at a time until the layout fits the width, adding "..." from
     * the first removal on; "Hello world" that is too wide becomes "Hello worl...", then "Hello
     * wor...", and so on.
     */
    TextLayout getTextLayout(String s, int width, Font font)
    {
        FontRenderContext fontRenderContext = getContentBuffer().getGraphics().getFontRenderContext();
        StringBuffer sb = new StringBuffer(s);
        boolean extra = false;
        String extraString = "...";
        TextLayout result = null;

        for(;;)
        {
            try
            {
                result = new TextLayout(sb.toString() + (extra ? extraString : ""), font, fontRenderContext);
            }
            catch(IllegalArgumentException iae)
            {
                result = null;
                break;
            }

            // The loop also ends once every character is gone, leaving "..." alone even if it is
            // wider than the width.
            if((sb.length() == 0) || result.getBounds().getBounds().width <= width)
            {
                break;
            }
            else
            {
                extra = true;
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return result;
    }

    TextLayout getTextLayout(AttributedString as, FontRenderContext frc, int width, boolean wordWrap)
    {
        return null;
    }

    Font getTitleFont()
    {
        return getDisplayFont("title", getFontMatch("medium", "plain"));
    }

    public int getWidth()
    {
        if(displaySize == null)
        {
            displaySize = new Dimension(getDisplayWidth(), getDisplayHeight());
        }

        return displaySize.width;
    }

    /**
     * Breaks text at character positions, not word boundaries, taking the longest prefix that fits
     * each time; null or empty source gives an empty array.
     */
    String[] getWrappedText(String source, int width, Font fnt)
    {
        Vector lines = new Vector();

        if(source != null && source.length() > 0)
        {
            FontMetrics fm = getContentBuffer().getGraphics().getFontMetrics(fnt);
            int start = 0;
            int end;

            while(start < source.length())
            {
                end = source.length();
                // every line keeps at least one character
                while(end > start + 1 && fm.stringWidth(source.substring(start, end)) > width)
                {
                    end--;
                }
                lines.addElement(source.substring(start, end));
                start = end;
            }
        }

        String[] result = new String[lines.size()];
        if(result.length > 0)
        {
            lines.copyInto(result);
        }
        return result;
    }

    public boolean isBufferDisplayFilterEnabled()
    {
        return displayFilterEnabled;
    }

    boolean isContentVisible()
    {
        return contentActive;
    }

    boolean isDisplayUnderlineSupported()
    {
        return phone.getBoolean("display.font.underlineSupported", false);
    }

    boolean isOverlayVisible()
    {
        return overlayActive;
    }

    boolean isSoftkeyAreaVisible()
    {
        return softkeysActive;
    }

    public void paintComponent(Graphics g)
    {
        // Paints nothing when the clip misses the display rectangle.
        if(!getBounds().intersects(g.getClipBounds()))
        {
            return;
        }

        Insets insets = getPhone().getInsets();
        // The display is drawn at its rectangle offset by the phone's insets.
        int x = displayRect.x + insets.left;
        int y = displayRect.y + insets.top;
        Graphics2D g2 = (Graphics2D)g;

        paintDisplayTiles(g, x, y);
    }

    private void paintDisplayTiles(Graphics g, int x, int y)
    {
        if(isOverlayVisible())
        {
            drawImage(g, getOverlayBufferImage(), x, y);
        }
        else if(isContentVisible())
        {
            Insets contentInsets = getContentInsets();

            // Zero or negative insets mean the content image covers the display area directly.
            if(contentInsets.top <= 0 && contentInsets.left <= 0 &&
                contentInsets.bottom <= 0 && contentInsets.right <= 0)
            {
                drawImage(g, getContentBufferImage(), x, y);
            }
            else
            {
                // paint decorations around the inset area, then the content inside it
                Rectangle outer = contentDecorationsBuffer.getBounds();
                outer.setLocation(x, y);
                // inner is the inset content area; decorations are clipped to the ring between
                // outer and inner, and the content image is drawn with its top-left at the inner
                // corner, clipped to the content extent.
                Rectangle inner = new Rectangle(
                    outer.x + contentInsets.left, outer.y + contentInsets.top, getContentExtent().width, getContentExtent().height);
                Area area = new Area(outer);
                area.subtract(new Area(inner));

                Graphics2D editView = (Graphics2D)(g.create());
                editView.clip(area);
                drawImage(editView, getContentDecorationsBufferImage(), x, y);
                editView.dispose();

                editView = (Graphics2D)(g.create());
                editView.clip(inner);
                drawImage(editView, getContentBufferImage(), inner.x, inner.y);
                editView.dispose();
            }

            if(isSoftkeyAreaVisible()) // last
            {
                // The strip sits at the bottom; with display height 65 and strip height 15 it is
                // drawn 50 pixels below the top.
                int yOffset = getHeight() - softkeyBuffer.getHeight();
                drawImage(g, getSoftkeyBufferImage(), x, y + yOffset);
            }
        }
    }

    public void repaint()
    {
        // Only requests a repaint of the display rectangle; painting happens later through
        // paintComponent.
        phone.repaintRegion(getBounds());
    }

    public void setBufferDisplayFilterEnabled(boolean displayFilterEnabled)
    {
        // Filters are reassigned to every existing buffer only when the flag actually changes.
        boolean changed = displayFilterEnabled != this.displayFilterEnabled;
        this.displayFilterEnabled = displayFilterEnabled;

        if(changed)
        {
            ScreenBuffer[] buffers =
                new ScreenBuffer[]
                {
                    contentBuffer,
                    contentDecorationsBuffer,
                    softkeyBuffer,
                    overlayBuffer
                };
            for(int i = 0; i < buffers.length; i++)
            {
                ScreenBuffer buffer = buffers[i];
                if(buffer != null)
                {
                    if(displayFilterEnabled)
                    {
                        buffer.setFilter(ScreenBuffer.createGrayScaleTransparentFilter(getDisplayForeground()));
                    }
                    else
                    {
                        buffer.setFilter(null);
                    }
                }
            }
            repaint();
        }
    }

    /**
     * Updates the shared Insets object in place, so an Insets earlier returned by getContentInsets
     * reflects the new values.
     */
    void setContentInsets(int top, int left, int bottom, int right)
    {
        if(contentInsets == null)
        {
            contentInsets = new Insets(0, 0, 0, 0);
        }
        contentInsets.top = top;
        contentInsets.left = left;
        contentInsets.bottom = bottom;
        contentInsets.right = right;
        // getContentExtent caches its result, so it must be cleared before being recomputed for
        // the new insets.
        contentExtent = null;
        getContentExtent();
    }

    /**
    *  Makes the content layer of the browser's display visible.
    *
    *  @param showFlag if true, the content layer is shown and a visible overlay layer is hidden;
    *  if false, the content layer is hidden.
    */
    void setContentVisible(boolean showFlag)
    {
        if(contentActive != showFlag)
        {
            contentActive = showFlag;
            // When an overlay is hidden here, setOverlayVisible itself issues the repaint.
            if(contentActive && isOverlayVisible())
            {
                setOverlayVisible(false);
            }
            else
            {
                repaint();
            }
        }
        else
        {
            // Showing content that is already visible still hides a visible overlay.
            if(showFlag && isOverlayVisible())
            {
                setOverlayVisible(false);
                repaint();
            }
        }
    }

    /**
    *  Makes the overlay layer of the browser's display visible.
    *
    *  @param showFlag if true, the overlay layer is shown; if false the overlay is hidden.
    */
    public void setOverlayVisible(boolean showFlag)
    {
        // Repaints only when the flag changes, which is why drawOverlayImage and drawOverlayText
        // also fire a buffer change.
        if(overlayActive != showFlag)
        {
            overlayActive = showFlag;
            repaint();
        }
    }

    void setSoftkeyAreaVisible(boolean showFlag)
    {
        // Same change-only repaint rule as for the overlay; the strip only paints while content is
        // visible.
        if(softkeysActive != showFlag)
        {
            softkeysActive = showFlag;
            repaint();
        }
    }

}
