package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.MessageWriters;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One level of the domain tree holds child nodes in nodes and this level's cookies in cookies.
 * Only the first nbcookies entries are in use.
 */
class DomainNode
{

    Hashtable nodes = null;
    CookieHeader cookies[] = null;
    int nbcookies = 0;

    private static boolean debugIsOn = true;

    /**
     * CookieJar node with reasonable defaults
     *
     */
    DomainNode()
    {
	super();
	nodes = new Hashtable(2);
	// The array starts with room for one cookie and grows by one slot each time it is full.
	cookies = new CookieHeader[1];
	nbcookies = 0;
    }

    /**
     * Add a cookie that matches the specification
     * of the domain in this tree in this node
     * 
     * @param h The cookie to be added
     */
    protected void addCookie(CookieHeader h)
    {
	MessageWriters.DebugMsg.println(
	    "addCookie: adding " + h.toString());
	boolean discard = h.isDiscard();
	// replace the cookie instead of creating new
	// actually if the cookie was in the tree already
	// and the cookie to be added is tagged as discard
	// mark the stored cookie as discarded
	for (int i = 0; i < nbcookies; i++)
	{
	    if (sameCookies(h, cookies[i]))
	    {
		if (discard)
		{
		    debugOut(
			"Discarding Cookie "
			    + cookies[i].getName()
			    + cookies[i].getPath());
		    // A discard for a stored cookie only marks it, and sync then skips it.
		    cookies[i].setDiscard(true);
		}
		else
		{
		    cookies[i] = h;
		}
		return;
	    }
	}
	// A discard with no stored match is not kept.
	if (discard)
	    return;
	if (nbcookies < cookies.length)
	    cookies[nbcookies++] = h;
	else
	{
	    CookieHeader newar[] =
		new CookieHeader[cookies.length + 1];
	    System.arraycopy(cookies, 0, newar, 0, cookies.length);
	    newar[nbcookies++] = h;
	    cookies = newar;
	}
    }

    /**
     * @param message
     *             string to be sent to the output.  
     */
    public static void debugOut(String message)
    {
	if (debugIsOn)
	    System.out.println("CookieDomainNode: " + message);
    }

    /**
     * Determines given two cookie headers if they 
     * are the same cookie.  this is determined by
     * checking the name and path components
     * 
     * @param  one first cookie to be compared
     *              for equality with the other
     * @param  two second cookie to be compared
     *              for equality with the first.
     * @return true if the two Cookies have
     *        the same name and path, false otherwise
     */
    protected boolean sameCookies(CookieHeader one, CookieHeader two)
    {
	// A path set on only one side makes the cookies different.
	if ((two.getPath() == null) && (one.getPath() == null))
	    return one.getName().equals(two.getName());
	else if ((two.getPath() != null) && (one.getPath() != null))
	{
	    return one.getName().equals(two.getName())
		&& one.getPath().equals(two.getPath());
	}
	else
	    return false;
    }

    /**
     * Synchronize the cookies from this node on
     * down to disk.
     * 
     * @param out FileWriter on which to write
     *              the state of all cookies
     * @exception IOException if there is a problem
     *            writing the cookie state to disk
     */
    protected void sync(FileWriter out) throws IOException
    {
	if (nbcookies > 0)
	{
	    for (int i = 0; i < nbcookies; i++)
	    {
		// Only cookies with a positive max-age that are not marked discard are written. Cookies
		// with no max-age (-1) live only in memory.
		if ((cookies[i].getMaxAge() > 0)
		    && (cookies[i].isDiscard() == false))
		    out.write(DomainTree.cookie2String(cookies[i]));
	    }
	}
	// Children are written after this node's own cookies, recursively.
	Enumeration e = nodes.elements();
	DomainNode node = null;
	while (e.hasMoreElements())
	{
	    node = (DomainNode) e.nextElement();
	    node.sync(out);
	}
    }

}
