package com.nokia.wap.sdk.http;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits header values into their parameters.
 */
class MimeMessageParser
{
    /**
     * Splits "a=b; flag; c=d" at each ';' (never at ',', which a cookie date holds) and each part
     * at its first '='.
     *
     * @param  value the header value
     * @return Vector of NameValuePair; a bare word has a null value
     */
    static Vector getHeaderValueParams(String value)
    {
	Vector pairs = new Vector();
	StringTokenizer parts = new StringTokenizer(value, ";");
	while (parts.hasMoreTokens())
	{
	    String part = parts.nextToken().trim();
	    if (part.length() == 0)
		continue;
	    NameValuePair pair = new NameValuePair(part, '=');
	    if (part.indexOf('=') < 0)
		pair.setValue(null);
	    pairs.addElement(pair);
	}
	return pairs;
    }
}
