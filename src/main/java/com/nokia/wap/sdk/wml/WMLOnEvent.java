/*
 * Binds an event, named by its type attribute, to a task. isNoop and performTask both delegate to
 * the task returned by getTask, so all behaviour comes from that task.
 */
package com.nokia.wap.sdk.wml;

public class WMLOnEvent extends WMLElement
                        implements WMLTask {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    WMLOnEvent() {
        super(WML.Tag.ONEVENT);
    }


    ///////////////////////////////////////////////////////////////////////
    //
    // Public Interface
    //

    //
    // Accessors
    //
    public String getTypeAttr() { return getAttribute(WML.Attribute.TYPE); }

    //
    // Queries
    //
    public boolean isNoop()  { return getTask().isNoop(); }
    /**
     * The type must equal "ontimer" exactly, including case.
     */
    public boolean isTimer() { return "ontimer".equals(getTypeAttr()); }

    //
    // Actions
    //
    public void performTask() {
        getTask().performTask();
    }

} //WMLOnEvent
