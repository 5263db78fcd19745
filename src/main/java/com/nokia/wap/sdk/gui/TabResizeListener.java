/*
 * On each resize of the watched component, passes the tab's bounds property and component to
 * resizePropertySet, the same call TabAncestorListener makes on moves.
 */
package com.nokia.wap.sdk.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class TabResizeListener extends ComponentAdapter {
	private final ToolkitUI.PropertyLinkedTab tab;
	
	TabResizeListener(ToolkitUI.PropertyLinkedTab tab) {
		this.tab = tab;
	}
		
	public void componentResized(ComponentEvent ev) {
		tab.resizePropertySet(tab.boundsProperty, tab.componentForTab);
	}	
}
