package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.device.DeviceManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/***
 * This Listener handles enabling and disabling the
 * url field depending upon whether the device
 * currently accepts external generic "go" requests.
 */

final class SetupMenuListener implements PropertyChangeListener
{
	private final Action addToMenuAction;
	private final Action onAction;  
	private final Action offAction; 
	private final JTextField textField;	
	
	/**
	 * Note that the arguments come off first, then on, unlike the field order.
	 */
	SetupMenuListener(Action addToMenuAction, Action offAction, Action onAction, JTextField textField) {
		this.addToMenuAction = addToMenuAction;
		this.onAction = onAction;
		this.offAction = offAction;
		this.textField = textField;	
	}
	
	public void propertyChange(PropertyChangeEvent ev) {
		// Update the field on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The setting is read from the device manager each time, whatever the event
				// carries. A missing property counts as unsupported, which makes the field
				// read-only.
				boolean enableURLField = ((Boolean)DeviceManager.getProperties().getValue("device.browser.supports-external-generic-go",
																						  Boolean.FALSE)).booleanValue();								

				textField.setEditable(enableURLField);
				if (enableURLField) {
					// Each action is removed before it is added, so Enter runs it once however
					// often the setting is applied, and onAction and offAction never both handle it.
					textField.removeActionListener(offAction);
					textField.removeActionListener(onAction);
					textField.removeActionListener(addToMenuAction);
					textField.addActionListener(onAction);
					textField.addActionListener(addToMenuAction);  
				} else {
					// Disabling also drops the add-to-menu action, so typed text is not recorded
					// in the popup.
					textField.removeActionListener(onAction);
					// Remove add to menu action
					textField.removeActionListener(addToMenuAction);
					// Handle pressing "enter" key.
					textField.removeActionListener(offAction);
					textField.addActionListener(offAction);		
				}				
			}
		});		
	}
}
