/*
 * Draws an axis-aligned rectangle between the press point and the current pointer point. It
 * previews the rectangle on each drag and commits it to the pane on release. makeBox orders the
 * corners so width and height are never negative, and SelectBox reuses it.
 */
package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.geom.Rectangle2D;

/** 
 * DrawBox
 */
class DrawBox
   extends Action
{
    // ---------- ATTRIBUTES

    protected Actioneer a_;
    private double tmp;
    private double startX;
    private double startY;
    private double x;
    private double y;
    private final Rectangle2D.Double now_  = new Rectangle2D.Double();
    private boolean set_ = false;


    // ------------ CONSTRUCTOR

    public DrawBox(Actioneer actioneer)
    {
        a_ = actioneer;
    }


    // -------------- PUBLIC

    public void drag()
    {
        makeBox(now_);
        a_.previewPane_.drawShape(now_);
        set_ = true;
	}


	public void finalize()
    {
        // With no drag, the box has not been built yet, so it is made here from the release point;
        // set_ is then cleared so the next stroke starts fresh.
        if(!set_) makeBox(now_);
        a_.previewPane_.setShape(now_);
        set_ = false;
    }


	// --------- PROTECTED

    protected void makeBox(Rectangle2D.Double r)
    {
            startX = a_.startP_.getX();
            startY = a_.startP_.getY();
            x = a_.currentP_.getX();
            y = a_.currentP_.getY();
            // Swapping keeps startX the smaller value; for example, start 10 and current 4 give
            // frame x 4 and width 6.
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
