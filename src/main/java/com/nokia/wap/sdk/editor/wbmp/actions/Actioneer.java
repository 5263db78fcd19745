/*
 * Mutable state shared by the drawing actions: target pane, press point and latest pointer point.
 */
package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.geom.Point2D;

final class Actioneer
{
	// --------- ATTRIBUTES
	public DrawPane   previewPane_   = null;
	public Point2D    startP_        = null;
	public Point2D    currentP_      = null;
	
}
