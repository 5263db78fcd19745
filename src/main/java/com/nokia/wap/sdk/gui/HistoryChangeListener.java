package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.browser.WMLHistory;
import com.nokia.wap.sdk.browser.WMLHistoryEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/***
 * This listener makes the URL display update itself
 * whenever the history changes.
 */

final class HistoryChangeListener implements PropertyChangeListener {
	private final JTextField textField;
	private final WMLHistory history;

	HistoryChangeListener(WMLHistory history, JTextField textField) {
		this.history = history;
		this.textField = textField;
	}
		

	/***
	 * Update the location text on the event thread.
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		// Go on the event thread since we're updating Swing
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Only events with a null property name update the field; named property changes
				// are ignored.
				if (ev.getPropertyName() == null) {
					// An empty history leaves the field text unchanged.
					if (history.peek() != null) {
						try {
							WMLHistoryEntry e = history.peek();
						 	// Any failure while reading the location also leaves the previous text
						 	// in place.
						 	textField.setText(e.getLocation().toExternalForm());
						} catch (Exception e1) {
							// cannot obtain location, oh well
						}
					}
				}
			}
		});
	}
}
