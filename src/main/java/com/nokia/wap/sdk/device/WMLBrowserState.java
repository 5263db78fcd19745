package com.nokia.wap.sdk.device;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.http.URLresponse;

/**
 * Provides State information about the WML Browser
 */
public interface WMLBrowserState {

/**
 * Return all the variable names (if any).
 */
public String[] getAllVariableNames();

/**
 * Get the current card index.
 */
public int getCurrentCardIndex();

/**
 * Get the URLresponse for the current deck.
 * May be null until the content is available.
 */
public URLresponse getCurrentDeck();


/**
 * Get the history at the specified index or <CODE>null</CODE>
 * if the history hasn't been recorded at that index.
 * The index should be less than getHistorySize().
 */
public GoRequest getHistoryAt(int index);

/**
 * Get the number of history elements currently stored.
 */
public int getHistorySize();

/**
 * Get the value of some variable.
 */
public String getVariableValue(String varName);

}
