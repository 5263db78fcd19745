package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.wml.WMLDeck;

import java.io.InputStream;

/**
 * A WMLBrowser implements this interface for excuting internal navigation.
 */
public interface InternalWMLBrowser extends ExternalWMLBrowser, WMLBrowserDialogs {

    /**
     * alert, for script access.
     * @param message The message to be displayed
     * @param mode type of the alert
     * @return String value containing a value appropiate to the alert type chosen
     */
    public String alert(String message, int mode);
    /**
     * prompt, for script access
     * @param message message line to be displayed
     * @param defaultInput default text value
     * @param inputType text input type
     * @return String containing user input
     */
    public String prompt(String message, String defaultInput, boolean inputType);
    /**
     * Makes the browser do the actual display of the deck.
     */
    public void gotoCard(WMLDeck deck, GoRequest goReq);
    /**
     * This method will start execution of the WML Script code, defined by the
     * InputStream
     * @param is InputStream, the wmlscript code
     */
    public void gotoScript(InputStream is, GoRequest goReq, String userAgent);
}
