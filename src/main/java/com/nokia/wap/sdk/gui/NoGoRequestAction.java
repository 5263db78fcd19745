package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.util.MessageWriters;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/***
 * Shows an error message when a go request
 * cannot be sent to the device.
 */

final class NoGoRequestAction extends AbstractAction {
	/**
	 * Only shows the message; nothing is sent and no state changes.
	 */
	public void actionPerformed(ActionEvent ev) {
		MessageWriters.ErrorMsg.write(ToolkitUI.getString("dialog.nogorequest.text"));
	}
}
