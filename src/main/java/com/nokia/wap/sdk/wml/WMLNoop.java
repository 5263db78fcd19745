/*
 * A task with no effect: it reports itself as a no-op.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.util.MessageWriters;

public class WMLNoop extends WMLElement
                     implements WMLTask, MessageWriters {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    WMLNoop() {
        super(WML.Tag.NOOP);
    }


    ///////////////////////////////////////////////////////////////////////
    //
    // Public Interface
    //

    //
    // Queries
    //
    public boolean isNoop() {
        return true;
    }

    //
    // Actions
    //
    public void performTask() {
        // Only a trace line is written; no card, variable or screen changes.
        DetailMsg.println("WMLNoop.performTask()");
    }

} //WMLNoop
