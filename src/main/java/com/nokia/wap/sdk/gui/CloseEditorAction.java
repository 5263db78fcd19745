package com.nokia.wap.sdk.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/***
 * Tells the editor to close itself once the toolkit
 * agrees to close it.
 */
final class CloseEditorAction extends AbstractAction {
	private final ToolkitUI.EditorViewTabbedView view;	
	
	CloseEditorAction(ToolkitUI.EditorViewTabbedView view) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent ev) {
		// Nothing happens if the toolkit refuses the close.
		if (view.toolkitUI.doClose(view.editor)) {
			// The file-name listener is detached before closing, so the editor stops updating this
			// view's labels.
			view.editor.removePropertyChangeListener(view.fileNameListener);
			view.editor.doClose();
			// Explicitly empty the menu bar and the view panel
			view.getJMenuBar().removeAll();
			view.getTabbedViewPanel().removeAll();
			System.gc();
		}
	}
}
