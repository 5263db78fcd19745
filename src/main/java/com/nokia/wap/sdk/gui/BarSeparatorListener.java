package com.nokia.wap.sdk.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/***
 * Shows a growing row of bars in the status bar
 * as a simple busy indicator.
 */

final class BarSeparatorListener implements ActionListener {
	private final ToolkitUI toolkitUI;
	/**
	 * Kept between timer ticks, so the bar row grows across calls.
	 */
	StringBuffer buf;	
	
	BarSeparatorListener(ToolkitUI toolkitUI) {
		this.toolkitUI = toolkitUI;
		buf = new StringBuffer();
	}

	/***
	 * Append another bar to the status text, starting
	 * over once the text gets too long.
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The text peaks at 31 bars. At 31 the buffer is cleared, so the next text is a single
		// bar.
		if (buf.length() > 30) {
			buf.setLength(0);
		}
		buf.append("|"); //NON-NLS
		toolkitUI.getActiveStatusBar().setLeftStatusText(buf.toString());
	}
}
