/*
 * Fetches http URLs through one HttpManager shared by every loader and turns the library's Reply
 * into a URLresponse. load runs run on a worker thread, and run dispatches to get or post. Both of
 * those build a Request, copy headers into it and pass it to doRequest. doRequest calls runRequest
 * to follow redirects and consult URLCache, then copies status, headers, body and charset into the
 * response. The fields origRequest, origResponse, currentRequest and currentException carry state
 * between the calling thread and the worker, and proxy, cookie, authentication and debug behaviour
 * come from a static PropertySet.
 */
package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.MimeType;
import com.nokia.wap.sdk.util.PropertySet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.Enumeration;

import org.w3c.www.http.HeaderDescription;
import org.w3c.www.http.HttpEntityMessage;
import org.w3c.www.http.HttpMessage;
import org.w3c.www.http.HttpReplyMessage;
import org.w3c.www.http.HttpRequestMessage;
import org.w3c.www.protocol.http.DebugFilter;
import org.w3c.www.protocol.http.HttpException;
import org.w3c.www.protocol.http.HttpManager;
import org.w3c.www.protocol.http.PropRequestFilter;
import org.w3c.www.protocol.http.PropRequestFilterException;
import org.w3c.www.protocol.http.Reply;
import org.w3c.www.protocol.http.Request;
import org.w3c.www.protocol.http.auth.AuthFilter;
import org.w3c.www.protocol.http.cookies.CookieFilter;

public class HttpLoader implements MimeType, Runnable, SchemeLoader, MessageWriters {
    public static final String COOKIES_ENABLED_PROPERTY = "http.cookies.enabled";
    public static final String AUTHENTICATION_ENABLED_PROPERTY = "http.authentication.enabled";
    public static final String PROXY_ENABLED_PROPERTY = "http.proxy.enabled";
    public static final String PROXY_URL_PROPERTY = "http.proxy.url";
    public static final String DEBUG_PROPERTY = "http.debug.enabled";
    /**
     * Shared by all loaders and created on first use by getPreferences.
     */
    private static PropertySet preferences = null;
    private URLrequest origRequest = null;
    private URLresponse origResponse = null;
    private boolean debug = true;
    /**
     * Created by the first constructor call and shared by every instance, so headers, proxy and
     * filters set through it are not limited to one loader.
     */
    private static HttpManager m_httpManager = null;
    /**
     * The worker thread sets this in getHttpManagerRequest while interruptCurrent reads it from
     * the calling thread, hence volatile.
     */
    private volatile Request currentRequest = null;
    /**
     * Set by run when get or post fails or the worker was interrupted; load rethrows it only when
     * no response was stored.
     */
    Exception currentException = null;
    /**
     * When false, runRequest returns the first 3xx reply as the final reply.
     */
    static boolean m_followRedirects = true;
    private URL proxy = null;
    private static final int MAX_CACHE_SIZE = 10000;
    protected long expires_drift = 172800000L;

    public HttpLoader() {
        if (m_httpManager == null) {
            m_httpManager = HttpManager.getManager();
        }

        boolean proxyEnabled = Boolean.TRUE.equals(getPreferences().getValue("http.proxy.enabled", Boolean.FALSE));
        String proxyURL = (String) getPreferences().getValue("http.proxy.url", null);
        // The proxy is applied only when the stored URL is non-empty and the enabled flag is TRUE.
        // A malformed URL logs a warning and switches the enabled flag off, and a veto of that
        // change is ignored.
        if (proxyURL != null && proxyURL.length() > 0 && proxyEnabled) {
            URL pURL = null;

            try {
                this.setProxy(new URL(proxyURL));
            } catch (MalformedURLException e) {
                if (proxyURL.length() == 0) {
                    WarnMsg.println("Proxy URL not defined in Preferences.");
                } else {
                    WarnMsg.println("Proxy URL \'" + proxyURL + "\' Malformed");
                }

                try {
                    getPreferences().setValue("http.proxy.enabled", Boolean.FALSE);
                } catch (PropertyVetoException e1) {
                    ;
                }
            }
        }

        // Each optional filter is initialized against the shared manager. A debug or cookie filter
        // that fails to initialize only logs a warning, and loading continues without it.
        if (Boolean.TRUE.equals(getPreferences().getValue("http.debug.enabled", Boolean.FALSE))) {
            PropRequestFilter debugFilter = new DebugFilter();

            try {
                debugFilter.initialize(m_httpManager);
                DetailMsg.println("HTTP.HttpLoader: DebugFilter in use");
            } catch (PropRequestFilterException e) {
                WarnMsg.println("HTTP.HttpLoader: DebugFilter can\'t be initialized");
            }
        }

        if (Boolean.TRUE.equals(getPreferences().getValue("http.authentication.enabled", Boolean.FALSE))) {
            AuthFilter authFilter = new AuthFilter();
            authFilter.initialize(m_httpManager);
            DetailMsg.println("HTTP.HttpLoader: AuthenticationFilter in use");
        }

        if (Boolean.TRUE.equals(getPreferences().getValue("http.cookies.enabled", Boolean.FALSE))) {
            CookieFilter cookieFilter = new CookieFilter();

            try {
                cookieFilter.initialize(m_httpManager);
                DetailMsg.println("HTTP.HttpLoader: CookieFilter in use");
            } catch (PropRequestFilterException e) {
                WarnMsg.println("HTTP.HttpLoader: CookieFilter can\'t be initialized");
            }
        }

        // Keeps the proxy in step with later preference edits. Enabling reads the stored URL, and
        // disabling clears the proxy. A URL change is applied directly without checking the
        // enabled flag, and a malformed URL is logged while the previous proxy stays in place.
        getPreferences().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if ("http.proxy.enabled".equals(e.getPropertyName())) {
                    if (Boolean.TRUE.equals(e.getNewValue())) {
                        String proxy = (String) HttpLoader.getPreferences().getValue("http.proxy.url", null);
                        if (proxy == null || proxy.length() <= 0) {
                            HttpLoader.this.setProxy(null);
                            WarnMsg.println("Proxy URL not defined in Preferences.");
                        } else {
                            try {
                                HttpLoader.this.setProxy(new URL(proxy));
                            } catch (MalformedURLException ex) {
                                ErrorMsg.println("HTTP.HttpLoader: Proxy URL \'" + proxy + "\' Malformed");
                            }
                        }
                    } else {
                        HttpLoader.this.setProxy(null);
                    }
                } else if ("http.proxy.url".equals(e.getPropertyName())) {
                    String proxyURL = (String) e.getNewValue();

                    try {
                        if (proxyURL == null || proxyURL.length() <= 0) {
                            HttpLoader.this.setProxy(null);
                        } else {
                            HttpLoader.this.setProxy(new URL(proxyURL));
                        }
                    } catch (MalformedURLException ex) {
                        ErrorMsg.println("HTTP.HttpLoader: Proxy URL " + proxyURL + " Malformed");
                    }
                }

            }
        });
    }

    /**
     * Logs the outgoing headers, runs the request with redirect handling and converts the final
     * Reply into a URLresponse. A null reply means runRequest stored a confirmed cached copy in
     * origResponse, and that copy is returned unchanged. A 304 is accepted only when the original
     * request was a conditional GET; otherwise an IOException is thrown.
     */
    private URLresponse doRequest(Request request) throws IOException, MaxRedirectsException, HttpException {
        Enumeration hdr = request.enumerateHeaderDescriptions();
        StringBuffer dbgMsg = new StringBuffer("HTTP headers sent to Server: ");

        while (hdr.hasMoreElements()) {
            dbgMsg.append("[");
            HeaderDescription header = (HeaderDescription) hdr.nextElement();
            dbgMsg.append(header.getName());
            dbgMsg.append(" = ");
            dbgMsg.append(request.getValue(header));
            dbgMsg.append("]");
        }

        DebugMsg.println(dbgMsg.toString());
        Reply rep = this.runRequest(request);
        if (rep == null) {
            return this.origResponse;
        } else if (rep.getStatus() == 304 && !this.origRequest.isConditionalGet()) {
            DebugMsg.println("Server returned Status code 304 for Non Conditional Get Request");
            throw new IOException("Server returned Status code 304 for Non Conditional Get Request");
        } else {
            URLresponse response = new URLresponse();
            response.setStatus(rep.getStatus());
            response.setMessage(rep.getReason());
            HeaderList headers = new HeaderList();
            hdr = rep.enumerateHeaderDescriptions();
            dbgMsg.setLength(0);
            dbgMsg.append("HTTP headers received from Server: ");

            while (hdr.hasMoreElements()) {
                dbgMsg.append("[");
                HeaderDescription header = (HeaderDescription) hdr.nextElement();
                // A comma at index 3 marks a date already in the comma form, which is copied as
                // is; any other date is reassembled from fixed character offsets.
                if ("date".equals(header.getName()) && rep.getValue(header).charAt(3) != 44) {
                    // rewrite an asctime-style date into the "Day, dd Mon yyyy hh:mm:ss GMT" form
                    String value = rep.getValue(header);

                    try {
                        // For "Sun Nov  6 08:49:37 1994" the pieces are "Sun", " 6", "Nov", "1994"
                        // taken from index 20 onward, and "08:49:37", giving "Sun,  6 Nov 1994
                        // 08:49:37 GMT". When the value contains GMT, only the four characters at
                        // indexes 20 to 23 are kept. A value too short for these offsets reaches
                        // the catch and is stored unchanged.
                        StringBuffer formattedDate = new StringBuffer(value.substring(0, 3));
                        formattedDate.append(", ");
                        formattedDate.append(value.substring(8, 10));
                        formattedDate.append(" ");
                        formattedDate.append(value.substring(4, 7));
                        formattedDate.append(" ");
                        if (value.indexOf("GMT") == -1) {
                            formattedDate.append(value.substring(20));
                        } else {
                            formattedDate.append(value.substring(20, 24));
                        }

                        formattedDate.append(" ");
                        formattedDate.append(value.substring(11, 19));
                        formattedDate.append(" GMT");
                        headers.append(new Header(header.getName(), formattedDate.toString()));
                        DebugMsg.println("formatedDate=" + formattedDate.toString());
                    } catch (StringIndexOutOfBoundsException e) {
                        headers.append(new Header(header.getName(), rep.getValue(header)));
                        DebugMsg.println("Exception while formating Date");
                    }
                } else {
                    headers.append(new Header(header.getName(), rep.getValue(header)));
                }

                dbgMsg.append(header.getName());
                dbgMsg.append(" = ");
                dbgMsg.append(rep.getValue(header));
                dbgMsg.append("]");
            }

            DebugMsg.println(dbgMsg.toString());
            response.setHeaders(headers);
            // The whole body is read into memory before the response is returned.
            response.setData(URLutil.convertStream(rep.getInputStream()));
            if (response.getMimeType() != null && response.getMimeType().startsWith("text/") && CharacterEncoding.findEncoding(response.getCharSet()) == null) {
                response.setCharSet(CharacterEncoding.getHTTPDefault().getMIMEName());
            }

            // The request's URL is the one reached after any redirects, because runRequest
            // rewrites it in place.
            response.setURL(request.getURL());
            return response;
        }
    }

    public URLresponse get(URLrequest urlRequest) throws UnknownServiceException, HttpException, IOException, MaxRedirectsException {
        try {
            Request httpRequest = this.getHttpManagerRequest();
            httpRequest.setURL(urlRequest.getURL());
            httpRequest.setMethod(urlRequest.getOperation());
            if (urlRequest.isReload()) {
                httpRequest.setNoCache();
                httpRequest.addPragma("no-cache");
            }

            HeaderList headers = urlRequest.getHeaders();
            Enumeration headerEnum;
            Header header;
            if (headers != null) {
                for (headerEnum = headers.elements(); headerEnum.hasMoreElements(); httpRequest.setValue(header.getName(), header.getValue())) {
                    header = (Header) headerEnum.nextElement();
                }
            }

            return this.doRequest(httpRequest);
        } catch (UnknownServiceException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Records the new request so interruptCurrent can abort it from another thread.
     */
    private Request getHttpManagerRequest() {
        Request answer = m_httpManager.createRequest();
        this.currentRequest = answer;
        return answer;
    }

    /**
     * Lazily built without locking. Cookies and authentication default on, proxy off, and no proxy
     * URL. The authentication setting is passed on to AuthCache.
     */
    static PropertySet getPreferences() {
        if (preferences == null) {
            preferences = new PropertySet();
            preferences.addProperty("http.cookies.enabled", Boolean.class, Boolean.TRUE, true);
            preferences.addProperty("http.authentication.enabled", Boolean.class, Boolean.TRUE, true);
            preferences.addProperty("http.proxy.enabled", Boolean.class, Boolean.FALSE, true);
            preferences.addProperty("http.proxy.url", String.class, null, true);
            // "Use authentication" turns the browser's login prompt on and off.
            preferences.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if ("http.authentication.enabled".equals(e.getPropertyName())) {
                        AuthCache.setAuth(Boolean.TRUE.equals(e.getNewValue()));
                    }
                }
            });
        }

        return preferences;
    }

    /**
     * Returns the URL last passed to setProxy, or null when no proxy is set.
     */
    public synchronized URL getProxy() {
        return this.proxy;
    }

    public String[] getSchemes() {
        return new String[]{"http"};
    }

    /**
     * Aborts the request the worker is running. When no request is recorded, it only logs a
     * warning.
     */
    public synchronized void interruptCurrent() {
        if (this.currentRequest == null) {
            WarnMsg.println("HTTP.HttpLoader: Can\'t interrupt request, because there is no request");
        } else {
            this.currentRequest.interruptRequest();
        }
    }

    /**
     * Runs run on a new worker thread and blocks until it ends. The loader's lock is held
     * throughout, so another load cannot overwrite origRequest or origResponse meanwhile. The
     * result is the stored response, otherwise the worker's exception, and null when there is
     * neither.
     */
    public synchronized URLresponse load(URLrequest request) throws Exception {
        this.origRequest = request;
        this.origResponse = null;
        this.currentException = null;
        Thread worker = new Thread(this);
        worker.start();

        try {
            worker.join();
        } catch (InterruptedException e) {
            // Catching InterruptedException has already cleared the flag, so this check is usually
            // false, and the worker is stopped before the flag is restored for the check below.
            if (Thread.currentThread().isInterrupted()) {
                throw e;
            }

            try {
                // Both the worker thread and its in-flight HTTP request are interrupted. The
                // second join waits until run has returned, so no shared field changes after load
                // exits.
                worker.interrupt();
                this.interruptCurrent();
                worker.join();
            } catch (Exception e1) {
                throw e1;
            }

            Thread.currentThread().interrupt();
        }

        // After an interrupted join the worker is interrupted and waited for, and the interruption
        // is then reported.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("interrupted");
        } else if (this.origResponse == null && this.currentException != null) {
            throw this.currentException;
        } else {
            return this.origResponse != null ? this.origResponse : null;
        }
    }

    /**
     * Sends the request's post data as a UTF-8 body. Content-Type defaults to
     * application/x-www-form-urlencoded when none is given, and Content-Length is the UTF-8 byte
     * count: "q=é" is 3 characters but 4 bytes. These headers are written into the caller's
     * HeaderList when one exists. Null post data only logs a warning and sends no body.
     */
    public URLresponse post(URLrequest urlRequest) throws IOException, HttpException, MaxRedirectsException {
        byte[] postBytes = null;
        String postData = urlRequest.getPostData();
        if (postData == null) {
            WarnMsg.println("HTTP.HttpLoader.post: No post data defined.");
        }

        try {
            Request httpRequest = this.getHttpManagerRequest();
            httpRequest.setURL(urlRequest.getURL());
            httpRequest.setMethod(urlRequest.getOperation());
            if (urlRequest.isReload()) {
                httpRequest.setNoCache();
                httpRequest.addPragma("no-cache");
            }

            HeaderList headers = urlRequest.getHeaders();
            if (headers == null) {
                headers = new HeaderList();
            }

            if (!headers.hasHeader("Content-Type")) {
                headers.replace(new Header("Content-Type", "application/x-www-form-urlencoded"));
            }

            if (urlRequest.getPostData() != null) {
                try {
                    postBytes = urlRequest.getPostData().getBytes("UTF8");
                    headers.replace(new Header("Content-Length", postBytes.length));
                } catch (UnsupportedEncodingException e) {
                    ;
                }
            }

            Enumeration headerEnum;
            Header header;
            if (headers != null) {
                for (headerEnum = headers.elements(); headerEnum.hasMoreElements(); httpRequest.setValue(header.getName(), header.getValue())) {
                    header = (Header) headerEnum.nextElement();
                }
            }

            // An empty string still gets a Content-Length of 0, but no body stream is attached.
            if (postData != null && postData.length() > 0) {
                ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(bodyOut);
                data.write(postBytes, 0, postBytes.length);
                data.close();
                bodyOut.close();
                byte[] body = bodyOut.toByteArray();
                httpRequest.setOutputStream(new ByteArrayInputStream(body));
            }

            return this.doRequest(httpRequest);
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Worker body started by load. Results go only into origResponse or currentException, which
     * load reads after join. Any operation other than GET or POST becomes an HttpException in
     * currentException. A response that arrives after an interrupt is dropped, and an exception is
     * stored instead.
     */
    public void run() {
        URLrequest request = this.origRequest;
        if (request != null) {
            String operation = request.getOperation();
            String host = null;
            this.origResponse = null;

            URLresponse response;
            try {
                if (operation.equals("GET")) {
                    response = this.get(request);
                } else {
                    if (!operation.equals("POST")) {
                        throw new HttpException((Request) null, "Unsupported HTTP operation used:" + operation);
                    }

                    response = this.post(request);
                }
            } catch (Exception e) {
                this.currentException = e;
                return;
            }

            if (Thread.currentThread().isInterrupted()) {
                this.currentException = new Exception("Thread interrupted");
            } else {
                this.origResponse = response;
            }
        }
    }

    /**
     * Runs the request and follows 3xx replies that carry a Location header. If six requests in a
     * row return such redirects, MaxRedirectsException is thrown instead of sending a seventh.
     * Failures other than HttpException become a generic connection HttpException.
     */
    private Reply runRequest(Request request) throws MalformedURLException, MaxRedirectsException, HttpException {
        int redirectsUsed = 0;
        Reply response;

        while (true) {
            if (redirectsUsed >= 6) {
                throw new MaxRedirectsException("More than the maximum number of HTTP redirections has happened.");
            }

            try {
                response = m_httpManager.runRequest(request);
            } catch (HttpException e) {
                throw e;
            } catch (Exception e) {
                throw new HttpException((Request) null, "Can\'t connect to the web server.");
            }

            if (!m_followRedirects || response.getStatus() / 100 != 3) {
                break;
            }

            URLresponse redirectResponse = new URLresponse();
            int status = response.getStatus();
            redirectResponse.setStatus(status);
            redirectResponse.setMessage(response.getReason());
            HeaderList headers = new HeaderList();
            Enumeration headerEnum = response.enumerateHeaderDescriptions();

            while (headerEnum.hasMoreElements()) {
                HeaderDescription header = (HeaderDescription) headerEnum.nextElement();
                headers.append(new Header(header.getName(), response.getValue(header)));
            }

            redirectResponse.setHeaders(headers);
            // For 304 and 305, URLCache checks whether its copy for the original request is
            // current. If it is, that copy is stored in origResponse, and the null return tells
            // doRequest to use it.
            if (status == 305 || status == 304) {
                DebugMsg.println("\nHttpLoader.runrequest():Verifing Cache-Correctness for status=" + status);
                this.origResponse = URLCache.getInstance().isCachedLatest(this.origRequest, redirectResponse);
                if (this.origResponse != null) {
                    DebugMsg.println("\nHttpLoader.runrequest():Chached Response is Latest. origResponse=" + this.origResponse);
                    return null;
                }
            }

            // A 3xx without Location, including a 304 the cache did not confirm, is returned as
            // the final reply.
            if (!response.hasHeader("location")) {
                return response;
            }

            // On the first redirect the body and content length are dropped and the method becomes
            // GET, so a POST body is not resent; later redirects keep GET.
            if (redirectsUsed == 0) {
                request.setOutputStream(null);
                request.setContentLength(-1);
                request.setMethod("GET");
            }

            try {
                // The redirect's body is discarded, and any failure while closing it is ignored.
                response.getInputStream().close();
            } catch (IOException e) {
                ;
            }

            URL currentURL = request.getURL();

            try {
                // Location is resolved against the current URL, so relative values work. The same
                // request object is reused with the new URL.
                request.setURL(new URL(currentURL, response.getLocation()));
            } catch (MalformedURLException e) {
                throw e;
            }

            ++redirectsUsed;
        }

        // Reached only for a non-redirect reply or when redirects are not followed.
        this.currentRequest = null;
        return response;
    }

    /**
     * Each header becomes a global header on the shared manager, so it is not limited to this
     * loader's requests.
     */
    public void setAcceptHeaders(HeaderList headers) {
        Enumeration elements = headers.elements();

        while (elements.hasMoreElements()) {
            Header header = (Header) elements.nextElement();
            m_httpManager.setGlobalHeader(header.getName(), header.getValue());
        }

    }

    public synchronized void setProxy(URL url) {
        this.proxy = url;
        m_httpManager.setProxy(url);
        if (url != null) {
            System.setProperty("proxyHost", url.getHost());
            if (url.getPort() > 0) {
                System.setProperty("proxyPort", String.valueOf(url.getPort()));
            } else {
                System.setProperty("proxyPort", "80");
            }

            System.setProperty("proxySet", "true");
        } else {
            System.setProperty("proxySet", "false");
        }

    }

    /**
     * Delegates to the shared manager's sync.
     */
    public void sync() {
        m_httpManager.sync();
    }
}
