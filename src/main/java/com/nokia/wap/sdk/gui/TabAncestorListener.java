/*
 * When an ancestor of the tab's component moves, passes the tab's bounds property and component to
 * its resizePropertySet. Being added or removed does nothing.
 */
package com.nokia.wap.sdk.gui;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

final class TabAncestorListener implements AncestorListener {
	private final ToolkitUI.PropertyLinkedTab tab;
	
	TabAncestorListener(ToolkitUI.PropertyLinkedTab tab) {
		this.tab = tab;
	}
	
	// @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
	public void ancestorAdded(AncestorEvent event) {
	}
	
	// @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
	public void ancestorMoved(AncestorEvent event) {
		// Moves arrive here; size changes reach the same call through TabResizeListener.
		tab.resizePropertySet(tab.boundsProperty, tab.componentForTab);
	}
	
	// @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
	public void ancestorRemoved(AncestorEvent event) {
	}
}
