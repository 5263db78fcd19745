/*
 * Draws a straight line from the press point to the pointer, previewed on each drag and committed
 * to the pane on release.
 */
package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.geom.Line2D;

/** 
 * DrawLine
 */
class DrawLine
   extends Action
{
    private Actioneer a_;
    private final Line2D.Double now_  = new Line2D.Double();
    private boolean set_;

    // -----------  CONSTRUCTOR

    public DrawLine(Actioneer actioneer)
    {
        a_ = actioneer;
    }

    // ------------- PUBLIC


    public void drag()
    {
        now_.setLine(a_.startP_.getX(), a_.startP_.getY(), a_.currentP_.getX(), a_.currentP_.getY());
        a_.previewPane_.drawShape(now_);
        set_ = true;
	}

	public void finalize()
    {
        // A press and release without a drag still commits a line, of zero length when both points
        // coincide.
        if(!set_) {
            now_.setLine(a_.startP_.getX(), a_.startP_.getY(), a_.currentP_.getX(), a_.currentP_.getY());
        }
        a_.previewPane_.setShape(now_);
        set_ = false;
    }
}
