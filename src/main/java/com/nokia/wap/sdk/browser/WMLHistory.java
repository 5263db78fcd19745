package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.util.AbstractBean;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Stores WML navigation history information.
 * Contains a stack of WMLHistoryEntry objects and provides methods to
 * navigate through it.
 * <p>
 * This class is not intended to be instantiated by external classes
 * and provides no public constructors.
 *
 * @see            WMLBrowser
 * @see            WMLHistoryEntry
 */
public class WMLHistory extends AbstractBean
{
    /**
     * Property name used in the event fired when the size limit changes.
     */
    public final static String SIZELIMIT_PROPERTY = "sizeLimit";


    /**
     * Maximum number of entries. 0 or less means unlimited, which is the initial state.
     */
    private int sizeLimit;

    private Stack history;

    private boolean sizeLimitEnabled;

    WMLHistory()
    {
        sizeLimit = 0;
        sizeLimitEnabled = false;
        history = new Stack();
    }

    /**
     * Makes room for one push. With a limit of 3 and 3 entries, the oldest entry at index 0 (the
     * bottom of the stack) is dropped, so the push leaves 3. A limit of 0 or less means no limit.
     * Only one entry is removed, so the size must not already be above the limit when this runs.
     */
    private void checkSize()
    {
        if ((sizeLimit > 0) && (history.size() >= sizeLimit))
            history.removeElementAt(0);
    }

    /**
     * Clear all history entries.
     * Sets the current history context to include no prior locations.
     */
    public synchronized void clear()
    {
        if (!history.isEmpty())
        {
            history.removeAllElements();
            // Fired only when something was actually removed, with no property name and no values.
            firePropertyChange(null, null, null);
        }
    }

    /**
     * Copy the entries in the current history context into the
     * specified history context.  The previous context is not
     * removed and no contexts are effected; only the history entries
     * in the current context are copied into the specified
     * context.
     * Any entries present in the specified context prior to copying
     * are <strong>not</strong> removed.  The context is checked for
     * size before any entries are pushed on.
     *
     * @param  history
     *         the WMLHistory object to copy entries into.
     */
    public synchronized void copyInto(WMLHistory history)
    {
        if (history != null)
        {
            Enumeration elements = elements();
            while (elements.hasMoreElements())
                history.push((WMLHistoryEntry) elements.nextElement());
        }
    }

    /**
     * Elements in the current history context.
     *
     * @return Enumeration for the history entries in the current history context.
     */
    public synchronized Enumeration elements()
    {
        return history.elements();
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        super.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Size limit for the current history context.
     *
     * @return Number of entries permitted in the current history context.
     */
    public synchronized int getSizeLimit()
    {
        return sizeLimit;
    }

    /**
     * Verify that the current history context is empty.
     * The history is defined as empty if no entries have been pushed
     * into the current context or if the context has been cleared.
     *
     * @return <code>true</code> if the current history context is empty, <code>false</code> otherwise.
     */
    public boolean isEmpty()
    {
        return history.isEmpty();
    }

    /**
     * Create a new empty history context and remove all previous
     * entries.
     * If <code>keepCurrentEntry</code> is <code>true</code>, the entry
     * on the top of the history stack is kept in the new context.
     *
     * @param  keepCurrentEntry
     *         set to <code>true</code> if last push entry to be made in new context.
     */
    public synchronized void newContext(boolean keepCurrentEntry)
    {
        if (!history.isEmpty())
        {
            // The top entry is popped before the stack is emptied so that it survives
            // removeAllElements and can be pushed back as the only entry. No event is fired when
            // the history is already empty.
            WMLHistoryEntry last = (WMLHistoryEntry) history.pop();
            history.removeAllElements();
            if (keepCurrentEntry && (last != null))
            {
                history.push(last);
            }
            firePropertyChange(null, null, null);
        }
    }

   /**
    * Get the entry on top of the history stack.
    * The history stack is unmodified and remains the same prior to
    * calling <code>peek</code>.  If the history stack is empty,
    * <code>null</code> is returned.
    *
    * @return The history entry on the top of the history stack or <code>null</code> if the stack is empty.
    */
    public WMLHistoryEntry peek()
    {
        WMLHistoryEntry entry = null;
        if (!history.isEmpty())
        {
            entry = (WMLHistoryEntry) history.peek();
        }
        return entry;
    }

    /**
     * Peek into the history stack.
     * The history stack is unmodified and remains the same prior to
     * calling <code>peek</code>.  If the specified location in the
     * history stack is out of range, <code>null</code> is returned.
     *
     * @return The history entry a specified distance down the history stack.
     */
    public WMLHistoryEntry peek(int location)
    {
        WMLHistoryEntry entry = null;
        // Location counts down from the top, so 0 is the top entry. With 5 entries, location 1
        // reads index 3. Anything outside 0..size-1 gives null.
        if ((location >= 0) && (location < history.size()))
            entry = (WMLHistoryEntry) history.elementAt(history.size() - location - 1);
        return entry;
    }

    /**
     * Remove the entry on the top of the history stack and return it.
     * The history stack is modified by removing the returned
     * WMLHistoryEntry object prior to returning from the method call.
     * If the history stack is empty, <code>null</code> is returned and
     * the history stack is not modified.
     *
     * @return The history entry on the top of the history stack or <code>null</code> if the stack is empty.
     */
    public synchronized WMLHistoryEntry pop()
    {
        WMLHistoryEntry entry = null;
        if (!history.isEmpty())
        {
            entry = (WMLHistoryEntry) history.pop();
            // The removed entry is passed as the old value so listeners can see which entry left.
            firePropertyChange(null, entry, null);
        }
        return entry;
    }

    /**
     * Add a new entry on the top of the current history stack.
     * The history stack is modified by adding the specified
     * WMLHistoryEntry object prior to returning from the method call.
     * The value returned by {@link #peek() peek} subsequent to calling
     * <code>push</code> is always the same as the
     * WMLHistoryEntry object specified in the method call.  If the
     * specified WMLHistoryEntry is <code>null</code>, the history
     * stack is not modified and no event is fired.
     *
     * @param  entry
     *         a WMLHistoryEntry to be added on the top of the history stack.
     */
    public synchronized void push(WMLHistoryEntry entry)
    {
        if (entry != null)
        {
            checkSize();
            history.push(entry);
            // The pushed entry is passed as the new value, and is what peek returns from now on.
            firePropertyChange(null, null, entry);
        }
    }

    private synchronized void setSizeLimit(int limit)
    {
        int oldlimit = sizeLimit;
        sizeLimit = limit;

        if (sizeLimit != oldlimit)
        {
            firePropertyChange(SIZELIMIT_PROPERTY, oldlimit, sizeLimit);
        }

        // Lowering the limit below the current size trims the oldest entries from the bottom until
        // the size fits. One general change event is then fired.
        if ((sizeLimit > 0) && (size() > sizeLimit))
        {
            do {
                history.removeElementAt(0);
            } while (size() > sizeLimit);
            firePropertyChange(null, null, null);
        }
    }

    /**
     * Size of the current history context.
     *
     * @return Number of history entries currently in the current history context.
     */
    public int size()
    {
        return history.size();
    }
}
