package com.nokia.wap.sdk.wml.render;

import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;
import com.nokia.wap.sdk.wml.WMLElement;
import com.nokia.wap.sdk.wml.WMLOption;
import com.nokia.wap.sdk.wml.WMLOptionElement;
import com.nokia.wap.sdk.wml.WMLOptionGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Renders one option or option group as a fixed-size line: a state icon followed by the element's
 * text. Width and font come from the current Phone device. Selection colours come from the text
 * component captured in setParent.
 */
class WMLOptionView extends View {
	private JTextComponent textComponent;
	
	private String labelText;
	private transient Icon selectedIcon, unselectedIcon;
	
	public WMLOptionView(Element elem) {
		super(elem);

		int lineStartIndex = elem.getStartOffset();
		int lineLength = elem.getEndOffset() - lineStartIndex;
		
		try {
			// Reads the element's whole text range once. A bad range leaves the label null, and
			// paint then draws no text.
			labelText = elem.getDocument().getText(lineStartIndex, lineLength);
		}
		catch (BadLocationException ex) {
			labelText = null;
		}
		
		WMLElement componentModel = (WMLElement)elem.getAttributes().getAttribute(StyleConstants.ModelAttribute);
		// Icons are built lazily in getIcon and cached in these fields, so they start out empty.
		if (componentModel instanceof WMLOption) {
			selectedIcon = null;
			unselectedIcon = null;
		}
	}
	
	@Override
	public float getAlignment(int axis) {
		switch (axis) {
		default:
			return super.getAlignment(axis);
		}
	}
	
	/**
	 * Get the icon that shows the state of the option: a checkbox or radio icon for
	 * an option element, an arrow icon for an option group.
	 * 
	 * @param size  the size of the icon
	 * @return an icon to display to indicate the state of the item represented by this view
	 */
	private Icon getIcon(int size) {
		// The cached icon keeps the size it had on the first call for that state. A later call
		// with another size still gets the cached icon.
		Icon icon = null;
		
		WMLElement componentModel = (WMLElement)getElement().getAttributes().getAttribute(StyleConstants.ModelAttribute);
		if (componentModel instanceof WMLOption) {
			if (componentModel instanceof WMLOptionElement) {
				WMLOptionElement element = (WMLOptionElement)componentModel;
				
				boolean selected = element.isSelected();
				icon = selected ? selectedIcon : unselectedIcon;
				if(icon == null) {	// If no cached icon, get a new one
					// A multiple-selection parent gets checkbox icons. Any other parent gets radio
					// icons.
					if (element.getSelectionParent().isMultiple()) {
						icon = WMLIconFactory.getCheckboxIcon(selected, size);
					}
					else {
						icon = WMLIconFactory.getRadioIcon(selected, size);
					}
				
					// Cache the icon for this element
					if (selected) {
						selectedIcon = icon;
					}
					else {
						unselectedIcon = icon;
					}
				}
			}
			else if (componentModel instanceof WMLOptionGroup) {
				// An option group reuses the selectedIcon field to cache its arrow, since a group
				// has no selected or unselected state here.
				icon = selectedIcon;
				if (icon == null) {
					icon = selectedIcon = WMLIconFactory.getArrowIcon(SwingConstants.SOUTH, size);
				}
			}
		}
		return icon;
	}

	/**
	 * Get the text to render for this view.
	 * 
	 * @return the text to render for this view
	 */
	private String getLabel() {
		return labelText;
	}
	
	/**
	 * Get the font to render for this view.
	 * 
	 * @return the font of the current phone device, or {@code null} if there is none
	 */
	private Font getLabelFont() {
		// Returns null when there is no current device or its UI is not a Phone. Callers must
		// handle a null font.
		WAPTerminal device = DeviceManager.getCurrentDevice();
		if (device != null) {
			WAPTerminalUI deviceUI = device.getDeviceUI();
			if (deviceUI instanceof Phone) {
				return ((Phone)deviceUI).getNearestFontMatch(null, 4, true, false);
			}
		}
		return null;
	}

	/**
	 * Get the maximum span of the view
	 * <p>
	 * This implementation simply delegates to the {@link #getPreferredSpan} method.
	 * 
	 * @param axis  method returns either the maximum width or height 
	 * of the view, representing the largest view area reported.
	 */
	@Override
	public float getMaximumSpan(int axis) {
		// Maximum and minimum both equal the preferred span, so the view never stretches or
		// shrinks.
		return getPreferredSpan(axis);
	}
	
	/**
	 * Get the minimum span of the view
	 * <p>
	 * This implementation simply delegates to the {@link #getPreferredSpan} method.
	 * 
	 * @param axis  method returns either the minimum width or height 
	 * of the view, representing the smallest view area reported.
	 */
	@Override
	public float getMinimumSpan(int axis) {
		return getPreferredSpan(axis);
	}

	/**
	 * Get the preferred span
	 * <p>
	 * The method returns either the width or height based on the value of 
	 * {@code axis}.
	 * 
	 * @param axis  method returns either the preferred width or height 
	 * of the view. In the case of the X_AXIS, we
	 * return the width of the content extent of the phone display. 
	 * In the case of the Y_AXIS, we return the height of the label font.
	 */
	@Override
	public float getPreferredSpan(int axis) {
		// The width is the phone display's content width. Without a Phone device it is 0.
		if (axis == X_AXIS) {
			return getScreenExtent().width;
		}
		else {
			Font labelFont = getLabelFont();
			// The font height needs the text component, which is only set once setParent has run
			// with a parent.
			if ((labelFont != null) && (textComponent != null)) {
				FontMetrics fm = textComponent.getFontMetrics(labelFont);
				return fm.getHeight();
			}
		}
		return 16.0f;	// Fallback height when no font is available
	}
	
	/**
	 * Get the width and height of the device emulation screen.
	 * 
	 * @return width and height of the device emulation screen.
	 */
	private Dimension getScreenExtent() {
		Dimension dim = new Dimension(0, 0);
		WAPTerminal device = DeviceManager.getCurrentDevice();
		if (device != null) {
			WAPTerminalUI deviceUI = device.getDeviceUI();
			if (deviceUI instanceof Phone) {
				dim = ((Phone)deviceUI).getDisplay().getContentExtent();
			}
		}
		return dim;
	}

	/**
	 * Return {@code true} if view is completely selected by some text selection.
	 */
	private boolean isSelected() {
        Element  e = getElement();
        int   start = e.getStartOffset();
        int     end = e.getEndOffset();
		
		// Needs textComponent, so it must only run after setParent. Only a highlight that covers
		// the whole element counts; a partial overlap leaves the view unselected.
		Highlighter.Highlight[] highlights = textComponent.getHighlighter().getHighlights();
		// If any entire selection contains this area
		for (int i = highlights.length - 1; i >= 0; i--) {
			Highlighter.Highlight hletr = highlights[i];
			int hStart = hletr.getStartOffset();	// selection start
			int     hEnd = hletr.getEndOffset();	// selection end
			if ((hStart <= start) && (hEnd >= end)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Map a model offset to a location in this view.
	 * 
	 * @param pos  the offset
	 * @param a    the shape
	 * @param b    the bias
	 * @return a zero-width {@link Rectangle} at the location of the offset,
	 * {@code null} if {@code pos} is out of bounds
	 * @throws BadLocationException if {@code pos} is invalid
	 */
	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int  start = getStartOffset();
        int    end = getEndOffset();
		// Offsets outside the element return null instead of throwing.
		if ((pos >= start) && (pos <= end)) {
			Rectangle r = a.getBounds();
			// The end offset maps to the right edge of the allocation.
			if (pos == end) {
				r.x += r.width;
			}
			else {
				Graphics g = textComponent.getGraphics();
				Font labelFont = getLabelFont();
				FontMetrics fm = (labelFont != null) ? g.getFontMetrics(labelFont) : g.getFontMetrics();

				// This must match the layout in paint. For example, height 16, descent 3 and
				// leading 1 give padding 4 and iconSize 16 - 8 - 1 = 7, so the text starts at 4 +
				// 7 + 4 = 15.
				int padding = fm.getDescent() + fm.getLeading();
				int iconSize = fm.getHeight() - (2 * padding) - 1;
				
				int xOffset = padding;					// Left-justified (padded) content
				if (getIcon(iconSize) != null) {
					xOffset += (iconSize + padding);
				}
				if (pos > start) {
					// Adds the width of the label characters that come before pos.
					xOffset += fm.getStringBounds(getLabel(), 0, (pos - start), g).getBounds().width;
				}
				r.x += xOffset;
			}
			r.width = 0;
			return r;
		}
		return null;
	}
	
	@Override
	public void paint(Graphics g, Shape s) {
		Color origColor = g.getColor();
		int xOffset = s.getBounds().x;
		int yOffset = s.getBounds().y;

		boolean selected = isSelected();
		Color labelColor = (selected) 
				? textComponent.getSelectedTextColor()
				: textComponent.getForeground();

		// Setting the font first makes the following getFontMetrics measure the label font.
		g.setFont(getLabelFont());				// This sets the font not only for render but also for measuring (FontMetrics)
		FontMetrics fm = g.getFontMetrics();	// Gets the metrics for the font set with setFont
		
		int padding = fm.getDescent() + fm.getLeading();
		int iconSize = fm.getHeight() - (2 * padding) - 1;
		
		// Fill the selection background
		if (selected) {
			g.setColor(textComponent.getSelectionColor());
			// The fill starts one pixel above and to the left of the allocation.
			g.fillRect(xOffset - 1, yOffset - 1, s.getBounds().width + 1, s.getBounds().height + 1);
		}
		g.setColor(labelColor);

		// Paint the option widget image
		int labelStartX = padding;	// Left-justified (padded) content
		Icon tmpIcon = getIcon(iconSize);
		if (tmpIcon != null) {
			// The anti-aliasing hint is set on a copy and the copy is disposed, so the hint does
			// not carry over to the label or to later painting.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			tmpIcon.paintIcon(textComponent, g2, xOffset + padding, yOffset + padding + 1);
			g2.dispose();
			
			// Moves the text past the icon plus one more padding, the same offset modelToView
			// uses.
			labelStartX += (iconSize + padding);
		}
		
		// Paint the option widget text (label)
		String label = getLabel();
		if ((label != null) && (label.length() > 0)) {
			// The baseline is placed at the ascent, so the text's top sits at the top of the
			// allocation.
			g.drawString(label, xOffset + labelStartX, yOffset + fm.getAscent());
		}

		// Restores the caller's colour, which the selection fill and label changed.
		g.setColor(origColor);
	}
	
	/**
	 * Set the parent of the view
	 * 
	 * @param parent the parent of the view, <code>null</code> if none
	 */
	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		// On detach (null parent) the previously captured component is kept.
		if (parent != null) {
			textComponent = (JTextComponent)getContainer();
		}
	}
	
	/**
	 * Provides a mapping from the view coordinate space to the document model.
	 * Points left of the right edge map to the start offset, all others to the end offset.
	 * 
	 * @param x 	the X coordinate
	 * @param y 	the Y coordinate
	 * @param shape the shape
	 * @param bias  the bias
	 * @return the location within the model that best represents the given point of view
	 */
	@Override
	public int viewToModel(float x, float y, Shape shape, Position.Bias[] bias) {
		// The shape must be a Rectangle, and bias must have at least one slot. The whole view maps
		// to either its start or its end offset.
		Rectangle r = (Rectangle) shape;
		if (x < r.x + r.width) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();
		}
		else {
			bias[0] = Position.Bias.Backward;
			return getEndOffset();
		}
	}

}
