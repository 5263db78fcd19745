package com.nokia.wap.sdk.http;

import java.net.URL;

/**
 * What to load: the URL, the HTTP operation, request headers and post data.
 */
public class URLrequest {
    private URL m_url;
    private String m_operation = "GET";
    private HeaderList m_headers = null;
    private String m_postData = null;
    private boolean m_reload = false;
    private boolean m_previous = false;

    public URLrequest(URL url) {
        m_url = url;
    }

    public URL getURL() {
        return m_url;
    }

    public void setURL(URL url) {
        m_url = url;
    }

    public String getOperation() {
        return m_operation;
    }

    public void setOperation(String operation) {
        m_operation = operation;
    }

    public HeaderList getHeaders() {
        return m_headers;
    }

    public void setHeaders(HeaderList headers) {
        m_headers = headers;
    }

    public void replaceHeader(Header header) {
        if (m_headers == null) {
            m_headers = new HeaderList();
        }
        m_headers.replace(header);
    }

    public String getPostData() {
        return m_postData;
    }

    public void setPostData(String data, String contentType) {
        m_postData = data;
        replaceHeader(new Header("Content-Type", contentType));
    }

    public void setAcceptCharset(String charset) {
        replaceHeader(new Header("Accept-Charset", charset));
    }

    /**
     * @return true if the cache must not answer this request
     */
    public boolean isReload() {
        return m_reload;
    }

    public void setReload(boolean reload) {
        m_reload = reload;
    }

    /**
     * @return true for a history step back, which takes a cached entry as it is
     */
    public boolean isPrevious() {
        return m_previous;
    }

    public void setPrevious(boolean previous) {
        m_previous = previous;
    }

    /**
     * @return true if the request carries If-Modified-Since or If-None-Match
     */
    public boolean isConditionalGet() {
        return m_headers != null
            && (m_headers.hasHeader("If-Modified-Since") || m_headers.hasHeader("If-None-Match"));
    }

    /**
     * @return "host:port", with the scheme's default port when the URL names none
     */
    public String getServerKey() {
        int port = m_url.getPort();
        if (port == -1) {
            port = m_url.getDefaultPort();
        }
        return m_url.getHost() + ":" + port;
    }

    public String toString() {
        return "URLrequest[" + m_operation + " " + m_url + (m_reload ? " reload" : "")
            + (m_previous ? " previous" : "") + "]"
            + (m_headers != null ? "\n" + m_headers : "")
            + (m_postData != null ? "\n" + m_postData : "");
    }
}
