package com.nokia.wap.sdk.http;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.ParseException;

/**
 * This is the cookie jar that will hold all cookies cookies
 * can be added to the jar when responses from the under
 * lying protocol contain them.  also it is possible to
 * get cookies from the jar that match a particular URL 
 * that will be used in the request to a particular host
 * 
 *
 */
public class CookieJar
{

    /**
     * The file that cookies will be written to and read 
     * from if not specified otherwise
     * 
     * @see #setFile
     */
    private final static String DEFAULT_COOKIE_FILE = "cookies";

    /**
     * The number of cookies after which cookies
     * will not be accepted
     */
    private static int DEFAULT_MAX_COOKIES = 30;

    /**
     * The internal representation and searchable
     * object containing the cookies
     * 
     * @see DomainTree
     */
    private static DomainTree m_domainTree = null;
    /**
     * The single shared cookie jar instance
     */
    private static CookieJar m_cookieJar = null;
    /**
     * The name of the file on the disk where this
     * cookie jar will store itself
     */
    private static String m_cookieFileName = DEFAULT_COOKIE_FILE;
    /**
     * The file on disk where the cookies are stored
     */
    private static File m_cookieFile = null;
    /**
     * The total number of cookies allowed for
     * this cookie jar
     */
    private static int m_maxCount = DEFAULT_MAX_COOKIES;

    /**
     * This flag belongs to the instance, but the domain tree, file and limit are static and
     * shared.
     */
    private boolean m_using_cookies = true;

    private int m_cookieCount = 0;

    private static boolean debugIsOn = true;

    /**
     * Makes a new CookieJar internally
     * listens for changes to the Preferences
     * object so that it can set the m_using_cookies
     * flag if the properties change.
     */
    private CookieJar()
    {
	super();
	// Only Boolean.TRUE enables cookies. Any other new value for the property, including null or
	// the string "true", disables them.
	HttpLoader.getPreferences().addPropertyChangeListener(
	    new PropertyChangeListener()
	{
	    public void propertyChange(PropertyChangeEvent e)
	    {
		if ("http.cookies.enabled".equals(e.getPropertyName()))
		{
		    if (Boolean.TRUE.equals(e.getNewValue()))
		    {
			debugOut("Turning CookieJar ON");
			CookieJar.this.enable();
		    }
		    else
		    {
			debugOut("Turning CookieJar OFF");
			CookieJar.this.disable();
		    }
		}
	    }
	});
    }

    /**
     * Attempt to parse the string into a valid Set-Cookie or 
     * Set-Cookie2 header then place it in the domain tree.
     * 
     * @param  value The string to be parsed into a Cookie
     * @param  url   The URL of the web-page that the cookie was received from
     * @return true if the value could be added, false if not.
     */
    public boolean addCookie(
	String value,
	URL url)
    {

	// While disabled, incoming cookies are dropped, not kept for later.
	if (!m_using_cookies)
	    return false;
	CookieHeader cookie = null;
	try
	{
	    cookie = CookieHeader.newInstance(value, url);
	}
	catch (ParseException e)
	{
	    debugOut("Bad cookie format: " + value);
	    return false;
	}
	// The limit counts only cookies accepted through addCookie since this jar was made; load does
	// not change m_cookieCount.
	if (m_cookieCount >= m_maxCount)
	{
	    // last ditch test for excessive cookies
	    debugOut("Exceded Cookie Limit of " + m_maxCount);
	    return false;
	}
	if (!m_domainTree.insertCookie(cookie))
	{
	    debugOut("insertingCookie error");
	    return false;
	}
	else
	    debugOut("Added Cookie Successfully: " + cookie.toString());
	m_cookieCount++;
	return true;
    }

    /**
     * @param msg
     *          its a string to be sent to the output
     */
    public static void debugOut(String msg)
    {
	if (debugIsOn)
	    System.out.println("CookieJar: " + msg);
    }

    /**
     * Stop CookieJar from serving cookies
     */
    public void disable()
    {
	m_using_cookies = false; 
    }

    /**
     * Enable CookieJar to serve cookies
     */
    public void enable()
    {
	m_using_cookies = true;
    }

    /**
     * Get a Header that can be sent back to the server for it to give up state...
     * 
     * @param  url The URL that will be used in the request so 
     *             that it can establish what cookies should be 
     *             returned to the server.
     * @return	Header to define what cookies should be sent
     *          back to the server with the request towards it.
     */
    public Header getCookies(URL url)
    {
	if (!m_using_cookies) // not serving cookies if not asked for
	    return null;
	// A null result means nothing matches, and the caller then sends no Cookie header.
	CookieHeader cookies[] = m_domainTree.getCookies(url);
	if (cookies == null)
	{
	    debugOut("getCookies: no cookies found!");
	    return null;
	}
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < cookies.length; i++)
	{
	    // All matching cookies go into one header joined by "; ", for example "id=1234;
	    // myname=jdoe".
	    if (i > 0)
	    {
		buf.append("; ");
	    }
	    buf.append(cookies[i].toCookie());
	}
	return new Header("Cookie", buf.toString());
    }

    /**
     * Returns the shared instance of the Cookie jar,
     * creating it and an empty domain tree if none
     * has been created yet.
     * 
     * @return CookieJar
     */
    public static CookieJar getInstance()
    {
	if (m_cookieJar == null)
	{
	    // The shared tree is created before the jar, so it exists as soon as the instance is
	    // returned.
	    m_domainTree = new DomainTree();
	    m_cookieJar = new CookieJar();
	}
	return m_cookieJar;
    }

    /**
     * Load the state of the cookies from the disk
     */
    public void load()
    {
	// The File is built from the current name on first use, so a setFile call takes effect at the
	// next load or sync.
	if (m_cookieFile == null)
	    m_cookieFile = new File(m_cookieFileName);
	try
	{
	    // A missing file leaves the tree as it was.
	    m_domainTree.loadCookies(m_cookieFile);
	}
	catch (FileNotFoundException e)
	{
	    // not much we can do about this
	}
    }

    /**
     * Exercises the CookieJar with a set of sample cookies.
     * 
     * @param args unused
     */
    public static void main(String[] args)
    {
	// The samples include a cookie for a domain outside the target host, one with no name=value,
	// one with an expires date, and a discard of an earlier cookie.
	String cookiestrings[] =
	{
	    "foo=bar; secure; comment=This_is_a_Comment; path=/; domain=www.suck.com; max-age=5",
	    "myname=jdoe; domain=foo.bar.com; path=/jdoe; Version=1; max-age=1000000",
	    "id=1234; domain=foo.bar.com; path=/; max-age=99999",
	    "id=tryDate; path=/; expires=Mon, 15-06-1999 09:00:00 GMT; Version=1; domain=a.b.c",
	    "id=numeric_host; path=/nums; Version=1; domain=172.18.183.80; max-age=1000000",
	    "domain=bad.format.com; path=/",
	    "foo=bar; domain=discard.test; path=/",
	    "foo=bar; domain=discard.test; path=/; discard"
	};
	CookieJar t = getInstance();
	URL target = null;
	try
	{
	    target = new URL("http://foo.bar.com/");
	}
	catch (Exception e)
	{
	    System.out.println("**> Bad Test URL");
	    System.exit(1);
	}
	for (int i = 0; i < cookiestrings.length; i++)
	{
	    System.out.println(
		"**> CookieJar.main: Trying " + cookiestrings[i]);
	    if (false == t.addCookie(cookiestrings[i], target))
		System.out.println(
		    "**> CookieJar: Couldln't add " + cookiestrings[i]);
	    else
		System.out.println(
		    "**> CookieJar: added " + cookiestrings[i]);
	}
	// Cookies are written to disk before being read back for the target URL.
	t.sync();
	Header foo = t.getCookies(target);
	if (foo == null)
	    System.out.println("**> CookieJar: No headers found!");
	else
	{
	    System.out.println("**> CookieJar: Found Headers for foo.bar.com:");
	    System.out.println(foo.toString());
	}
    }

    /**
     * Set the name of the file in which the cookies should be 
     * saved. By default the cookies are saved in the file named
     * in DEFAULT_COOKIE_FILE
     * 
     * @param filename The name of the file to contain the persistent
     *                 cookies for this cookie jar module
     *
     * @see #DEFAULT_COOKIE_FILE
     */
    public void setFile(String filename)
    {
	m_cookieFileName = filename;
	// Clearing the File makes load and sync rebuild it from the new name.
	m_cookieFile = null;
    }

    /**
     * Write the state of the cookies to the cookie file.
     */
    public void sync()
    {
	if (m_cookieFile == null)
	    m_cookieFile = new File(m_cookieFileName);
	m_domainTree.sync(m_cookieFile);
    }

}
