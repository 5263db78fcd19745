package com.nokia.wap.sdk.gui;

/***
 * Queued runnable that enables or disables a DeviceBooleanPropertyListenerAction
 * with the value passed to its constructor.
 */

// Activate the action in the right thread;
final class EnableActionRunnable implements Runnable {
	private final ToolkitUI.DeviceBooleanPropertyListenerAction action;
	/**
	 * Fixed at construction, so each change of enabled state needs a new runnable.
	 */
	private final boolean value;
	
	EnableActionRunnable(ToolkitUI.DeviceBooleanPropertyListenerAction action, boolean value) {
		this.action = action;
		this.value = value;
	}
	
	public void run() {
		action.setEnabled(value);
	}
}
