package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.util.AbstractBean;

import java.net.URL;

/**
 * An entry in the browser's history
 * Abstract the concept of a history entry into a single Java object
 * that defines a history entry.  Each entry contains the request
 * of a prior navigation.  The history entry
 * supports abstraction of a WMLHistory entry without exposing a
 * multiple method calls to external classes.
 *
 * @see            WMLHistory
 */
public class WMLHistoryEntry extends AbstractBean
{
    private GoRequest goRequest;

    /**
     * Wraps a new GoRequest, so an entry built this way never holds null.
     */
    WMLHistoryEntry()
    {
       this(new GoRequest());
    }

    public WMLHistoryEntry(GoRequest goRequest)
    {
        super();
        this.goRequest = goRequest;
    }

    /**
     * Get the URL for this history entry.
     *
     * @return The URL associated with this history entry.
     */
    public URL getLocation()
    {
        // This dereferences the request, so an entry built with a null GoRequest throws
        // NullPointerException here and in toString.
        return goRequest.getUrl();
    }

    /**
     * Get the GoRequest for this history entry.
     *
     * @return The GoRequest associated with this history entry or null.
     */
    public GoRequest getRequest()
    {
        return goRequest;
    }

    /**
     * Get the String representation of this history entry.
     *
     * @return A String representation of this history entry.
     */
    public String toString()
    {
        return getLocation().toExternalForm();
    }

}
