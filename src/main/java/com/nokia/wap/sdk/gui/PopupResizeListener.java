/*
 * Refits the URL popup when a watched component is resized: each item's size is reset, and the top
 * item is widened to the combined width of the text field and button if it is narrower.
 */
package com.nokia.wap.sdk.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

final class PopupResizeListener extends ComponentAdapter {
	private final JPopupMenu popup;
	private final JButton popupButton;
	private final JTextField textField;
	
	PopupResizeListener(JPopupMenu popup, JButton popupButton, JTextField textField) {
		this.popup = popup;
		this.popupButton = popupButton;		
		this.textField = textField;	
	}
	
	public void componentResized(ComponentEvent ev) {
		ToolkitUI.ResetableJMenuItem menu = null;
		Component[] components = popup.getComponents();
		for (int i = components.length; i-- > 0;)
		{
			// Every popup component must be a ResetableJMenuItem for this cast. The loop ends on
			// index 0, so menu ends as the top item, and an empty popup leaves it null and skips
			// the widening.
			menu = (ToolkitUI.ResetableJMenuItem)components[i];
			menu.resetSize();
		}
		if (menu != null) {
			int r = textField.getWidth() + popupButton.getWidth();
			Dimension menuSize = menu.getPreferredSize();			
			if (r > menuSize.width) {
				menuSize.width = r;				
			}						
			menu.setPreferredSize(new Dimension(menuSize.width, menuSize.height));
		}
	}
	
}
