package com.nokia.wap.sdk.wml.render;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A <code>WMLBreakView</code> is a custom View implementation for
 * rendering <code>WMLBreak</code> elements in a Document.  It
 * inherits from the View class.
 *
 */

class WMLBreakView extends View {
    /**
     *  Creates a new WMLBreakView object.
     */
    public WMLBreakView (Element elem) {
        super (elem);
    }

    /**
     * Overrides View's implementation to force a line break by
     * returning a maximum forcebreak weight.
     */
    public int getBreakWeight (int axis, float pos, float len) {
        // On the X axis ForcedBreakWeight ends the enclosing row right after this view; other axes
        // keep View's default weight.
        if (axis == View.X_AXIS)
            return ForcedBreakWeight;
        else
            return super.getBreakWeight (axis, pos, len);
    }

    /**
     * Returns the WMLBreak's preferred span.
     */
    public float getPreferredSpan (int axis) {
        // Zero width so the break takes no room on the row, and a height of 1 so it still has a
        // nonzero extent on Y.
        if (axis == View.X_AXIS)
            return 0;
        else
            return 1;
    }
    
    /**
     * Returns the bounds for the location in the given model position.
     */
    public Shape modelToView (int pos, Shape a, Position.Bias b) 
        throws BadLocationException {
        // The caret box sits at the allocation's origin and uses the preferred spans, so it is 0
        // wide and 1 high.
        return new Rectangle (a.getBounds().x, a.getBounds().y,
            (int) getPreferredSpan (View.X_AXIS),
            (int) getPreferredSpan (View.Y_AXIS));
    }

    /**
     * Does nothing. The <code>WMLBreak</code> view is not painted.
     */
    public void paint (Graphics g, Shape allocation) {
        // Do nothing.
    }

    /**
     * Maps the given viewable coordinates to the corresponding model
     * location.
     */
    public int viewToModel (float x, float y, Shape a, Position.Bias[] bias) {
        // Every point maps to the element's start offset, since the break has no visible extent to
        // split.
        return getElement().getStartOffset();
    }
}
