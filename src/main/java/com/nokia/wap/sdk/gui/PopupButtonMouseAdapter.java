package com.nokia.wap.sdk.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Opens the URL popup when the mouse is pressed on the button beside the text field.
 */
final class PopupButtonMouseAdapter extends MouseAdapter {
	private final JPopupMenu popup;
	private final JButton popupButton;
	private final JTextField textField;
	
	PopupButtonMouseAdapter(JPopupMenu popup, JButton popupButton, JTextField textField) {
		this.popup = popup;
		this.popupButton = popupButton;
		this.textField = textField;				
	}
	
	/***
	 * Called when the user presses the mouse on the button.
	 * Show the menu popup below the text field.
	 * @see MouseAdapter#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent ev) {
		// The x offset is relative to the button, so -width moves the menu left by the field's
		// width. Its left edge then lines up with the field when the field sits directly left of
		// the button.
		popup.show(popupButton, -textField.getWidth(), popupButton.getHeight());
	}
}
