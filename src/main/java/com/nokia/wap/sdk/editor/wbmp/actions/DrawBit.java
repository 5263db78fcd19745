package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Line2D;

/** 
 * DrawBit
 */
class DrawBit
   extends Action
{

    // --- ATTRIBUTES
    private Actioneer       a_;

    private int             lastX_ = -1;
    private int             lastY_ = -1;
    private final GeneralPath s_ = new GeneralPath();
    private int x;
    private int y;
    private boolean add = false;

    // -- CONSTRUCTOR

    public DrawBit(Actioneer actioneer) {
        a_ = actioneer;
    }

    
// ------ PRIVATE

    private final void addPoint(GeneralPath gp, Point2D where)
    {
        add = false;
        x = (int)where.getX();
        y = (int)where.getY();

        if (x != lastX_) {
           lastX_ = x;
           add = true;
        }
        if (y != lastY_) {
            lastY_ = y;
            add = true;
        }
        if (add) {
        // Have to be done this way, since due to inaccurancy we might
        // have events that move X or Y value just for 1,2 pixels
        // Thus creating artifacts
        gp.append(new Line2D.Double(x, y, x, y), false);
        }
    }

    private void doThis()
    {
    }

    // ------- PUBLIC

    public void drag()
    {
        addPoint(s_, a_.currentP_);
        // This is done on the path point by point
        // Usually we can trust that java internally handle
        // this very effectively - however with big documents,
        // it might be a good idea to catch multiple events and
        // add points once in a while.
        a_.previewPane_.drawShape(s_);
        // This is done always to the whole path. Thus it flashes at
        // the first point a lot
	}


	public void finalize()
    {
        a_.previewPane_.setShape(s_);
        lastX_ = -1;
        lastY_ = -1;
        s_.reset();
    }

	public void go()
    {
        addPoint(s_, a_.startP_);
    }

}
