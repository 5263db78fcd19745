package com.nokia.wap.sdk.util;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * URL helpers of the browser and the script interpreter: escaping, relative URLs, access
 * control and content types by file name.
 */
public class UrlLibrary implements MimeType
{
    /** Characters that are not escaped: RFC 2396 unreserved. */
    private static final String unreserved = "-_.!~*'()";

    private static final String[][] mimeTypes = {
        {".wml", WML_MIME}, {".wmlc", WMLC_MIME}, {".wmls", WMLS_MIME}, {".wmlsc", WMLSC_MIME},
        {".wbmp", WBMP_MIME}, {".gif", "image/gif"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"},
        {".png", "image/png"}, {".html", "text/html"}, {".htm", "text/html"}, {".txt", "text/plain"},
        {".si", SI_MIME}, {".sic", SIC_MIME}, {".sl", SL_MIME}, {".slc", SLC_MIME},
        {".vcf", "text/x-vcard"}, {".vcs", "text/x-vcalendar"},
    };


    /**
     * URL-escapes the text: every character but letters, digits and the RFC 2396 unreserved
     * marks becomes %XX of its bytes in the default encoding.
     */
    public static String encodeString(String s)
    {
        StringBuffer sb = new StringBuffer();
        byte[] bytes = CharacterEncoding.getDefault().encodeString(s);
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') ||
                unreserved.indexOf(b) >= 0)
                sb.append((char)b);
            else
            {
                sb.append('%');
                sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return sb.toString();
    }


    /**
     * Undoes %XX escapes. The bytes are read as UTF-8, or as Latin-1 when they are not UTF-8.
     * @exception Exception on a '%' not followed by two hex digits.
     */
    public static String decodeString(String s) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '%')
            {
                if (i + 2 >= s.length() ||
                    Character.digit(s.charAt(i + 1), 16) < 0 || Character.digit(s.charAt(i + 2), 16) < 0)
                    throw new Exception("Bad escape sequence in " + s);
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else bytes.write(CharacterEncoding.getDefault().encodeString(String.valueOf(c)));
        }
        try
        {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        }
        catch (CharacterCodingException ex)
        {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }


    /**
     * Resolves rel against base. Text that cannot be resolved is returned as given.
     */
    public static String expandRelativeURL(String rel, URL base)
    {
        try
        {
            return new URL(base, rel).toExternalForm();
        }
        catch (Exception ex)
        {
            return rel;
        }
    }


    /**
     * The host name of the URL, null when it has none or is a numeric address.
     */
    public static String getDomainName(URL url)
    {
        String host = url != null ? url.getHost() : null;
        if (host == null || host.length() == 0 || host.startsWith("[") ||
            host.matches("[0-9.]+"))
            return null;
        return host.toLowerCase();
    }


    /**
     * Access control: the referring URL's host must end with the whole labels of domain and its
     * path must start with the whole segments of path.
     */
    public static boolean matchAccess(URL referer, String domain, String path)
    {
        if (referer == null) return false;
        String host = referer.getHost().toLowerCase();
        if (domain != null && domain.length() > 0)
        {
            domain = domain.toLowerCase();
            if (!host.equals(domain) && !host.endsWith("." + domain)) return false;
        }
        String refPath = referer.getPath().length() > 0 ? referer.getPath() : "/";
        if (path == null || path.length() == 0 || path.endsWith("/"))
            return path == null || refPath.startsWith(path);
        return refPath.equals(path) || refPath.startsWith(path + "/");
    }


    /**
     * The URL without its fragment.
     */
    public static String getPathUrl(URL url)
    {
        String s = url.toExternalForm();
        int hash = s.indexOf('#');
        return hash < 0 ? s : s.substring(0, hash);
    }


    /**
     * The URL up to and including the last '/' of its path.
     */
    public static String getDirectory(URL url)
    {
        String s = getPathUrl(url);
        int query = s.indexOf('?');
        if (query >= 0) s = s.substring(0, query);
        return s.substring(0, s.lastIndexOf('/') + 1);
    }


    /**
     * The last segment of the URL's path.
     */
    public static String getFileName(URL url)
    {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }


    /**
     * The content type of a file by its suffix, application/octet-stream when unknown.
     */
    public static String getMimeType(String filename)
    {
        String name = filename != null ? filename.toLowerCase() : "";
        for (int i = 0; i < mimeTypes.length; i++)
        {
            if (name.endsWith(mimeTypes[i][0])) return mimeTypes[i][1];
        }
        return DEFAULT_MIME;
    }


    /**
     * Adds the query to the URL, after any query it has and before its fragment.
     */
    public static String insertQuery(String url, String query)
    {
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        return base + (base.indexOf('?') < 0 ? "?" : "&") + query + fragment;
    }
}
