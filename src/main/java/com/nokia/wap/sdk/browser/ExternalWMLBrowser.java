package com.nokia.wap.sdk.browser;

/**
 * A WMLBrowser implements this external interface for excuting navigation.
 * The reason we have it separate from the wml browser is to have a separate WML Browser
 * interface from the script browser interface. Some of the methods can be identical,
 * which could lead to reusing them in the internal browser interface, but in general, we
 * don't want to expose the same functionality for 2 different things. It is better
 * from security point of view to have them separated in their own interfaces.
 *
 */
public interface ExternalWMLBrowser extends WMLBrowser {
    /**
     * Stops whatever are currently doing : Currently this means; stops a
     * transaction if one is under way, and stops a wmlscript thread if one
     * is being run
     */
    public void stop();

    /**
     * tells the browser to go to a URL specified by url. The completion of this
     * request is used to determine the return of any pending setVars.
     * @param goReq the request to be made.
     */
    public String go(GoRequest goReq);
}
