package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.geom.Rectangle2D;

class SelectBox
   extends DrawBox
{

    private Rectangle2D.Double rect_ = new Rectangle2D.Double(0,0,0,0);

    public SelectBox(Actioneer actioneer)
    {
        super(actioneer);
    }

// ---- PUBLIC

    public void drag() // DrawBox has a finalize too
    {
        makeBox(rect_);
        a_.previewPane_.setClip(rect_);
        a_.previewPane_.drawShape(null);

        // just to clear it before drawing new content - 
        // drawing with same colour, should work after adding clipping

	}

    public void go()
    {
        rect_.setRect((int)a_.startP_.getX(), (int)a_.startP_.getY(), 0, 0);
        a_.previewPane_.setClip(rect_);
    }

    public void finalize()
    {
        a_.previewPane_.drawShape(null);
    }
}
