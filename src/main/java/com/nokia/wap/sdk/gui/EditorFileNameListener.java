/*
 * Keeps an editor tab's label and view title in step with the editor's file: each property change
 * shows the file name as the tab label and the full path as the title. If the file name cannot be
 * read, the toolkit's short and long names are used instead.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.editor.EditorView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class EditorFileNameListener implements PropertyChangeListener {
	private final ToolkitUI.EditorViewTabbedView view;
	
	EditorFileNameListener(ToolkitUI.EditorViewTabbedView view) {
		this.view = view;
	}
	
	public void propertyChange(PropertyChangeEvent ev) {
		EditorView editor = (EditorView)ev.getSource();
		String label, viewTitle;
		try {
			label = editor.getSourceFile().getName();
			// Shorten long file names for the tab label
			if (label.length() > 15) {
				// A 20-character name becomes its first 13 characters plus "...", which is 16
				// characters in all.
				label = label.substring(0, 13) + "..."; //NON-NLS
			}
			view.setTabLabel(label);
			viewTitle = editor.getSourceFile().getPath();
			view.setViewTitle(viewTitle);
		} catch (NullPointerException npe) {
			view.setTabLabel(view.toolkitUI.makeShortName(editor));
			view.setViewTitle(view.toolkitUI.makeLongName(editor));
		}
	}
}
