/*
 * Reacts to the tab's visibility preference: turning it on makes the tab managed again and, if it
 * floats, restores its window's saved bounds. Turning it off unmanages the tab, and other
 * properties are ignored.
 */
package com.nokia.wap.sdk.gui;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TabVisibilityListener implements PropertyChangeListener {
	private final ToolkitUI.PropertyLinkedTab tab;
	
	TabVisibilityListener(ToolkitUI.PropertyLinkedTab tab) {
		this.tab = tab;
	}
		
	// @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	public void propertyChange(PropertyChangeEvent ev) {
		if (tab.visibleProperty.equals(ev.getPropertyName())) {
			Boolean t = (Boolean)ev.getNewValue();
			if (t.booleanValue()) {
				tab.setManaged(true);
				// A missing floating setting counts as floating.
				Boolean floats = (Boolean)ToolkitUI.getPreferences().getValue(tab.floatingProperty, Boolean.TRUE); 
				if (floats.booleanValue()) {
					Rectangle r = (Rectangle)ToolkitUI.getPreferences().getValue(tab.boundsProperty,
																				 new Rectangle(0, 0, 0, 0));
				
					// The empty default skips restoring when no bounds were saved, and a panel not
					// yet in a window has no ancestor to move.
					if (r.height > 0 && r.width > 0 && tab.getTabbedViewPanel().getTopLevelAncestor() != null) {
						tab.getTabbedViewPanel().getTopLevelAncestor().setBounds(r);
						tab.getTabbedViewPanel().getTopLevelAncestor().validate();
					}
				}
			} else {
				tab.setManaged(false);	
			}
		}
	}
	
}
