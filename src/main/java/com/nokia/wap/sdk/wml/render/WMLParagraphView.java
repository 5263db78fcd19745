package com.nokia.wap.sdk.wml.render;

import com.nokia.wap.sdk.wml.WML;
import com.nokia.wap.sdk.wml.WMLElement;
import com.nokia.wap.sdk.wml.WMLParagraph;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * A paragraph view whose wrapping follows the WML paragraph mode, and which collapses to zero size
 * when it holds only a trailing one-character chunk.
 */
public class WMLParagraphView extends ParagraphView {

	private boolean nowrap = false;
	
	/**
	 * Create a paragraph view
	 * 
	 *  @param elem  Construct a ParagraphView for the element
	 */
	public WMLParagraphView(Element elem) {
		super(elem);

		Object tagSymbol = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if (tagSymbol instanceof WML.Tag) {
			WML.Tag symbol = (WML.Tag)tagSymbol;

			// Take the paragraph rendering mode from the wml model element
			WMLElement componentModel = (WMLElement)elem.getAttributes().getAttribute(StyleConstants.ModelAttribute);
			if (componentModel instanceof WMLParagraph) {
				WMLParagraph paragraphModel = (WMLParagraph)componentModel;
				// Only a WMLParagraph model can turn nowrap on. Other models keep wrapping.
				nowrap = (paragraphModel.getMode() == WMLParagraph.NOWRAP);
			}
			
			if (symbol.equals(WML.Tag.P)) {	// <P element>
				// A <p> gets no insets, no extra line spacing, and the alignment stored in its
				// attributes.
				setInsets((short)0, (short)0, (short)0, (short)0);
				setJustification(StyleConstants.getAlignment(elem.getAttributes()));
				setLineSpacing(0.0f);
			}
		}
	}

	/**
	 * Calculates the size requirements for this box along minor axis.
	 */
	@Override
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
		r = super.calculateMinorAxisRequirements(axis, r);
		
		// Raising the minimum to the preferred width stops the parent from narrowing a nowrap
		// paragraph below its unwrapped width.
		if (nowrap) {
			r.minimum = r.preferred;
		}
	
		return r;
	}

    /**
     * Determines how attractive a break opportunity in
     * this view is.  
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @param pos the potential location of the start of the
     *   broken view.  This may be useful for calculating tab
     *   positions.
     * @param len specifies the relative length from &gt;p0
     *   where a potential break is desired.
     * @return the weight, which should be a value between
     *   ForcedBreakWeight and BadBreakWeight.
     */
    public int getBreakWeight(int axis, float pos, float len) {
		// Along the X axis every position is a forced break
		if (axis == View.X_AXIS) {
			// A forced break weight along X makes the row layout break at each opportunity it
			// tests.
			return ForcedBreakWeight;
		}
		return super.getBreakWeight(axis, pos, len);
    }

	/**
	 * Fetch a child view.
	 * <p>
	 * This is a broken down view if it is possible to break this view.
	 * 
	 * @param index 	the index of the layout view 
	 * @return the broken view
	 * 
	 */
	@Override      
	public View getLayoutView(int index) {
		return super.getLayoutView(index);
	}
	
   	/**
   	 * Get the number of layout (broken down) child Views
   	 * 
	 * @return the child view count
   	 */
	@Override
	public int getLayoutViewCount() {
		return super.getLayoutViewCount();
	}
	
	/**
	 * Get the maximum size of the paragraph
	 * <p>
	 * For invisible paragraphs the maximum size is always 0x0.
	 * 
	 * @param axis the axis of interest
	 * 
	 * @return 0x0 for invisible paragraphs, the result from the superclass otherwise.
	 */
	@Override
	public float getMaximumSpan(int axis) {
		// All three span methods return 0 when isVisible is false, so a hidden paragraph takes no
		// space.
		if (!isVisible()) {
			return 0;
		}
		return super.getMaximumSpan(axis);
	}

	
	/**
	 * Get the minimum size of the paragraph
	 * <p>
	 * For invisible paragraphs the minimum size is always 0x0.
	 * 
	 * @param axis the axis of interest
	 * 
	 * @return 0x0 for invisible paragraphs, the result from the superclass otherwise.
	 */
	@Override
	public float getMinimumSpan(int axis) {
		if (!isVisible()) {
			return 0;
		}
		return super.getMinimumSpan(axis);
	}

	
	/**
	 * Get the preferred size of the paragraph
	 * <p>
	 * For invisible paragraphs the preferred size is always 0x0.
	 * 
	 * @param axis the axis of interest
	 * 
	 * @return 0x0 for invisible paragraphs, the result from the superclass otherwise.
	 */
	@Override
	public float getPreferredSpan(int axis) {
		if (!isVisible()) {
			return 0;
		}
		return super.getPreferredSpan(axis);
	}

	/**
	 * Determines visibility of this paragraph
	 * <p>
	 * If the only visible section of a paragraph is the newline character
	 * we don't want it to show up.
	 * 
	 * @return true if the paragraph is visible, false otherwise.
	 */
	@Override
	public boolean isVisible() {
		int lastView = getLayoutViewCount() - 1;

		// Check the sub-views to see if they are visible
		for (int i=0; i < lastView; i++) {
			if (getLayoutView(i).isVisible()) {
				return true;
			}
		}

		// If the last view holds just the newline character
		// treat the paragraph as invisible
		if (lastView > 0) {
			View vChunk = getLayoutView(lastView);
			if (vChunk.getEndOffset() - vChunk.getStartOffset() == 1) {
				return false;
			}
		}
		
		return true;
	}
}
