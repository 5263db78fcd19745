/*
 * Do-nothing base action; the manager calls go, drag, finalize and click.
 */
package com.nokia.wap.sdk.editor.wbmp.actions;

class Action
{
	// -------  PUBLIC functions

	public void click() {
	}

	public void drag() {
	}
	
	public void finalize() {
	}
	
	public void go() {
	}
}
