package com.nokia.wap.sdk.gui;

import javax.swing.JButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Keeps the button's selected state in step with the popup, so the button looks pressed only while
 * the menu is shown.
 */
final class PopupButtonStateListener implements PopupMenuListener
{
	private final JButton popupButton;
	
	PopupButtonStateListener(JButton popupButton) {
		this.popupButton = popupButton;
	}
	
	/***
	 * Deselect the popup button when the
	 * menu goes away.
	 * @see PopupMenuListener#popupMenuCanceled(PopupMenuEvent)
	 */
	public void popupMenuCanceled(PopupMenuEvent ev) {	
		// Both cancel and hide clear the selection. If both fire, the second call leaves the state
		// unchanged.
		popupButton.setSelected(false);
	}
	
	/***
	 * Deselect the popup button when the
	 * menu goes away.
	 * @see PopupMenuListener#popupMenuWillBecomeInvisible(PopupMenuEvent)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {	
		popupButton.setSelected(false);
	}	
	
	/***
	 * Select the popup button while the popup is visible.
	 * @see PopupMenuListener#popupMenuWillBecomeVisible(PopupMenuEvent)
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {		
		popupButton.setSelected(true);
	}
}
