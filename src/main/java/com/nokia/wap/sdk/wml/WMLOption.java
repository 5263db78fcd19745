/*
 * Abstract base for option tasks within a select element. It supplies ChangeListener registration
 * and notification, a title that also serves as the label and is expanded against the shared
 * browser variables, and a walk up to the enclosing select. performTask is left to subclasses.
 * Listeners are kept as (class, listener) pairs in an EventListenerList created on the first add,
 * and the ChangeListener class is cached in a static field shared by every subclass.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class WMLOption extends WMLElement
                                implements WMLTask {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    WMLOption(WML.Tag tagType) {
        super(tagType);
    }
    

    ///////////////////////////////////////////////////////////////////////
    //
    // Public Interface
    //

    //
    // State Listener Support
    //
    public void addChangeListener(ChangeListener listener) {
        // A null listener is ignored; the list is created on the first add, so the other listener
        // methods allow it to be null.
        if (listener != null) {
            if (listenerList == null) {
                listenerList = new EventListenerList();
            }
            listenerList.add(
                changeListenerClass != null
                  ? changeListenerClass
                  : (changeListenerClass = classForName("javax.swing.event.ChangeListener")),
                listener );
        }
    } //addChangeListener()
    /**
     * A missing class is turned into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } //classForName()
    protected void fireStateChanged(ChangeEvent e) {
        if (listenerList != null) {
            Object[] listeners = listenerList.getListenerList();
            // Pairs are stored as class then listener, hence the step of two; only entries
            // registered under ChangeListener are called.
            for (int i=0; i<listeners.length; i+=2) {
                if (listeners[i] ==
                      (changeListenerClass != null
                         ? changeListenerClass
                         : (changeListenerClass = classForName("javax.swing.event.ChangeListener"))) ) {
                    ((ChangeListener)listeners[i+1]).stateChanged(e);
                }
            }
        }
    } //fireStateChanged()

	//
	// Accessors
	//
	public String getLabel() { return getTitle(); }
	/**
	 * Walks from this element up through its parents until one is tagged SELECT. Returns null when
	 * none is found, and the cast requires the SELECT-tagged element to be a WMLSelection.
	 */
	public final WMLSelection getSelectionParent() {
		WMLElement tmp = this;
		while (tmp != null && ! tmp.isType(WML.Tag.SELECT))
			tmp = tmp.getParent();
		return (WMLSelection)tmp;
	}
	public String getTitle() {
		String t = getAttribute(WML.Attribute.TITLE);
		// Any non-null title is expanded, including an empty one; a missing title stays null.
		if (t != null) {
			t = BrowserContext.sharedInstance().getVariables().expandString(t);
		}
		return t;
	} //getTitle()

    //
    // Queries
    //
    public boolean isNoop() { return false; }

	//
	// Actions
	//
	public abstract void performTask();
	
    public void removeChangeListener(ChangeListener listener) {
        if (listenerList != null) {
            listenerList.remove(
                changeListenerClass != null
                  ? changeListenerClass
                  : (changeListenerClass = classForName("javax.swing.event.ChangeListener")),
                listener );
        }
    } //removeChangeListener()


    ///////////////////////////////////////////////////////////////////////////
    //
    // Member Data
    //
    private transient EventListenerList listenerList; static Class changeListenerClass;

}
