package com.nokia.wap.sdk.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The cookies of the jar, filed by domain: one DomainNode per label, read from the right, so
 * that com holds bar.com which holds foo.bar.com. An IP address is a single label.
 */
class DomainTree
{
    Hashtable nodes = new Hashtable();

    DomainTree()
    {
	super();
    }

    /**
     * One line per cookie, in Set-Cookie form.
     */
    static String cookie2String(CookieHeader c)
    {
	return c.toString() + "\n";
    }

    private static String[] domainParts(String domain)
    {
	domain = domain.toLowerCase();
	if (domain.startsWith("."))
	    domain = domain.substring(1);
	if (domain.matches("[0-9.]+"))
	    return new String[] { domain };
	String parts[] = domain.split("\\.");
	String reversed[] = new String[parts.length];
	for (int i = 0; i < parts.length; i++)
	    reversed[i] = parts[parts.length - 1 - i];
	return reversed;
    }

    /**
     * Files the cookie under its domain.
     *
     * @return false if the cookie names no domain
     */
    synchronized boolean insertCookie(CookieHeader c)
    {
	if (c.getDomain() == null)
	    return false;
	String parts[] = domainParts(c.getDomain());
	Hashtable level = nodes;
	DomainNode node = null;
	for (int i = 0; i < parts.length; i++)
	{
	    node = (DomainNode) level.get(parts[i]);
	    if (node == null)
	    {
		node = new DomainNode();
		level.put(parts[i], node);
	    }
	    level = node.nodes;
	}
	node.addCookie(c);
	return true;
    }

    /**
     * The cookies for the host and its parent domains whose path is a prefix of the URL's path.
     * Secure cookies only go to https; a Max-Age of 0 has expired the cookie.
     *
     * @return the matching cookies, or null if there are none
     */
    synchronized CookieHeader[] getCookies(URL url)
    {
	String path = url.getPath();
	if (path.length() == 0)
	    path = "/";
	boolean secure = "https".equalsIgnoreCase(url.getProtocol());
	String parts[] = domainParts(url.getHost());
	Vector found = new Vector();
	Hashtable level = nodes;
	for (int i = 0; i < parts.length && level != null; i++)
	{
	    DomainNode node = (DomainNode) level.get(parts[i]);
	    if (node == null)
		break;
	    for (int j = 0; j < node.nbcookies; j++)
	    {
		CookieHeader c = node.cookies[j];
		if (path.startsWith(c.getPath()) && c.getMaxAge() != 0
		    && (secure || !c.getSecurity()))
		    found.addElement(c);
	    }
	    level = node.nodes;
	}
	if (found.size() == 0)
	    return null;
	CookieHeader result[] = new CookieHeader[found.size()];
	found.copyInto(result);
	return result;
    }

    /**
     * Reads the cookies that sync wrote. Lines that do not parse are skipped.
     */
    synchronized void loadCookies(File file) throws FileNotFoundException
    {
	BufferedReader in = new BufferedReader(new FileReader(file));
	try
	{
	    for (String line = in.readLine(); line != null; line = in.readLine())
	    {
		// The line names its domain; it stands in for the host the cookie came from.
		String host = "";
		Vector pairs = MimeMessageParser.getHeaderValueParams(line);
		for (int i = 0; i < pairs.size(); i++)
		{
		    NameValuePair pair = (NameValuePair) pairs.elementAt(i);
		    if (pair.getName().equalsIgnoreCase("domain") && pair.getValue() != null)
			host = pair.getValue().startsWith(".") ? pair.getValue().substring(1) : pair.getValue();
		}
		try
		{
		    insertCookie(CookieHeader.newInstance(line, new URL("http", host, "/")));
		}
		catch (ParseException e)
		{
		    CookieJar.debugOut("Skipping cookie line: " + line);
		}
	    }
	    in.close();
	}
	catch (IOException e)
	{
	    CookieJar.debugOut("Can't read " + file + ": " + e);
	}
	finally
	{
	    try
	    {
		in.close();
	    }
	    catch (IOException e)
	    {
	    }
	}
    }

    /**
     * Writes the cookies that outlive the session.
     */
    synchronized void sync(File file)
    {
	try
	{
	    FileWriter out = new FileWriter(file);
	    try
	    {
		java.util.Enumeration e = nodes.elements();
		while (e.hasMoreElements())
		    ((DomainNode) e.nextElement()).sync(out);
	    }
	    finally
	    {
		out.close();
	    }
	}
	catch (IOException e)
	{
	    CookieJar.debugOut("Can't write " + file + ": " + e);
	}
    }
}
