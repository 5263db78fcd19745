/*
 * Carries a loader's result; the type and charset come from explicit setters first and otherwise
 * from the Content-Type header, header dates parse into epoch seconds, and a hit counter records
 * how often a cache has served this response.
 */
package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.CharacterEncoding;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What a loader returns: status, headers, the data and its type. The status is 200 until a
 * loader sets another.
 */
public class URLresponse {
    /**
     * Tried in this order, each first with English names and then with the default locale.
     */
    private static final String[] DATE_FORMATS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz",   // RFC 1123
        "EEEE, dd-MMM-yy HH:mm:ss zzz",    // RFC 850
        "EEE MMM d HH:mm:ss yyyy",         // asctime
        "EEE MMM d HH:mm:ss zzz yyyy"      // java.util.Date.toString()
    };

    private int m_status = 200;
    private String m_message = null;
    private HeaderList m_headers = null;
    private byte[] m_data = null;
    private String m_mimeType = null;
    private String m_charSet = null;
    private URL m_url = null;
    private int m_hits = 0;

    public URLresponse() {
    }

    public URLresponse(byte[] data) {
        m_data = data;
    }

    public URLresponse(byte[] data, HeaderList headers) {
        m_data = data;
        m_headers = headers;
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public boolean isHttpStatusOk() {
        // Integer division: 204 / 100 is 2 and counts as OK, 304 / 100 is 3 and does not.
        return m_status / 100 == 2;
    }

    public HeaderList getHeaders() {
        return m_headers;
    }

    public void setHeaders(HeaderList headers) {
        m_headers = headers;
    }

    public void appendHeader(Header header) {
        if (m_headers == null) {
            m_headers = new HeaderList();
        }
        m_headers.append(header);
    }

    public void replaceHeader(Header header) {
        if (m_headers == null) {
            m_headers = new HeaderList();
        }
        m_headers.replace(header);
    }

    /**
     * @return the value of the first header of that name, or null
     */
    public String getHeaderValue(String name) {
        Header h = (m_headers == null) ? null : m_headers.getHeader(name);
        return (h == null) ? null : h.getValue();
    }

    /**
     * @return the HTTP date of the header in seconds since the epoch, or -1 if it is absent or
     * not a date
     */
    public long getHeaderDateInSeconds(String name) {
        String value = getHeaderValue(name);
        if (value == null) {
            return -1;
        }
        // Collapsing white space lets a value such as "Sun,  06 Nov" match the single spaces in
        // the patterns.
        value = value.trim().replaceAll("\\s+", " ");
        // Day and month names in English, or in the default locale.
        for (int i = 0; i < DATE_FORMATS.length * 2; i++) {
            // i / 2 picks the format and i % 2 the locale, so eight attempts in all: i = 0 is RFC
            // 1123 in Locale.US, i = 1 the same in the default locale.
            SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[i / 2], i % 2 == 0 ? Locale.US : Locale.getDefault());
            // GMT applies when the text names no zone, as in the asctime form.
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(value, pos);
            // The whole value must be consumed; trailing text makes that attempt fail and the next
            // one run.
            if (d != null && pos.getIndex() == value.length()) {
                // Milliseconds are truncated to whole seconds.
                return d.getTime() / 1000;
            }
        }
        return -1;
    }

    /**
     * @return the type set, else the Content-Type header without its parameters
     */
    public String getMimeType() {
        if (m_mimeType != null) {
            return m_mimeType;
        }
        String type = getHeaderValue("Content-Type");
        if (type == null) {
            return null;
        }
        int semi = type.indexOf(';');
        // "text/html; charset=utf-8" gives "text/html".
        return (semi < 0 ? type : type.substring(0, semi)).trim();
    }

    public void setMimeType(String mimeType) {
        m_mimeType = mimeType;
    }

    /**
     * @return the charset set, else the charset parameter of Content-Type, else null
     */
    public String getCharSet() {
        if (m_charSet != null) {
            return m_charSet;
        }
        String type = getHeaderValue("Content-Type");
        if (type == null) {
            return null;
        }
        // Parameters begin at index 1; quotes are then removed, so charset="UTF-8" gives UTF-8.
        String[] params = type.split(";");
        for (int i = 1; i < params.length; i++) {
            NameValuePair p = new NameValuePair(params[i], '=');
            if (p.getName().equalsIgnoreCase("charset")) {
                return p.getValue().replace("\"", "");
            }
        }
        return null;
    }

    public void setCharSet(String charSet) {
        m_charSet = charSet;
    }

    public byte[] getData() {
        return m_data;
    }

    public void setData(byte[] data) {
        m_data = data;
    }

    public int getDataLength() {
        return (m_data == null) ? 0 : m_data.length;
    }

    public ByteArrayInputStream getDataStream() {
        // Missing data yields an empty stream rather than failing.
        return new ByteArrayInputStream(m_data == null ? new byte[0] : m_data);
    }

    /**
     * The data decoded with its charset; the HTTP default when that is unknown.
     */
    public String getDataString() {
        if (m_data == null) {
            return null;
        }
        CharacterEncoding ce = CharacterEncoding.findEncoding(getCharSet());
        // An absent or unknown charset falls back to the HTTP default encoding.
        return (ce != null ? ce : CharacterEncoding.getHTTPDefault()).decodeString(m_data);
    }

    public URL getURL() {
        return m_url;
    }

    public void setURL(URL url) {
        m_url = url;
    }

    public void addCacheHit() {
        m_hits++;
    }

    public int getCacheHits() {
        return m_hits;
    }

    public boolean isCacheHit() {
        return m_hits > 0;
    }

    public String toString() {
        return "URLresponse[" + m_status + (m_message != null ? " " + m_message : "") + " " + m_url
            + " " + getMimeType() + " " + getDataLength() + " bytes"
            + (m_hits > 0 ? " " + m_hits + " cache hits" : "") + "]"
            + (m_headers != null ? "\n" + m_headers : "");
    }
}
