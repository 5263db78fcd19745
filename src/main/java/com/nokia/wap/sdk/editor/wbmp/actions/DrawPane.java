package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.Cursor;
import java.awt.Shape;

/** 
 * DrawPane
 * 
 * A small interface with just the methods the actions need, since 
 * 1) we don't want to pass the whole drawing class (unnecessary functions)
 * 2) we can easily create test classes
 */
public interface DrawPane
{
					
	public void setCursor(Cursor c);
    public Cursor getCursor();

    // last shape drawn - to preserve quality
    public void setShape(Shape s);
    // whatever we wanna draw - for previews
    public void drawShape(Shape s);
    // to set a clip region (rectangle)
    public void setClip(Shape s);
}
