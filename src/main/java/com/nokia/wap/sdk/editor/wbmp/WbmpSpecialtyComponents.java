/*
 * Builds the small icons and Swing widgets for choosing fill patterns and pen colours and for
 * previewing the pen. The shared icons are created once, when the class initializes: plain 15x15
 * swatches drawn in code and texture tiles decoded from WBMP resources, each with a description
 * from resources. Both combo boxes hold these icons as items and draw them through the same
 * renderer, which shows each icon beside its description. PenLabel reads the current stroke and
 * pen colour from an attribute bus each time it paints.
 */
package com.nokia.wap.sdk.editor.wbmp;

import com.nokia.wap.sdk.editor.wbmp.codec.WbmpDecoder;
import com.nokia.wap.sdk.editor.wbmp.model.EditAttributesBus;
import com.nokia.wap.sdk.util.Resources;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

// Class WbmpSpecialtyComponents
// Static class to make util components
class WbmpSpecialtyComponents
{

    /**
     * Draws a 15x15 one-bit swatch filled with c, with an optional black frame; n is a resource
     * key whose text becomes the icon's description.
     */
    private static final ImageIcon makeFlatImage(Color c,
            int borderWidth,
            String n)
    {
        BufferedImage newIm = new BufferedImage(15, 15,
                BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = (Graphics2D) newIm.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 15, 15);
        if (borderWidth > 0)
        {
            g.setColor(Color.black);
            g.setStroke(new BasicStroke(borderWidth));
            // The frame runs along pixels 1..14 and is centred on that path, so with width 2 (the
            // no-fill swatch) it covers about two pixel rows inside a 15-pixel tile.
            g.drawRect(1, 1, 13, 13);
        }
        g.dispose();
        ImageIcon icon = new ImageIcon(newIm,
                Resources.getString(WBMPEditorKit.class, null, n));
        newIm.flush();
        newIm = null;
        return icon;
    }

    /**
     * Resolves key n to a resource, decodes it as WBMP and wraps it in an icon. It returns null
     * when the resource is missing or when any exception occurs, whose message is printed to
     * standard error.
     */
    private static ImageIcon readTexture(String n)
    {
        URL iconURL = null;
        BufferedImage i = null;

        try
        {
            iconURL = Resources.getResource(WBMPEditorKit.class, null, n);
            if (iconURL != null)
            {
                InputStream in = iconURL.openStream();
                try
                {
                    i = new WbmpDecoder(in).decodeAsRenderedImage();
                }
                finally
                {
                    // The stream is closed even when decoding throws.
                    in.close();
                }
                ImageIcon icon = new ImageIcon(i);
                i.flush();
                i = null;
                return icon;
            }
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
        }
        return null;
    }

    public static class PatternSelector extends JComboBox
    {

        /**
         * Items are no fill, white, black and the two textures in that order, so a selected index
         * names the pattern. Using the static icons first runs the outer class's static block.
         */
        public PatternSelector(String a)
        {
            super(new Object[]
                    { no_fill__,
                            white__,
                            black__,
                            fifty__,
                            eleven__ });
            setRenderer(new ComboBoxRenderer());
        }

    } // PatternSelector

    /**
     * One label is reused for every cell; its colours follow the list's selection state, and each
     * value must be an ImageIcon.
     */
    private static class ComboBoxRenderer extends JLabel implements
            ListCellRenderer
    {

        public ComboBoxRenderer()
        {
            super();
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        /*
         * This method finds the image and text corresponding to the selected
         * value and returns the label, set up to display the text and image.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            //Set the icon and text.
            ImageIcon icon = (ImageIcon) value;
            setText(icon.getDescription());
            setIcon(icon);

            return this;
        }
    }

    public static class PenSelector extends JComboBox
    {

        public PenSelector()
        {
            // Black sits at index 0 and white at index 1, which is the order getColor relies on.
            super(new Object[]
                    { black__, white__ });
            setRenderer(new ComboBoxRenderer());
        }

        /**
         * Maps a list index to a pen colour: 1 gives white and any other index, including -1 for
         * no selection, gives black.
         */
        public Color getColor(int i)
        {
            if (i == 1)
            {
                return Color.white;
            }
            else
                return Color.black;
        }
    } // PenSelector

    /**
     * Under its normal content, draws a line in the bus's current stroke and pen colour; the bus
     * must be non-null.
     */
    public static class PenLabel extends JLabel
    {

        private EditAttributesBus attBus_ = null;

        public PenLabel(EditAttributesBus b)
        {
            super();
            attBus_ = b;
        }

        public PenLabel(String text, EditAttributesBus b)
        {
            super(text);
            attBus_ = b;
        }

        public PenLabel(String text, int alignment, EditAttributesBus b)
        {
            super(text, alignment);
            attBus_ = b;
        }

        public PenLabel(String text, Icon icon, int alignment, EditAttributesBus b)
        {
            super(text, icon, alignment);
            attBus_ = b;
        }

        public void paintComponent(Graphics g)
        {
            Graphics2D g2 = (Graphics2D) g;
            Color c = g2.getColor();
            Stroke s = g2.getStroke();
            BasicStroke stroke = null;
            Rectangle r;
            // With no stroke on the bus, only the ordinary label is painted.
            if ((stroke = attBus_.getStroke()) != null)
            {
                float strokewidth = stroke.getLineWidth();
                g2.setStroke(stroke);
                g2.setColor(attBus_.getPenColor());
                r = new Rectangle(getWidth(), getHeight());
                // A wide line is centred on y, so it is raised by half its width to stay inside
                // the label. For height 20 and width 4, y is 18.
                int y = (strokewidth == 1f) ? r.height - 1
                        : r.height - ((int) (strokewidth / 2d));
                // Stops a very wide stroke from pushing the line above the top edge.
                y = (y < 0 ? 0 : y);
                g2.drawLine(r.x,
                        y,
                        r.x + r.width,
                        y);
                // The original stroke and colour are put back before the label paints its own
                // text.
                g2.setStroke(s);
                g2.setColor(c);
            }
            super.paintComponent(g);
        }
    } // PenLabel
    /**
     * Shared by every selector instance and assigned only in the static block below.
     */
    private static ImageIcon white__;
    private static ImageIcon no_fill__;
    private static ImageIcon black__;
    private static ImageIcon fifty__;
    private static ImageIcon eleven__;

    static
    {
        white__ = makeFlatImage(Color.white, 0, "wbmpeditor.colors.label.white");
        black__ = makeFlatImage(Color.black, 0, "wbmpeditor.colors.label.black");
        no_fill__ = makeFlatImage(Color.white, 2,
                "wbmpeditor.colors.label.nofill");
        fifty__ = readTexture("wbmpeditor.textures.pattern.fifty");
        eleven__ = readTexture("wbmpeditor.textures.pattern.eleven");

    }
}
