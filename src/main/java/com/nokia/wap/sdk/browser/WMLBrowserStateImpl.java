package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.device.WMLBrowserState;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.wml.WMLDeck;

/**
 * An implementation of the WMLBrowserState interface requested by the Device.
 */

public class WMLBrowserStateImpl implements WMLBrowserState {
  /**
   * The context is captured once when the class loads. sharedInstance always returns the same
   * object, so every instance reads the same variables and history.
   */
  private static BrowserContext context = BrowserContext.sharedInstance();

  /**
   * get all the names of the variables
   * @return String array containing the variable names
   */
  public String [] getAllVariableNames() {
    return context.getVariables().names();
  }
  /**
   * get the index of the current card
   * @return the index of the current card, or -1 if there is no current deck
   */
  public int getCurrentCardIndex() {
    WMLDeck deck = WMLDeck.getCurrentDeck();
    // This returns -1 rather than throwing when no deck is loaded.
    return (deck != null) ? deck.getCardIndex(deck.getCurrentCard()) : -1;
  }
  /**
   * Get the URLresponse having the current deck in it.
   * @return the URLresponse which has the current deck in it.
   */
  public URLresponse getCurrentDeck() {
    WMLDeck deck = WMLDeck.getCurrentDeck();
    return (deck != null) ? deck.getContent() : null;
  }
  /**
   * Get the GoRequest for a specific entry in the history
   * @param index the index of the history entry
   * @return the GoRequest for the history entry
   */
  public GoRequest getHistoryAt(int index) {
    // If there is no entry at the index, this returns null instead of throwing.
    WMLHistoryEntry entry = context.getHistory().peek(index);
    return (entry != null) ? entry.getRequest() : null;
  }
  /**
   * get the number of history entries in the current WML context
   * @return the size of the history
   */
  public int getHistorySize() {
    return context.getHistory().size();
  }
  /**
   * Get the value of a WML Browser variable
   * @param name variable name
   * @return associated value
   */
  public String getVariableValue(String name) {
    return context.getVariables().get(name);
  }
}
