package com.nokia.wap.sdk.http;

import java.util.Date;
import java.util.Vector;

import org.w3c.util.LRUNode;

/**
 * Represents an Entry in the URL Cache.
 * This class maintains the state for a particular URL to be cached.
 */
class CacheEntry extends LRUNode {
    private String      m_url;       // Normalized URL
    URLresponse         m_reply;
    private long        m_maxage;   // number of seconds the cache is valid
    private final int   m_size;     // size of the reply when it was stored


    /**
     * Throws CacheException only through whatever the called code throws; nothing in this
     * constructor throws it directly.
     */
    CacheEntry(URLrequest request, URLresponse reply, int defaultMaxage) throws CacheException {
        m_url    = PrivateCache.getNormalizedURL(request);
        m_reply  = reply;
        m_size   = reply.getDataLength();

        // Some servers don't send a Date header in their responses.
        // We shall assume that the response was generated now.
        long rdate = m_reply.getHeaderDateInSeconds("Date");
        if ( rdate == -1 ) {
            long now = System.currentTimeMillis();
            m_reply.appendHeader( new Header("Date", new InternetDateFormat().format(new Date(now))) );
        }


        // Without max-age or Expires the given default max age is used.
        setMaxAge(reply, defaultMaxage);
    }


    // Age in seconds, estimated from the reply's Date header and the local clock.
    long getAge() {
        // Returns -1 without a Date header. For example, Date at 1000 s and now at 1030 s gives
        // 30. A local clock behind the server's gives a negative age.
        long age = -1;

        long resptime = m_reply.getHeaderDateInSeconds("Date");

        if ( resptime != -1 ) {
            long now = (System.currentTimeMillis() / 1000);
            age = now - resptime;

            Date now2 = new Date(now * 1000);
            Date now3  = new Date(resptime * 1000);
            PrivateCache.debugOut(": cached_date=" + now3.toString() + " current_date=" + now2.toString());
            PrivateCache.debugOut(": response_time=" + resptime  + " now=" + now);
        }

        return age;
    }

    public NameValuePair getCacheControlItem(String valname) {
        // Only the first Cache-Control header is read, and the first value whose name matches
        // case-insensitively is returned.
        long value = -1;

        Header header = null;
        if(m_reply.getHeaders() != null) {
            header = m_reply.getHeaders().getHeader("Cache-Control");
        }

        if ( header == null ) {
            return null;
        }

        Vector v = header.getHeaderValues();
        if ( v == null ) {
            return null;
        }

        for( int i = 0; i < v.size(); i++ ) {
            NameValuePair hval = (HeaderValue )v.elementAt(i);
            NameValuePair nvp2 = new NameValuePair(hval.getName(), '=');

            if ( nvp2.getName().equalsIgnoreCase(valname) ) {
                return nvp2;
            }
        }

        return null;
    }

    // Returns the Cache-Control max-age of the stored reply, or -1 if absent or invalid.
    private long getMaxAgeValue() {
        // A non-numeric max-age stays -1, which makes setMaxAge fall back to Expires or the
        // default.
        long value = -1;

        NameValuePair hval = getCacheControlItem("max-age");
        if ( hval == null ) {
            return value;
        }

        try {
            value = Long.parseLong( hval.getValue() );
        } catch (NumberFormatException N) {
            PrivateCache.debugOut("Number Format Exception:Invalid max-age value");
        }

        return value;
    }

    URLresponse getReply() {
        return m_reply;
    }

    /**
     * Returns size of reply to the cached item when it was stored
     *
     * @return the size of the cache entry
     */
    public final int getSize() {
        return m_size;
    }


    public final String getURL() {
        return m_url;
    }


    /**
     * The comparison is strict: with max age 60, age 59 is fresh and age 60 is stale.
     */
    boolean isFresh(URLrequest request) {
        long age = getAge();

        PrivateCache.debugOut(": m_maxage=" + m_maxage + " age=" + age);

        if ( m_maxage > age ) {
            return true;
        }

        return false;
    }


    /**
     * Checks whether the stored reply is newer than the given response.
     *
     * @param   response  The response to check
     * @return
     *          true    if the stored reply's date is later than the
     *                  response's date.
     *          false   otherwise, or if either of them has no date.
     */
    public boolean isLatest(URLresponse response) {
        long currentDate = m_reply.getHeaderDateInSeconds("Date");
        long responseDate = response.getHeaderDateInSeconds("Date");

        if ( (currentDate == -1) ||
             (responseDate == -1) ) {
            return false;
        }

        // Equal dates return false.
        return ((currentDate > responseDate) ? true : false);
    }


    /**
     * Falls back to the current m_maxage when the reply gives no max-age or Expires.
     */
    private void setMaxAge(URLresponse response) {
        setMaxAge(response, m_maxage);
    }


    private void setMaxAge(URLresponse response, long defaultMaxAge) {
        // If there is a max-age, take that.  Otherwise use Expires - Date,
        // and fall back to the default if either is missing.
        long maxage = getMaxAgeValue();

        if ( maxage == -1 ) {
            long expires = response.getHeaderDateInSeconds("Expires");
            long reply_timestamp = response.getHeaderDateInSeconds("Date");

            if ( expires == -1 || reply_timestamp == -1 ) {
                maxage = defaultMaxAge;

            } else {
                // For example, Expires 1100 s and Date 1000 s give 100. An Expires earlier than
                // Date is clamped to 0.
                maxage = expires - reply_timestamp;

                // No negative max age
                if ( maxage < 0 ) {
                    maxage = 0;
                }
            }
        }

        m_maxage = maxage;
    }

    public String toString() {
        return ("[\"" + m_url + "\" " + m_maxage + "]");
    }
};
