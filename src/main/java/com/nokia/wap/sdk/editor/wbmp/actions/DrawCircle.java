/*
 * Draws an ellipse inscribed in the box spanned by the press point and the current pointer point.
 * It previews the ellipse on each drag and commits it to the pane on release.
 */
package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.geom.Ellipse2D;

/** 
 * DrawCircle
 */
class DrawCircle
   extends Action
{

    // ---------- ATTRIBUTES

    private Actioneer a_;
    private double tmp;
    private double startX;
    private double startY;
    private double x;
    private double y;
    private final Ellipse2D.Double now_  = new Ellipse2D.Double();
    private boolean set_ = false;

    // -------------- CONSTRUCTOR

    public DrawCircle(Actioneer actioneer)
    {
        a_ = actioneer;
    }


    // -------------- PUBLIC

    public void drag()
    {
        makeCircle(now_);
        a_.previewPane_.drawShape(now_);
        set_ = true;
	}


	public void finalize()
    {
        // Without any drag, the ellipse is still built here from the release point before being
        // committed.
        if(!set_) makeCircle(now_);
        a_.previewPane_.setShape(now_);
        set_ = false;
    }


	// --------- PRIVATE

    private final void makeCircle(Ellipse2D.Double r)
    {
            startX = a_.startP_.getX();
            startY = a_.startP_.getY();
            x = a_.currentP_.getX();
            y = a_.currentP_.getY();
            // Corners are ordered so the bounding frame has non-negative size; press at (20,5) and
            // release at (8,9) give frame (8,5) sized 12 by 4.
            if (x < startX) {
                tmp = x;
                x = startX;
                startX = tmp;
            }
            if (y < startY) {
                tmp = y;
                y = startY;
                startY = tmp;
            }
        r.setFrame(startX, startY, (x - startX), (y - startY));
    }

}
