package com.nokia.wap.sdk.device;

import com.nokia.wap.sdk.util.PropertySet;

/**
 * User interface of a virtual WAP terminal.
 */
public interface WAPTerminalUI {



	/**
	 * These are the properties of the UI itself, held apart from the terminal's own property set.
	 */
	public PropertySet getProperties();

}
