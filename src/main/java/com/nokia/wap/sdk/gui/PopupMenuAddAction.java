/*
 * Keeps a popup menu of typed URLs: when the text field fires, non-empty text that makes a URL is
 * moved or added to the top of the menu, made at least as wide as the field and its button
 * together. Choosing an item copies its text into the field and posts the field's action event
 * later on the event thread.
 */
package com.nokia.wap.sdk.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

final class PopupMenuAddAction extends AbstractAction {
	private final JPopupMenu popup;
	private final JButton popupButton;
	private final ToolkitUI toolkitUI;
	private final JTextField textField;
	ActionListener doMenuSelect;
	
	PopupMenuAddAction(JPopupMenu popup, JButton popupButton, JTextField textField, ToolkitUI toolkitUI) {
		this.popup = popup;
		this.popupButton = popupButton;
		this.textField = textField;			
		this.toolkitUI = toolkitUI;
		doMenuSelect = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if (ev.getSource() instanceof JMenuItem) {
					textField.setText(((JMenuItem)ev.getSource()).getText());
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							textField.postActionEvent();
						}
					});
				}
			}
		};
	}
	
	/***
	 * Put the typed URL at the top of the menu,
	 * moving it there if it is already listed.
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */	
	public void actionPerformed(ActionEvent ev) {
		String txt = textField.getText();
		if (txt == null || txt.length() == 0) { return; }
		 
		if (null == toolkitUI.createURLFromUserInput(txt)) {
			return;
		}
		boolean inMenu = false;
		Component[] components = popup.getComponents();
		JMenuItem menuItem = null;
		// Scans from the last item back and stops at the first match, removing it so the insert
		// below moves the item rather than adding a second copy.
		for (int i = components.length; i-- > 0 && !inMenu;)
		{
			Component c = components[i];
			if (c instanceof JMenuItem) {
				if (txt.equals(((JMenuItem)c).getText())) {
					inMenu = true;
					menuItem = (JMenuItem)c;
					popup.remove(c);
				}
			}
		}
		
		if (menuItem == null) {
			menuItem = new ToolkitUI.ResetableJMenuItem(toolkitUI, txt);
		}

		// For a field 200 wide and a button 20 wide, an item whose preferred width is 150 gets
		// 220; a wider item keeps its own width.
		int r = textField.getWidth() + popupButton.getWidth();
		Dimension menuSize = menuItem.getPreferredSize();							
		if (r > menuSize.width) {
			menuSize.width = r;				
		}													
		menuItem.setPreferredSize(new Dimension(menuSize.width, menuSize.height));
		menuItem.setBackground(textField.getBackground());
		popup.insert(menuItem, 0);
		// Removing the listener first keeps a moved item from holding it twice, so choosing the
		// item fires the field only once.
		menuItem.removeActionListener(doMenuSelect);
		menuItem.addActionListener(doMenuSelect);									
	}
}
