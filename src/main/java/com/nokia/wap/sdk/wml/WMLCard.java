package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLHistoryEntry;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A {@link WMLElement} representing a <code>card</code> in a
 * <code>deck</code>.
 *
 */
public class WMLCard extends WMLElement
{
    // //////////////////////////////////////////////////////////////////////////
    //
    // private constants
    //
    // //////////////////////////////////////////////////////////////////////////
    private static final String INVOKING_INTRINSIC_EVENT = "invoking intrinsic event";

    // //////////////////////////////////////////////////////////////////////////
    //
    // static members
    // 
    // //////////////////////////////////////////////////////////////////////////
    private static BrowserContext bc = BrowserContext.sharedInstance();
    
    // //////////////////////////////////////////////////////////////////////////
    //
    // instance members
    // 
    // //////////////////////////////////////////////////////////////////////////
    private transient boolean exited = false;
    
    // //////////////////////////////////////////////////////////////////////////
    //
    // constructors
    // 
    // //////////////////////////////////////////////////////////////////////////
    WMLCard()
        { super(WML.Tag.CARD); }

    // //////////////////////////////////////////////////////////////////////////
    //
    // instance members
    // 
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Update the browser's state to enter this card for the given request.
     * The card becomes the deck's current card, and if the request is a new
     * navigation request, the navigation is pushed on the history stack. The
     * card's <code>onenterforward</code> or <code>onenterbackward</code>
     * intrinsic event is executed unless this is a refresh request. The
     * card's timer is then started and the phone UI is updated to display
     * the card.
     *
     */
    void enterCard(GoRequest req)
    {
        // An interrupted thread skips entry entirely: no current card, history, timer or UI
        // change.
        if (!Thread.currentThread().isInterrupted())
        {
            // Reset so a later leaveCard halts the timer again.
            this.exited = false;
            
            boolean boolPrevious = req.isPrevious();
            boolean isRefresh = req.isRefresh();
            // Navigation means neither a back move nor a refresh; only navigation touches the
            // history.
            boolean boolNavigation = !boolPrevious && !isRefresh;

            // - sync the deck (already loaded) and makes it the current deck.
            this.getDeck().setCurrentCard(this);

            // - set the entering url, navigation will update history if req was a GoRequest
            if (boolNavigation)
            {
              // The request URL becomes this card's URL (deck URL plus "#id") before it is pushed,
              // so history records the card.
              req.setUrl(this.getURL());

              // - if the current context is marked "newcontext", start a new context
              if (req.isNewContext() || this.isNewContext())
              {
                // The context is reset before the push, so the new entry lands in the new context.
                bc.newContext(false);
              }
              
              bc.getHistory().push(new WMLHistoryEntry(req));
            }

            // - process onenterforward / onenterbackward
            if (!isRefresh)
            {
                // A back move runs onenterbackward and any other move runs onenterforward. If the
                // intrinsic navigated away, entry stops here with no timer start and no UI update.
                if (handleCardEntryIntrinsics(boolPrevious 
                                                   ? WML.Attribute.ONENTERBACKWARD 
                                                   : WML.Attribute.ONENTERFORWARD))
                {
                  // - intrinsic redirected to some other go-like event ;)
                  return;
                }
            }
            
            // - process ontimer
            if (!req.isRefresh() || 
                !req.isFromScript() ||  
                 "1.1".equals(this.getDeck().getVersion()))
            {
                // Reached unless the request is a refresh from script in a deck whose version is
                // not "1.1".
                WMLTimer timer = this.getTimer();
    
                if (timer != null)
                {
                    timer.startTimer();
                }
            }
            
            // - get the current device, and if it is a phone, update its
            //   ui to display the card
            WAPTerminal device = DeviceManager.getCurrentDevice();
    
            if (device != null)
            {
                WAPTerminalUI ui = device.getDeviceUI();
    
                if (ui instanceof Phone)
                {
                    // Refresh takes precedence over previous when choosing how the phone shows the
                    // card.
                    if (isRefresh)
                    {
                        ((Phone) ui).refreshCard(this);
                    }
                    else if (boolPrevious)
                    {
                        ((Phone) ui).showPreviousCard(this);
                    }
                    else
                    {
                        ((Phone) ui).showCard(this);
                    }
                }
            }
        }
    }

    /**
     * Get a reference to the card which contains the given element.
     *
     */
    static WMLCard getCardContaining(WMLElement element)
    {
        WMLCard card = null;
        
        if (element != null)
        {
            // Stops at the first card found, starting with the element itself. A null element
            // gives null.
            card = (WMLCard) element.applyToSelfAndAncestors(new Applicator()
            {
                public boolean apply(WMLElement e)
                {
                    if (e.isType(WML.Tag.CARD))
                    {
                        this.putValue(e);
                        this.setBreak(true);
                    }
                    
                    return true;
                }
            });
        }
        
        return card;
    }
    
    /**
     * Return the index of this element in the parent <code>deck</code>.
     *
     */
    public int getCardIndex()
        { return this.getDeck().getCardIndex(this); }
    
    /**
     * Return the parent <code>deck</code> that this element belongs to.
     *
     */
    public WMLDeck getDeck()
        { return (WMLDeck) this.getParent(); }

    /**
     * Return all the children of this element that are type of Tag.DO
     *
     */
    public WMLDoElement[] getDoElements()
    {
        // Gathers every <do> under the card; returning true descends into children.
        Vector doElements = (Vector) this.applyToDescendents(new Applicator(new Vector())
        {
            public boolean apply(WMLElement element)
            {
                if (element.isType(WML.Tag.DO))
                {
                    ((Vector) this.getValue()).addElement(element);
                }
                
                return true;
            }
        });

        // - add the template's 'do' elements not overridden by the card's own
        if (this.getDeck().hasTemplate())
        {
            // The size is taken before merging, so template <do>s are compared only with the
            // card's own. Two matching template <do>s are both kept.
            final int size = doElements.size();
            
            this.getDeck().getTemplate().applyToDescendents(new Applicator(doElements)
            {
                public boolean apply(WMLElement element)
                {
                    if (element.isType(WML.Tag.DO))
                    {
                        boolean boolHasMatch = false;                        
                        Vector doElements = (Vector) this.getValue();
                        
                        for (int i = 0; i < size && !boolHasMatch; i++)
                        {
                            if (((WMLDoElement) doElements.elementAt(i))
                                    .isMatch((WMLDoElement) element))
                            {
                                boolHasMatch = true;
                            }
                        }
                        
                        if (!boolHasMatch)
                        {
                            doElements.addElement(element);
                        }
                    }

                    // Returning false keeps the scan off the children's children.
                    return false;
                }
            });
        }

        // Noop entries are removed only after the merge, so a card's noop <do> still hides a
        // matching template <do>.
        for (ListIterator itr = doElements.listIterator(); itr.hasNext();)
        {
            WMLDoElement doElement = (WMLDoElement) itr.next();
            
            if (doElement.isNoop())
            {
                itr.remove();
            }
        }
        
        WMLDoElement[] doElementsArray = new WMLDoElement[doElements.size()];
        doElements.copyInto(doElementsArray);
        return doElementsArray;        
    }
    
    /**
     * Get the id attribute for this element (not variable expanded).
     *
     */
    public String getId()
        { return getAttribute(WML.Attribute.ID); }

    /**
     * Find the given <code>onevent</code> in the given element. Returns NULL if
     * not found.
     */
    private WMLTask getOnEventTask(WMLElement parent, WML.Attribute attr)
    {
        // Returning false limits the scan to direct children. The first <onevent> of the matching
        // type that has a task wins; one without a task is skipped.
        Object o = parent.applyToDescendents(new Applicator(attr.toString())
        {
            public boolean apply(WMLElement child)
            {
                if (child.isType(WML.Tag.ONEVENT)
                        && ((String) getValue()).equals(child
                                .getAttribute(WML.Attribute.TYPE)))
                {
                    WMLTask task = child.getTask();

                    if (task != null)
                    {
                        this.putValue(task);
                        this.setBreak(true);
                    }
                }

                return false; // <onevent> handled in this element, so no need
                // to keep processing children
            }
        });

        // Null when nothing matched.
        return o instanceof WMLTask ? (WMLTask) o : null;
    }
    
    /**
     * Return the child <code>timer</code> element, if any.
     *
     */
    public WMLTimer getTimer()
    {
        // Only a direct child <timer> is found; the first one stops the scan.
        return (WMLTimer) this.applyToDescendents(new Applicator()
        {
            public boolean apply(WMLElement e)
            {
                if (e.isType(WML.Tag.TIMER))
                {
                    this.putValue(e);
                    this.setBreak(true);
                }
                
                return false;
            } 
        });
    }
 
     /**
     * Get the title attribute for this element, already variable expanded.
     *
     */
    public String getTitle()
    { 
        String name = getAttribute(WML.Attribute.TITLE);
        
        if (name != null)
        {
            name = bc.getVariables().expandString(name);
        }
        
        return name;
    }
    
    /**
     * Get the url which this <code>&lt;card&gt;</code> element references,
     * properly resolved.
     *
     */
    public URL getURL()
    {
        URL url = this.getDeck().getURL();
        
        if (url != null)
        {
          String id = this.getId();

          // A null or empty id leaves the deck URL unchanged.
          if (id != null && id.length() > 0)
          {
            try
            {
              url = new URL(url.getProtocol(), url.getHost(), url.getPort(),
                            url.getFile() + "#" + id);
            }
            catch (MalformedURLException e)
            {
            }
          }
        }
        
        return url;
    }

    /**
     * Process the card's onenterforward or onenterbackward intrinsic event.
     * Returns true if an intrinsic was found and handled.
     *
     */
    private boolean handleCardEntryIntrinsics(WML.Attribute attr)
    {
        boolean boolValue = false;

        WMLTask task = getOnEventTask(this, attr);
        String href = getAttribute(attr);

        // The template is consulted only when the card has neither an <onevent> task nor the
        // attribute.
        if ((task == null) && (href == null))
        {
          if (this.getDeck().getTemplate() != null)
          {
            task = getOnEventTask(this.getDeck().getTemplate(), attr);

            href = this.getDeck().getTemplate().getIntrinsic(attr);
          }
        }

        if (task != null)
        {
            task.performTask();
            // A noop task counts as unhandled, so entry goes on to the timer and UI.
            boolValue = !task.isNoop(); // - need to check for noop case
        }
        else if (href != null)
        {
            // Counted as handled once the go is issued, whatever its outcome.
            boolValue = true;

            // The timer is halted without commit before navigating away.
            leaveCard(false);
            
            final String _url = bc.getVariables().expandString(href, WMLVariables.ESCAPE);
            bc.getBrowser().go(_url);
        }

        return boolValue;
    }
    
    /**
     * Return the newcontext attribute of this element.
     *
     */
    public boolean isNewContext()
        { return "true".equalsIgnoreCase(this.getAttribute(WML.Attribute.NEWCONTEXT)); }
    
    /**
     * Update the browser's state to leave the given card.
     *
     */
    void leaveCard()
        { leaveCard(true); }
    
    /**
     * Stop interest in any events this card wants to receive and set exited
     * appropriately.
     *
     */
    private void leaveCard(boolean shouldCommit)
    {
        // Runs at most once per entry; later calls do nothing until enterCard clears exited.
        if (!this.exited)
        {
            // End the timer
            WMLTimer timer = this.getTimer();
            
            if (timer != null)
            {
                timer.haltTimer(shouldCommit);
            }
            
            this.exited = true;
        }
    }
    
    /**
     * Process this card's <code>ontimer</code> event...
     *
     */
    void onTimerEvent()
    {
      String href = null;
      WMLTask task = null;
      final WML.Attribute attr = WML.Attribute.ONTIMER;

      // Precedence: card <onevent>, then card attribute, then template <onevent>, then template
      // intrinsic.
      task = getOnEventTask(this, attr);

      if (task == null)
      {
        href = getAttribute(attr);
        
        if (href == null && this.getDeck().getTemplate() != null)
        {
          task = getOnEventTask(this.getDeck().getTemplate(), attr);
        
          if (task == null)
          {
            href = this.getDeck().getTemplate().getIntrinsic(attr);
          }
        }
      }

        if (task != null)
        {
            task.performTask();
        }
        else if (href != null)
        {
            this.leaveCard(false);
            
            final String _url = bc.getVariables().expandString(href, WMLVariables.ESCAPE);
            bc.getBrowser().go(_url);
        }        
    }

    /**
     * Populate the given attribute.
     *
     */
    public void putAttribute(WML.Attribute attr, String value)
    {
        // ID and TITLE ignore null values. NEWCONTEXT passes through Boolean.valueOf, so anything
        // but "true" in any case, null included, is stored as "false".
        if (WML.Attribute.ID.equals(attr))
        {
            setId(value);
        }
        else if (WML.Attribute.TITLE.equals(attr))
        {
            setTitle(value);
        }
        else if (WML.Attribute.NEWCONTEXT.equals(attr))
        {
            // - enforce boolean
            setNewContext(Boolean.valueOf(value));
        }
        else
        {
            super.putAttribute(attr, value);
        }
    }
    
    /**
     * Set the id attribute for this element.
     *
     */
    private void setId(String id)
    {
        if (id != null)
        {
            super.putAttribute(WML.Attribute.ID, id);
        }
    }
    
    /**
     * Set the newcontext attribute for this element.
     *
     */
    private void setNewContext(boolean flag)
        { super.putAttribute(WML.Attribute.NEWCONTEXT, (flag ? Boolean.TRUE : Boolean.FALSE).toString()); }

    /**
     * Set the title attribute for this element.
     *
     */
    private void setTitle(String title)
    {
        if (title != null)
        {
            super.putAttribute(WML.Attribute.TITLE, title);
        }
    }
}
