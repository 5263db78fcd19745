package com.nokia.wap.sdk.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

/***
 * Handles hiding the tab when the user clicks the
 * menu item.
 */

final class HideTabAction extends AbstractAction {
	private final ToolkitUI.PropertyLinkedTab tab;
	
	HideTabAction(ToolkitUI.PropertyLinkedTab tab) {
		super();	
		this.tab = tab;
	}

	/**
	 * Only the preference is written here. A vetoed change leaves the tab visible, and the user
	 * gets no message.
	 */
	public void actionPerformed(ActionEvent ev) {
		try {
			// Post the turning off of the change to the Preferences object
			// after that the preference listener takes care of
			// updating the tab display
			ToolkitUI.getPreferences().setValue(tab.visibleProperty, Boolean.FALSE);
		} catch (PropertyVetoException except) {
			// A vetoed change is ignored
		}	
	}
	
}
