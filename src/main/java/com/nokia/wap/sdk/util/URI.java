package com.nokia.wap.sdk.util;

import java.net.URISyntaxException;

/**
 * A URI reference (RFC 2396) split into the parts the WMLScript URL library returns. Parts that
 * are absent are given as empty strings.
 */
public class URI
{
    /** Characters escapeString turns into %XX besides controls, space and non-ASCII. */
    private static final String specialChars = ";/?:@&=+$,{}|\\^[]`<>#%\"";

    private final java.net.URI uri;


    /**
     * @exception URISyntaxException if s is not a valid URI reference.
     */
    public URI(String s) throws URISyntaxException
    {
        this(new java.net.URI(s));
    }


    private URI(java.net.URI uri)
    {
        this.uri = uri;
    }


    public static boolean isValidUri(String s)
    {
        try
        {
            new java.net.URI(s);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }


    /**
     * Escapes the special characters of RFC 2396 in Latin-1 text as %XX.
     */
    public static String escapeString(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c <= ' ' || c >= 0x7f || specialChars.indexOf(c) >= 0)
            {
                sb.append('%');
                sb.append(Character.toUpperCase(Character.forDigit(c >> 4 & 0xf, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
            else sb.append(c);
        }
        return sb.toString();
    }


    /**
     * Resolves rel against base as RFC 2396 section 5.2 describes.
     */
    public static URI relToAbs(URI base, URI rel)
    {
        java.net.URI b = base.uri;
        // A base with an authority and no path has the root path.
        if (b.getRawAuthority() != null && nz(b.getRawPath()).length() == 0)
            b = b.resolve("/");
        return new URI(b.resolve(rel.uri));
    }


    private static String nz(String s)
    {
        return s != null ? s : "";
    }


    public String getScheme()
    {
        return nz(uri.getScheme());
    }


    public String getHost()
    {
        return nz(uri.getHost());
    }


    public String getPort()
    {
        return uri.getPort() < 0 ? "" : String.valueOf(uri.getPort());
    }


    /**
     * The path without the parameters of its last segment.
     */
    public String getPathNoParameters()
    {
        String path = nz(uri.getRawPath());
        int semi = path.indexOf(';', path.lastIndexOf('/') + 1);
        return semi < 0 ? path : path.substring(0, semi);
    }


    /**
     * The parameters of the last path segment, after its first ';'.
     */
    public String getParameters()
    {
        String path = nz(uri.getRawPath());
        int semi = path.indexOf(';', path.lastIndexOf('/') + 1);
        return semi < 0 ? "" : path.substring(semi + 1);
    }


    public String getQuery()
    {
        return nz(uri.getRawQuery());
    }


    public String getFragment()
    {
        return nz(uri.getRawFragment());
    }


    /**
     * The URI without its fragment.
     */
    public String getBase()
    {
        String s = uri.toString();
        int hash = s.indexOf('#');
        return hash < 0 ? s : s.substring(0, hash);
    }


    public String toString()
    {
        return uri.toString();
    }
}
