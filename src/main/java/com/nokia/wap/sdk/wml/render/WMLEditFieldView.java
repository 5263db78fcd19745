package com.nokia.wap.sdk.wml.render;

import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A <code>WMLEditFieldView</code> is a custom View implementation for
 * rendering <code>WMLEditField</code> elements in a Document.  It
 * inherits from the View class.
 *
 */

public class WMLEditFieldView extends View {
    /**
     * The string with '[' and ']' added at ends.
     */
    private String  labelText;

    /**
     * The TextComponent in which this view is rendered.
     */
    private JTextComponent textComponent;

    /**
     *  Creates a new WMLEditFieldView object.
     */
    public WMLEditFieldView (Element elem) {
        super (elem);
    }

    /**
     * Returns the vertical alignment of the editfield.
     */
    public float getAlignment (int axis) {
        switch (axis) {
            case View.Y_AXIS:
                Font f = getLabelFont ();
                if (f != null && textComponent != null) {
                    FontMetrics fm = textComponent.getFontMetrics (f);
                    int height = fm.getHeight ();
                    int ascent = fm.getAscent () + fm.getLeading ();
                    // Alignment is the share of the line height above the baseline; ascent 10 plus
                    // leading 2 over height 16 gives 0.75.
                    return (float) ascent / height;
                } else
                    return 1.0f;
            default:
                return super.getAlignment (axis);
        }
    }

    /**
     * Overrides View's implementation to forbid any line breaks.
     */
    public int getBreakWeight (int axis, float pos, float len) {
        // The field is never broken on either axis, so its bracketed label always stays on one
        // row.
        return BadBreakWeight;
    }

    /**
     * Returns the ascii string with '[' and ']' on the whole string. 
     * For example, string " Test TEST *4.3 TEST*0234 TEST" would 
     * be converted to "[ Test TEST *4.3 TEST*0234 TEST]".
     */
    private String getLabel () {
        // The label is built once and then cached for the life of the view; later text or screen
        // changes do not rebuild it.
        if (labelText == null) {
            labelText = "";
            int s0 = getStartOffset ();
            int s1 = getEndOffset ();

            try {
                labelText = getDocument ().getText (s0, s1 - s0);
            } catch (BadLocationException e) {}

            // Determine if the string (with '[' and ']' on either side) will
            // fit into the space used by the editfield element and if not
            // shorten the string (by replacing from the end of the text by
            // an ellipsis) to fit.

            Font f = getLabelFont ();
            if (f == null) {
                String text = "[" + labelText + "]";
                labelText = null;
                return text;
            }
            // Needs textComponent, which is set only once setParent has been given a non-null
            // parent.
            FontMetrics fm = textComponent.getFontMetrics (f);
            // With no Phone device this width is 0, so any nonempty text is cut down to "[...]".
            int maxScreenWidth = getScreenExtent ().width;
            String word = "...";
            StringBuffer textWithBrackets = new StringBuffer (labelText);
            int length = labelText.length();

            // Empty text skips trimming and yields "[]".
            if (length > 0) {
                // Each pass keeps one character fewer and re-appends the ellipsis: "Hello" becomes
                // "Hell...", then "Hel...", down to "..." when nothing fits.
                while (fm.stringWidth ("[" + textWithBrackets.toString() + "]") > maxScreenWidth) {
                    if (length <= 0)
                        break;
                    textWithBrackets.replace (--length, textWithBrackets.length(), word);
                }
            }
            // The brackets are added only here, but the fit test above already counted their
            // width.
            labelText = "[" + textWithBrackets.toString() + "]";
        }
        return labelText;
    }

    /**
     * Returns the font for this view.
     */
    private Font getLabelFont () {
        Font f = null;
        // A font comes only from a Phone device UI; otherwise this returns null and the span and
        // alignment methods fall back to 1.
        WAPTerminal wapTerminal = DeviceManager.getCurrentDevice();
        if (wapTerminal != null) {
            WAPTerminalUI terminalUI = wapTerminal.getDeviceUI();
            if (terminalUI instanceof Phone)
                f = ((Phone) terminalUI).
                    getNearestFontMatch (null, 4, false, false);
        }
        return f;
    }

    /**
     * Returns the maximum span of the editfield.
     */
    public float getMaximumSpan (int axis) {
        // Minimum and maximum equal the preferred span, so layout can neither stretch nor shrink
        // the field.
        return getPreferredSpan (axis);
    }

    /**
     * Returns the minimum span of the editfield.
     */
    public float getMinimumSpan (int axis) {
        return getPreferredSpan (axis);
    }

    /**
     * Returns the preferred span of the editfield.
     */
    public float getPreferredSpan (int axis) {
        if (axis == View.X_AXIS) {
            Font f = getLabelFont ();
            if (f != null && textComponent != null) {
                FontMetrics fm = textComponent.getFontMetrics (f);
                // Width is that of the bracketed and possibly trimmed label.
                return fm.stringWidth (getLabel());
            } else
                return 1.0f;
        } else {
            Font f = getLabelFont ();
            if (f != null && textComponent != null) {
                FontMetrics fm = textComponent.getFontMetrics (f);
                // Height is the ascent alone; descent is not counted.
                return fm.getAscent ();
            } else
                return 1.0f;
        }
    }

    /**
     * Returns the screen extent.
     */
    private Dimension getScreenExtent () {
        // Stays 0 by 0 unless the current device UI is a Phone.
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

    /**
     * Determines if the span in the view's text is selected.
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

            // Selected only when one highlight covers the whole span; for an element at 5..9, a
            // highlight at 3..9 counts but 6..12 does not.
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
        // The end offset puts the caret at the right edge of the allocation.
        if (pos == endOffset) {
            r.x += r.width;
        } else {
            // There is no horizontal space between the characters so
            // the x coordinate will be either just before or just 
            // after the button label.
            Font f = getLabelFont ();
            FontMetrics fm = textComponent.getFontMetrics (f != null ? f : textComponent.getFont ());

            // The start offset leaves x at the left edge.
            if (pos > startOffset)
                r.x += fm.stringWidth (getLabel());
        }
        // The result is a zero-width caret line.
        r.width = 0;
        return r;
    }

    /**
     * Renders the text.
     */
    public void paint (Graphics g, Shape allocation) {
        Color o = g.getColor ();
        Rectangle alloc = allocation.getBounds ();

        int vtab = alloc.y;
        int htab = alloc.x;

        boolean selected = isSelected ();
        Color fg = selected ? textComponent.getSelectedTextColor () :
            textComponent.getForeground ();
        g.setFont (getLabelFont ());
        FontMetrics m = g.getFontMetrics ();
        if (selected) {
            g.setColor (textComponent.getSelectionColor ());
            g.fillRect (htab, vtab, alloc.width, alloc.height);
        }
        g.setColor (fg);
        // The baseline lies ascent minus descent below the top; ascent 10 and descent 3 put it 7
        // pixels down.
        g.drawString (getLabel (), htab, vtab + m.getAscent () 
            - m.getDescent ());
        g.setColor (o);
    }

    /**
     * Sets the parent of the view.  In this case the JTextComponent
     * is retrieved.
     */
    public void setParent (View parent) {
        super.setParent (parent);
        // The container is cast to JTextComponent, so this view must be hosted in a text
        // component; a null parent keeps the earlier one.
        if (parent != null)
            textComponent = (JTextComponent) getContainer ();
    }

    /**
     * Maps the given viewable coordinates to the corresponding model
     * location.
     */
    public int viewToModel (float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = (Rectangle) a;
        // Points left of the right edge map to the start with forward bias, the rest to the end
        // with backward bias; the allocation must be a Rectangle.
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset ();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset ();
    }
}
