package com.nokia.wap.sdk.editor.wbmp.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

/** 
 * ActionsManager.java
 * 
 * Dispatches UI and mouse events to the currently selected drawing action.
 */
public class ActionsManager
    implements ActionListener, MouseListener, MouseMotionListener
{

    // --------  ATTRIBUTES

    private final Actioneer a_       = new Actioneer();
    private Action          action_  = null;
    private Cursor          cursor   = null;

    // These are the IDs for the actions
    public final static String NULL_ACTION   = "null";
    public final static String DRAW_BIT      = "bit";
    public final static String DRAW_BOX      = "box";
    public final static String DRAW_CIRCLE   = "circle";
    public final static String DRAW_LINE     = "line";
    public final static String SELECT        = "select";

    // holds Action objects, key is the ID
    protected Hashtable table_ = new Hashtable(6);


    // --------- PUBLIC

    public ActionsManager(DrawPane targetPane) {
        a_.previewPane_ = targetPane;
        cursor = a_.previewPane_.getCursor();

        // Add some actions to the list
        table_.put(NULL_ACTION,  new Action());
        table_.put(DRAW_BIT,     new DrawBit(a_));
        table_.put(DRAW_BOX,     new DrawBox(a_));
        table_.put(DRAW_CIRCLE,  new DrawCircle(a_));
        table_.put(DRAW_LINE,    new DrawLine(a_));
        table_.put(SELECT,       new SelectBox(a_));

        // Select NULL action
        action_ = (Action)table_.get(NULL_ACTION);
    }


// -------- actionPerformed(ActionEvent)

	/**
	 * ActionPerformed is used when actions are selected from UI components
	 * (like buttons or menu items).
	 *
     * We are checking if our table contains the given action with the given
     * ID, if so we set it to be the current Action. If not we set the 
     * "NULL action" to be it - thus preserving the pattern and avoiding null 
     * obj. Selecting the "select" action switches to a crosshair cursor.
	 */
	public void actionPerformed(ActionEvent e)
    {
		Action actioneer = (Action)table_.get(e.getActionCommand());
		if (actioneer != null) {
            action_ = actioneer;
        } else {
            action_ = (Action)table_.get(NULL_ACTION);
        }
		if(SELECT.equals(e.getActionCommand())) {
			if (a_.previewPane_.getCursor().getType() != Cursor.CROSSHAIR_CURSOR)
				cursor = a_.previewPane_.getCursor();
			a_.previewPane_.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		} else
			a_.previewPane_.setCursor(cursor);
    }


    // --------  MOUSE EVENTS
    
        
	public void mouseClicked(MouseEvent e)
    {
        a_.currentP_ = e.getPoint();
        action_.click();
    }


	public void mouseDragged(MouseEvent e)
    {
        a_.currentP_ = e.getPoint();
        action_.drag();
	}


	public void mouseEntered(MouseEvent e)
    {}


	public void mouseExited(MouseEvent e)
    {}


	public void mouseMoved(MouseEvent e)
    {}


	public void mousePressed(MouseEvent e)
    {
        a_.startP_ = e.getPoint();
        action_.go();
    }


	public void mouseReleased(MouseEvent e)
    {
        a_.currentP_ = e.getPoint();
        action_.finalize();
        System.gc();
    }

}
