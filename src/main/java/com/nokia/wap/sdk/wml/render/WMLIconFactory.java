/*
 * Builds small fixed-size Swing icons that are painted with plain graphics calls: blank spacers,
 * checkboxes, radio buttons and filled triangular arrows. Each public static method creates a new
 * private icon object holding its size and state. Nothing is cached or shared between icons. Each
 * icon is square, so its width and height both return the stored size. Checkbox and radio sizes
 * are forced odd, while arrow sizes are forced even.
 */
package com.nokia.wap.sdk.wml.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Implementing SwingConstants lets callers pass NORTH, SOUTH, EAST or WEST as the arrow direction.
 */
public class WMLIconFactory implements SwingConstants {
    public static Icon getArrowIcon (int direction, int size) {
        return new ArrowIcon (direction, size);
    }

    public static Icon getBlankIcon (int size) {
        return new BlankIcon (size);
    }

    public static Icon getCheckboxIcon (boolean selected, int size) {
        return new CheckboxIcon (selected, size);
    }

    public static Icon getRadioIcon (boolean selected, int size) {
        return new RadioIcon (selected, size);
    }

    /**
     * Occupies size by size pixels but paints nothing.
     */
    private static class BlankIcon implements Icon {
        private int size;

        public BlankIcon (int size) {
            this.size = size;
        }

        public final int getIconHeight () {
            return size;
        }

        public final int getIconWidth () {
            return size;
        }

        public void paintIcon (Component c, Graphics g, int x, int y) {}
    }

    private static class CheckboxIcon implements Icon {
        private int size;
        private boolean marked;

        public CheckboxIcon (boolean marked, int size) {
            // An even size is reduced by one so the box has a centre pixel where the diagonals
            // meet. For example, size 10 becomes 9, the box spans x to x+8, and both diagonals
            // cross at x+4.
            if ( (size & 1) == 0)
                size--;
            this.size = size;
            this.marked = marked;
        }

        public final int getIconHeight () {
            return size;
        }

        public final int getIconWidth () {
            return size;
        }

        public void paintIcon (Component c, Graphics g, int x, int y) {
            int xEnd = x + getIconWidth () - 1;
            int yEnd = y + getIconHeight () - 1;

            // Draws the outline as four one-pixel lines around the last pixel row and column
            // inside the icon.
            g.drawLine (x, y, xEnd, y);
            g.drawLine (xEnd, y, xEnd, yEnd);
            g.drawLine (xEnd, yEnd, x, yEnd);
            g.drawLine (x, yEnd, x, y);

            if (marked) {
                // The cross is inset one pixel from the outline so it never overdraws the border.
                g.drawLine (x + 1, y + 1, xEnd - 1, yEnd - 1);
                g.drawLine (xEnd - 1, y + 1, x + 1, yEnd - 1);
            }
        }
    } // CheckboxIcon

    private static class RadioIcon implements Icon {
        private int size;
        private boolean marked;

        public RadioIcon (boolean marked, int size) {
            // Keeps the size odd, for the same reason as the checkbox.
            if ( (size & 1) == 0)
                size--;
            this.size = size;
            this.marked = marked;
        }

        public final int getIconHeight () {
            return size;
        }

        public final int getIconWidth () {
            return size;
        }

        public void paintIcon (Component c, Graphics g, int x, int y) {
            // The outline is drawn starting one pixel up and to the left of (x, y).
            g.drawOval (x - 1, y - 1, getIconWidth (), getIconHeight ());

            if (marked)
                g.fillOval (x + 1, y + 1, getIconWidth () - 3,
                getIconHeight () - 3);
        }
    } // RadioIcon

    private static class ArrowIcon implements Icon, SwingConstants {
        private int size;
        private int direction;

        public ArrowIcon (int direction, int size) {
            // An odd size is reduced by one so that the tip at span / 2 lands on an exact pixel.
            if ( (size & 1) == 1)
                size--;
            this.size = size;
            this.direction = direction;
        }

        public final int getIconHeight () {
            return size;
        }

        public final int getIconWidth () {
            return size;
        }

        public void paintIcon (Component c, Graphics g, int x, int y) {
            Polygon arrow = new Polygon ();

            int xSpan = getIconWidth ();
            int ySpan = getIconHeight ();

            // Each arrow is a triangle whose base spans the full icon edge, with the base and tip
            // set a quarter of the span in from the sides. For example, size 10 facing NORTH has
            // its base at y+8 and its tip at (x+5, y+2). Any other direction value leaves the
            // polygon empty, so nothing is filled.
            switch (direction) {
                case NORTH:
                    arrow.addPoint (x, y + ySpan - ySpan / 4);
                    arrow.addPoint (x + xSpan, y + ySpan - ySpan / 4);
                    arrow.addPoint (x + xSpan / 2, y + ySpan / 4);
                    break;
                case SOUTH:
                    arrow.addPoint (x, y + ySpan / 4);
                    arrow.addPoint (x + xSpan, y + ySpan / 4);
                    arrow.addPoint (x + xSpan / 2, y + ySpan - ySpan / 4);
                    break;
                case EAST:
                    arrow.addPoint (x + xSpan / 4, y);
                    arrow.addPoint (x + xSpan / 4, y + ySpan);
                    arrow.addPoint (x + xSpan - xSpan / 4, y + ySpan / 2);
                    break;
                case WEST:
                    arrow.addPoint (x + xSpan - xSpan / 4, y);
                    arrow.addPoint (x + xSpan - xSpan / 4, y + ySpan);
                    arrow.addPoint (x + xSpan / 4, y + ySpan / 2);
                    break;
            }
            g.fillPolygon (arrow);
        }
    }
}
