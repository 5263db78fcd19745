/*
 * Carries out a WML refresh task. It leaves the current card of the containing deck, performs any
 * WMLTask descendants, then asks the shared browser to refresh.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.util.MessageWriters;

/**
 * This class represents the <code>WML</code> refresh tag.
 */

public class WMLRefresh extends WMLElement implements WMLTask
{
  private static BrowserContext bc = BrowserContext.sharedInstance();

  WMLRefresh()
  {
    super(WML.Tag.REFRESH);
  }

  public boolean isNoop()
  {
    return false;
  }

  private void performDescendentTasks()
  {
    applyToDescendents(new Applicator()
    {
      public boolean apply(WMLElement e)
      {
        if (e instanceof WMLTask)
          ((WMLTask)e).performTask();
        return false;
      }
    });
  }

  public void performTask()
  {
    // The task is to refresh the current deck.
    WMLDeck.getDeckContaining(this).getCurrentCard().leaveCard();
    // Child tasks run after the card is left and before the refresh is requested.
    performDescendentTasks();
    MessageWriters.DetailMsg.println("WMLRefresh.performTask()");
    bc.getBrowser().refresh();
  }
}
