package com.nokia.wap.sdk.device;

import com.nokia.wap.sdk.browser.ExternalWMLBrowser;
import com.nokia.wap.sdk.util.PropertySet;

/**
* Wireless terminal (such as a phone-like device).
*
* <TT>WAPTerminal</TT> is mainly empty.
*/
public interface WAPTerminal
{

/**
 * Close the device.
 * @return true if the close succeeded and false otherwise
 */
public boolean closeDevice();

/**
 * Get the user interface for the wireless terminal.
 * @return the UI for this device
 */
public WAPTerminalUI getDeviceUI();

/**
 * Get the properties for this terminal.
 */
public PropertySet getProperties();

/**
 * Get the browser associated with this device.
 * @return the external browser if any running on the terminal
 */
public ExternalWMLBrowser getWMLBrowser();

/**
 * Get the state of the internal WML Browser
 * @return the browser state or <CODE>null</CODE> if the device doesn't supply a browser
 */
public WMLBrowserState getWMLBrowserState();

/**
 * Open the device.
 * @return true if the open succeeded and false otherwise
 */
public boolean openDevice();

/**
 * Set the message writers for this device.
 */
public void setMessageWriters(WAPTerminalMessageWriters writers);

/**
 * Associate an event listener with the browser (if the browser is internal).
 *
 * @see WMLBrowserEventListener
 */
public void setWMLBrowserEventListener(WMLBrowserEventListener eventListener);

}
