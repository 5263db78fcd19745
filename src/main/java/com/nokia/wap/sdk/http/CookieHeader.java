package com.nokia.wap.sdk.http;

import java.net.URL;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A single cookie parsed from a Set-Cookie or Set-Cookie2 header.
 */
class CookieHeader
{

    /**
     * name and value stay null until a pair that is not a known attribute is read; newInstance
     * rejects the cookie if either is still null.
     */
    protected String name = null;
    protected String value = null;
    protected String comment = null;
    protected String domain = null;
    /**
     * -1 means no Max-Age was given, and toString then leaves the attribute out.
     */
    protected int maxage = -1;
    protected String path = null;
    protected boolean security = false;
    /**
     * Version stays 1 when the header carries no Version attribute.
     */
    protected int version = 1;

    protected boolean discard = false;

    private static boolean debugIsOn = true;

    public CookieHeader()
    {
	super();
    }

    /**
     * @param msg
     *          the message to be sent to the output
     */
    public static void debugOut(String msg)
    {
	if (debugIsOn)
	{
	    System.out.println("CookieHeader: " + msg);
	}
    }

    /**
     * Get the value of the comment part of this cookie
     * 
     * @return String
     */
    public String getComment()
    {
	return comment;
    }

    /**
     * Get the value of the domain part of this cookie
     * 
     * @return String
     */
    public String getDomain()
    {
	return domain;
    }

    /**
     * Get the amount of time in seconds that this cookie is valid
     * 
     * @return int
     */
    public int getMaxAge()
    {
	return maxage;
    }

    /**
     * Get the cookie name
     * 
     * @return String
     */
    public String getName()
    {
	return name;
    }

    /**
     * Get the path used for this cookie
     * 
     * @return String
     */
    public String getPath()
    {
	return path;
    }

    /**
     * Was the secure flag set for this cookie
     * 
     * @return true if this cookie is only to be sent over
     *         secure connections, false otherwise
     */
    public boolean getSecurity()
    {
	return security;
    }

    /**
     * Get the value of the cookie
     * 
     * @return String
     */
    public String getValue()
    {
	return value;
    }

    /**
     * Get the version number of this cookie
     * 
     * @return int  
     */
    public int getVersion()
    {
	return version;
    }

    /**
     * Should this cookie be discarded after it is used
     * 
     * @return true if it should be discarded after use, false otherwise
     */
    public boolean isDiscard()
    {
	return discard;
    }

    /**
     * Creates a cookie from a Set-Cookie or Set-Cookie2
     * 
     * @param  value The string to be parsed
     * @param  url   The URL that the cookie response header
     *               was received from.
     * @return A new CookieHeader, or null if value is null
     * @exception ParseException if the value could not be parsed correctly
     */
    public static CookieHeader newInstance(
	String value,
	URL url)
	throws ParseException
    {
	if (value == null)
	    return null;
	// Attribute names are matched without regard to case. Any other pair is taken as the cookie's
	// own name and value, so a later such pair replaces an earlier one.
	Vector pairs = MimeMessageParser.getHeaderValueParams(value);
	CookieHeader cookie = new CookieHeader();
	NameValuePair tuple;
	for (int i = 0; i < pairs.size(); i++)
	{
	    tuple = (NameValuePair) pairs.elementAt(i);
	    String name = tuple.getName();
	    String val = tuple.getValue();
	    debugOut("-> Parsing pair: " + name + " -> " + val);
	    // secure and discard are flags, and any value given with them is ignored.
	    if (name.equalsIgnoreCase("secure"))
	    {
		// read the secure keyword...
		cookie.setSecure(true);
	    }
	    else if (name.equalsIgnoreCase("discard"))
	    {
		// Read the discard keyword...
		cookie.setDiscard(true);
	    }
	    else if (name.equalsIgnoreCase("comment"))
	    {
		// Read the comment keyword...
		cookie.setComment(val);
	    }
	    else if (name.equalsIgnoreCase("domain"))
	    {
		// Read the domain keyword...
		cookie.setDomain(val);
	    }
	    else if (name.equalsIgnoreCase("path"))
	    {
		// Read the path keyword...
		cookie.setPath(val);
	    }
	    else if (name.equalsIgnoreCase("max-age"))
	    {
		// Read the max-age keyword...
		cookie.setMaxAge(parseNumber(val, i));
	    }
	    else if (name.equalsIgnoreCase("version"))
	    {
		// Read the version keyword...
		cookie.setVersion(parseNumber(val, i));
	    }
	    else if (name.equalsIgnoreCase("expires"))
	    {
		// Reads the expiration date keyword...
		SimpleDateFormat sdf;
		// pp records where date parsing stopped, so the error message can report that index.
		ParsePosition pp = new ParsePosition(0);
		try
		{
		    sdf = new SimpleDateFormat("EEE", Locale.US);
		    // The default format is not HTTP style
		    sdf.applyPattern("EEE, dd-MM-yyyy HH:mm:ss 'GMT'");
		    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		    // This form of parse returns null on failure instead of throwing. The null then fails
		    // at toString below and is turned into a ParseException by the catch.
		    Date ndate = sdf.parse(val, pp);
		    // Netscape and RFC 1123 dates name the month.
		    String[] named = { "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", "EEE, dd MMM yyyy HH:mm:ss 'GMT'" };
		    for (int k = 0; ndate == null && k < named.length; k++)
		    {
			pp.setIndex(0);
			sdf.applyPattern(named[k]);
			ndate = sdf.parse(val, pp);
		    }
		    debugOut("-> Parsed Date as: " + ndate.toString());
		    // The time left until the expiry instant is stored in the max-age field as seconds; a
		    // date already past gives 0.
		    long secs = (ndate.getTime() - System.currentTimeMillis()) / 1000;
		    cookie.setMaxAge((int) Math.max(0, Math.min(Integer.MAX_VALUE, secs)));
		}
		catch (Exception e)
		{
		    // the date could not be parsed
		    throw new ParseException(
			"Bad Expires Date at "
			    + Integer.toString(pp.getIndex())
			    + " "
			    + val,
			0);
		}
	    }
	    else if (val == null)
	    {
		// A bare word that is not a known keyword rejects the whole header. The offset passed is
		// the pair's index, not a character position.
		throw new ParseException("Unknown Keyword: " + name, i);
	    }
	    else
	    {
		cookie.setName(name);
		cookie.setValue(val);
	    }
	}
	if ((cookie.getName() == null) || (cookie.getValue() == null))
	{
	    throw new ParseException("No Name=Value specified", 0);
	}
	else if (cookie.getPath() == null)
	{
	    String p = url.getPath();
	    int slash = (p == null) ? -1 : p.lastIndexOf('/');
	    cookie.setPath(slash > 0 ? p.substring(0, slash) : "/");
	}
	// Without a Domain attribute the cookie is bound to the exact sending host. A Domain outside
	// that host rejects the cookie.
	if (cookie.getDomain() == null)
	{
	    cookie.setDomain(url.getHost());
	}
	else if (!domainMatches(url.getHost(), cookie.getDomain()))
	{
	    throw new ParseException(
		"Domain " + cookie.getDomain()
		    + " does not match host " + url.getHost(),
		0);
	}
	return cookie;
    }

    /**
     * Checks whether the given host lies within the given cookie domain.
     * 
     * @param  host   The host the cookie was received from
     * @param  domain The domain attribute of the cookie
     * @return true if the host equals the domain or is a sub-domain of it
     */
    private static boolean domainMatches(String host, String domain)
    {
	if (host == null || domain == null)
	    return false;
	String h = host.toLowerCase();
	String d = domain.toLowerCase();
	// A leading dot is dropped, so .bar.com and bar.com match the same hosts.
	if (d.startsWith("."))
	    d = d.substring(1);
	if (d.length() == 0)
	    return false;
	if (h.equals(d))
	    return true;
	// A suffix match needs a dot inside the domain and none at its end, so a single label such as
	// com never covers a host. foo.bar.com matches bar.com because it ends with .bar.com, while
	// xbar.com does not.
	return d.indexOf('.') > 0
	    && !d.endsWith(".")
	    && h.endsWith("." + d);
    }

    private static int parseNumber(String val, int i) throws ParseException
    {
	try
	{
	    return Integer.parseInt(val);
	}
	catch (NumberFormatException e)
	{
	    throw new ParseException("Bad number: " + val, i);
	}
    }

    /**
     * Sets the comment component of this cookie
     * 
     * @param newComment The new comment
     */
    public void setComment(String newComment)
    {
	debugOut("-> SetComment to " + newComment);
	comment = newComment;
    }

    /**
     * Set if this cookie should be discarded after it is sent to
     * the server.
     * 
     * @param newVal The new value of the discard field
     */
    public void setDiscard(boolean newVal)
    {
	debugOut("-> setDiscard to " + (newVal ? "ON" : "OFF"));
	discard = newVal;
    }

    /**
     * Sets the domain that this cookie applies to
     * 
     * @param newDomain The new domain
     */
    public void setDomain(String newDomain)
    {
	domain = newDomain;
    }

    /**
     * Sets the maximum age of this cookie in seconds
     * 
     * @param newMaxAge The new maximum age
     */
    public void setMaxAge(int newMaxAge)
    {
	debugOut("-> SetMaxAge to " + Integer.toString(newMaxAge));
	maxage = newMaxAge;
    }

    /**
     * Let privileged classes do this.
     * 
     * @param newName The name of this Cookie which
     *                will be sent back to the server.
     */
    public void setName(String newName)
    {
	debugOut("-> SetName to " + newName);
	// A null name throws here. newInstance only passes names taken from pairs with a non-null
	// value.
	name = new String(newName);
    }

    /**
     * Sets the path that this cookie is attached to
     * 
     * @param newPath The new path
     */
    public void setPath(String newPath)
    {
	debugOut("-> SetPath to " + newPath);
	path = newPath;
    }

    /**
     * Sets the security field for this cookie
     * 
     * @param newSecure The new security value
     */
    public void setSecure(boolean newSecure)
    {
	debugOut("-> SetSecurity to " + (newSecure ? "ON" : "OFF"));
	security = newSecure;
    }

    /**
     * Let privileged classes do this as well.
     * 
     * @param newValue The value of this Cookie associated
     *                 with its name.
     */
    public void setValue(String newValue)
    {
	// The log shows the name already held, which is why newInstance sets the name before the
	// value.
	debugOut("-> SetValue of " + name + " to " + newValue);
	value = new String(newValue);
    }

    /**
     * Set the version of the cookie spec of the format of this header
     * 
     * @param newVal The new version of the cookie header format supported
     */
    public void setVersion(int newVal)
    {
	debugOut("-> SetVersion to " + Integer.toString(newVal));
	version = newVal;
    }

    /**
     * Returns this cookie in easily parsed
     * Cookie header format
     * 
     * @return String
     */
    public String toCookie()
    {
	// The Cookie form sent back to a server carries only name=value and no attributes.
	StringBuffer rtn = new StringBuffer(name + "=" + value);
	return rtn.toString();
    }

    /**
     * Returns this cookie in easily parsed 
     * Cookie2 header format
     * 
     * @return String
     */
    public String toCookie2()
    {
	// The Cookie2 form quotes the value and adds $Path only when a path is set.
	StringBuffer rtn =
	    new StringBuffer(name + "=\"" + value + "\"");
	if (path != null)
	{
	    rtn.append("; $Path=\"" + path + "\"");
	}
	return rtn.toString();
    }

    /**
     * Returns this cookie in easily parsed 
     * Set-Cookie header format
     * 
     * @return String
     */
    public String toString()
    {
	StringBuffer rtn =
	    new StringBuffer(name + "=" + value);
	// Version is always written, even when it is the default of 1.
	rtn.append("; Version=" + Integer.toString(version));
	if (comment != null)
	    rtn.append("; Comment=" + comment);
	if (maxage != -1)
	    rtn.append("; Max-Age=" + maxage);
	if (domain != null)
	    rtn.append("; Domain=" + domain);
	if (path != null)
	    rtn.append("; Path=" + path);
	if (security)
	    rtn.append("; Secure");
	if (discard)
	    rtn.append("; Discard");

	return rtn.toString();
    }
}
