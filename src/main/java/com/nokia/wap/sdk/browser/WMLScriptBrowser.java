package com.nokia.wap.sdk.browser;

/**
 * Interface declaration of the WMLScriptBrowser.
 * Interface for the WML browser that supports WMLScript.  Instances
 * of this interface specify an extension to WMLBrowser by specifying
 * a method for interacting with the browser interface as a
 * <code>WMLBrowser</code> and a <code>WMLBrowserDialogs</code>.
 *
 * @see            WMLBrowser
 * @see            WMLBrowserDialogs
 */
public interface WMLScriptBrowser extends WMLBrowser, WMLBrowserDialogs {
}
