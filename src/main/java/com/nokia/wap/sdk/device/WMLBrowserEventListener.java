package com.nokia.wap.sdk.device;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;

/**
 * Listener for WML Browser-specific events.
 *
 * The listener can listen for events such as variable changes that might otherwise require a set of polling
 * methods.
 */
public interface WMLBrowserEventListener 
{

/**
 * A new context has been created.
 */
void newContext();

/**
 * New variables received or removed.
 */
void variableChanged(String var, String value);

/**
 * Received a set of content to display
 */
void contentReceived(URLresponse content);

/**
 * Requested some set of content.
 */
void contentRequested(URLrequest info);


/**
 * For whatever reason, the history has been popped off the stack
 * and now the values need to be changed.
 */
void historyPopped();

/**
 * For whatever reason, the history has been pushed on the stack
 * and now the values need to be changed
 */
void historyPushed(GoRequest req);

}
