/*
 * Renders a run of styled text as a label whose layout is relaxed for narrow screens. Breaking
 * falls back to the whole view when the superclass throws. The minimum width is the width of the
 * widest single character, and a run that is one whitespace character reports itself invisible. A
 * package-level helper measures the widest word-boundary segment of the run.
 */
package com.nokia.wap.sdk.wml.render;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.View;

/**
 * A <code>WMLInlineView</code> is a custom View implementation that 
 * extends LabelView.
 *
 */

public class WMLInlineView extends LabelView {
    /**
     *  Creates a new WMLInlineView object.
     */
    public WMLInlineView (Element elem) {
        super (elem);
    }

    /**
     * Breaks this view.
     */
    public View breakView (int axis, int p0, float pos, float len) {
        // Any exception thrown while breaking is swallowed, and the unbroken view is returned
        // instead of a fragment.
        try {
            return super.breakView (axis, p0, pos, len);
        } catch (Exception e) {
            return this;
        }
    }

    /**
     * Returns the pixel width of the longest segment between word boundaries. For "go home", the
     * segments are 0-2, 2-3 and 3-7, so "home" is measured. Ties keep the first segment, and a bad
     * location gives 0.
     */
    float getLongestWordSpan () {
        float longest = 0; 
        try {
            Document s = getDocument ();
            int s0 = getStartOffset ();
            int l = getEndOffset () - s0;
            String text = s.getText (s0, l);
            int e0 = s0;
            int e1 = s0;
            if (text != null && text.length() > 0) {
                BreakIterator words = BreakIterator.getWordInstance ();
                words.setText (text);
                int start = words.first ();
                int end = words.next ();
                while (end != BreakIterator.DONE) {
                    // start and end are indices into text, not document offsets. The starting e0 =
                    // e1 only matters as a zero length.
                    if ((end - start) > (e1 - e0)) {
                        e0 = start;
                        e1 = end;
                    }
                    start = end;
                    end = words.next ();
                }
            }
            if (e1 - e0 > 0) {
                FontMetrics fm = getFontMetrics ();
                longest = fm.stringWidth (text.substring (e0, e1));
            }
        } catch (BadLocationException e) {
            // not valid location. do nothing.
        }
        return longest;
    }

    /**
     * Returns the minimum span of the document.
     */
    public float getMinimumSpan (int axis) {
        // Along X, the run may shrink to the width of one character, so a line can hold as little
        // as a single glyph. Empty text or a bad location gives 0.
        if (axis == View.X_AXIS) {
            String text = "";
            int s0 = getStartOffset ();
            int s1 = getEndOffset ();

            try {
                text = getDocument ().getText (s0, s1 - s0);
            } catch (BadLocationException e) {}

            int max = 0;
            FontMetrics fm = getFontMetrics ();
            for (int i = 0; i < text.length (); i++)
                max = Math.max (max, fm.charWidth (text.charAt (i)));
            return max;
        }
        return super.getMinimumSpan (axis);
    }

    /**
     * Checks if the view is visible.
     */
    public boolean isVisible () {
        int start = getStartOffset ();
        int end = getEndOffset ();
        // Only single-character runs are tested. A lone whitespace character, or a run that cannot
        // be read, is reported as not visible.
        if ( (end - start) == 1) {
            Document doc = getDocument ();
            try {
                Segment s = new Segment ();
                doc.getText (start, end - start, s);
                if (Character.isWhitespace (s.array[s.offset]))
                    return false;
            } catch (BadLocationException ble) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Renders this InlineView.
     */
    public void paint (Graphics g, Shape a) {
        // The allocation must be a Rectangle, because it is cast before being passed on.
        super.paint (g, (Rectangle) a);
    }
}
