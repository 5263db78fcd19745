package com.nokia.wap.sdk.browser;

/**
 * A WMLBrowser is used to processes a set of Decks.
 */
public interface WMLBrowser {
    /**
     * Get the ID of the current card
     * @return the ID of the current card
     */
    public String getCurrentCard();
    /**
     * Get the value of a WML Browser variable of a card
     * @param name variable name
     * @return associated value
     */
    public String getVar(String name);
    /**
     * tells the browser to go to a URL.
     * @param urlStr the URL to which to go.
     */
    public String go(String urlStr);
    /**
     * Create a new browser context. All variables and history cleared.
     */
    public String newContext();
    /**
     * tells the browser to go to the previous card.
     */
    public String prev();
    /**
     * tells the browser that refresh was called.
     */
    public String refresh();
    /**
     * Set the value of a WML Browser variable
     * @param name variable name
     * @param value associated value
     */
    public boolean setVar(String name, String value);
}
