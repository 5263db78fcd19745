/*
 * Checked exception carrying messages built by the check methods of Session and Transaction.
 */
package com.nokia.comm.wap.wps;

public class WpsException extends Exception {

    public String m_msg=null;

    public WpsException(String msg) {
	super(msg);
    }
}
