/*
 * Carries out a WML prev task. It leaves the current card, runs any child tasks, then asks the
 * browser to go to the history entry one step back. The request is marked as a previous
 * navigation, and it is threaded when the element sits inside a do, an anchor, or a timer onevent.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLHistoryEntry;
import com.nokia.wap.sdk.util.MessageWriters;

import java.net.URL;

/**
 * This class implements the <code>WML</code> previous tag.
 */

public class WMLPrevious extends WMLElement implements WMLTask
{
  private static BrowserContext bc = BrowserContext.sharedInstance();

  WMLPrevious()
  {
    super(WML.Tag.PREV);
  }

  public boolean isNoop()
  {
    return false;
  }

  private boolean isThreaded()
  {
    // The parent is used without a null check, so this element must sit inside another element.
    WMLElement e = getParent();
    boolean threaded = false;

    if (e.isType(WML.Tag.DO))
    {
      threaded = true;
    }
    else if (e.isType(WML.Tag.ANCHOR))
    {
      threaded = true;
    }
    else if (e.isType(WML.Tag.ONEVENT))
    {
      WMLOnEvent ev = (WMLOnEvent)e;
      // An onevent parent threads the request only when it is a timer; any other parent leaves it
      // unthreaded.
      threaded = ev.isTimer();
    }
    return threaded;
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
    // The task is to go back one step in the history..
    WMLDeck.getDeckContaining(this).getCurrentCard().leaveCard();
    performDescendentTasks();
    // When there is no history entry at that depth, nothing is navigated, although the card has
    // already been left and the child tasks have already run.
    WMLHistoryEntry he = bc.getHistory().peek(1);
    URL u = (he != null) ? he.getLocation() : null;
    MessageWriters.DetailMsg.println("WMLPrevious.performTask: target="+u);
    if (u != null)
    {
      GoRequest gr = new GoRequest(u);
      gr.setThreading(isThreaded());
      gr.setPrevious(true);
      bc.getBrowser().go(gr);
    }
  }
}
