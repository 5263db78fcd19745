/*
 * Represents a WML go task. When it is performed, it leaves the current card, resolves the href
 * against the enclosing deck and builds a GoRequest with threading, referrer and charset settings,
 * then hands that request to the shared browser. For a post, descendant tasks run first, and then
 * the postfield descendants are serialized as a URL-encoded or multipart body. For a get, the
 * URL-encoded fields are inserted into the URL's query instead. Method and enctype are typed Enum
 * constants compared with equals, and an unrecognized attribute value maps to null, which
 * performTask reports.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.util.Base64Encoder;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.net.MalformedURLException;
import java.net.URL;

public class WMLGo
  extends WMLElement implements WMLTask {

    /**
     * getMethod returns one of these two constants or null, and performTask picks its branch with
     * equals against them.
     */
    public static final GoMethod POST = new GoMethod("post");

    public static final GoMethod GET = new GoMethod("get");

    public static final PostEnctype URL_ENC =
      new PostEnctype("application/x-www-form-urlencoded");

    public static final PostEnctype MULTIPART_FORM_ENC =
      new PostEnctype("multipart/form-data");

    /**
     * The same boundary appears in the part separators written by getPostData and in the content
     * type set by performTask, so the two always agree.
     */
    public static final String MULTIPART_BOUNDARY = "abcd";

    /**
     * Static, so every go element shares one context for variable expansion and for the browser
     * that receives requests.
     */
    private static BrowserContext bc = BrowserContext.sharedInstance();

    WMLGo() {
        super(WML.Tag.GO);
    }

    /**
     * A missing accept-charset attribute, or the value "unknown", falls back to the MIME name of
     * the enclosing deck's encoding.
     */
    private String getAcceptCharset() {
        String charset = getAttribute(WML.Attribute.ACCEPT_CHARSET);
        if (charset == null || "unknown".equals(charset))
            charset = WMLDeck.getDeckContaining(this).getEncoding().getMIMEName();
        return charset;
    }

    /**
     * A missing method attribute defaults to GET. Matching is case-sensitive, so "POST" yields
     * null, which performTask logs as unsupported.
     */
    public GoMethod getMethod(URL url) {
        String meth = getAttribute(WML.Attribute.METHOD);
        if (meth == null)
            return GET;
        if (meth.equals("get"))
            return GET;
        else if (meth.equals("post"))
            return POST;
        else
            return null;
    }

    /**
     * Serializes the postfield descendants in the order the walk visits them. Any enctype other
     * than the two constants yields the empty string.
     */
    public String getPostData(PostEnctype enc) {
        if (enc.equals(URL_ENC)){
            StringBuffer sb = new StringBuffer();
            sb = (StringBuffer) applyToDescendents(new Applicator(sb) {
                public boolean apply(WMLElement element) {
                    if (element.isType(WML.Tag.POSTFIELD)) {
                        StringBuffer sb = (StringBuffer) getValue();
                        // The separator goes only between pairs. For example, fields a=1 and b=2
                        // give "a=1&b=2", with no leading ampersand.
                        if (sb.length() > 0) {
                            sb.append("&");
                        }
                        sb.append(UrlLibrary.encodeString(((WMLPostfield)element).getName()));
                        sb.append("=");
                        sb.append(UrlLibrary.encodeString(((WMLPostfield)element).getValue()));
                    }
                    return false;
                }
            });
            return sb.toString();
        } else if (enc.equals(MULTIPART_FORM_ENC)){
            StringBuffer sb = new StringBuffer();
            // Each postfield becomes one part: CRLF, two dashes and the boundary, then
            // disposition, type and transfer-encoding headers, a blank line, and the base64 of the
            // value encoded in the default character encoding.
            sb = (StringBuffer) applyToDescendents(new Applicator(sb) {
                public boolean apply(WMLElement element) {
                    if (element.isType(WML.Tag.POSTFIELD)) {
                        StringBuffer sb = (StringBuffer) getValue();
                        sb.append("\r\n--");
                        sb.append(MULTIPART_BOUNDARY);
                        sb.append("\r\ncontent-disposition: form-data; name=\"");
                        sb.append(((WMLPostfield)element).getName());
                        sb.append("\"\r\n");
                        sb.append("content-type: text/plain;charset=");
                        // The part's charset names the default encoding, matching the bytes
                        // produced below, rather than the accept-charset of the request.
                        sb.append(CharacterEncoding.getDefault().getMIMEName());
                        sb.append("\r\n");
                        sb.append("content-transfer-encoding: base64\r\n\r\n");
                        String value = ((WMLPostfield)element).getValue();
                        sb.append(Base64Encoder.processString(
                                      CharacterEncoding.getDefault().encodeString(value)));
                    }
                    return false;
                }
            });
            // The closing delimiter is appended even when there are no postfields, so a multipart
            // body is never empty.
            sb.append("\r\n--");
            sb.append(MULTIPART_BOUNDARY);
            sb.append("--\r\n\r\n");
            return sb.toString();
        }
        return "";
    }

    /**
     * A missing enctype defaults to URL encoding. Any unrecognized value yields null, and
     * performTask then abandons the post.
     */
    public PostEnctype getPostEnctype() {
        String enc = getAttribute(WML.Attribute.ENCTYPE);
        if (enc == null)
            return URL_ENC;
        else if (enc.equals("application/x-www-form-urlencoded"))
            return URL_ENC;
        else if (enc.equals("multipart/form-data"))
            return MULTIPART_FORM_ENC;
        else
            return null;
    }

    /**
     * Variables in href are expanded with escaping. An absolute URL is tried first, and on
     * MalformedURLException the string is resolved against the deck URL. The result is null, after
     * logging, when href is missing or both attempts fail.
     */
    public URL getURL() {
        URL url = null;
        String urlStr = bc.getVariables().expandString(getAttribute(WML.Attribute.HREF), WMLVariables.ESCAPE);
        if (urlStr != null) {
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                URL deckURL = WMLDeck.getDeckContaining(this).getURL();
                try {
                    url = new URL(UrlLibrary.expandRelativeURL(urlStr, deckURL));
                } catch (MalformedURLException ex) {
                    MessageWriters.ErrorMsg.println("MalformedURLException: " + urlStr);
                }
            }
        } else {
            MessageWriters.ErrorMsg.println("The go element in \"" + bc.getBrowser().getCurrentCard() +
                             "\" does not contain a href element.");
        }
        return url;
    }

    public boolean isNoop() {
        return false;
    }

    /**
     * Only a case-insensitive "true" enables it. A missing attribute or any other value gives
     * false.
     */
    public boolean isSendReferer() {
        String s = getAttribute(WML.Attribute.SENDREFERER);
        return (s != null && s.equalsIgnoreCase("TRUE"))? true : false;
    }

    /**
     * A parent do or anchor always makes the request threaded, an onevent parent depends on its
     * timer, and any other parent does not.
     */
    private boolean isThreaded() {
        boolean threading = false;
        if (getParent().isType(WML.Tag.DO))
            threading = true;
        else if (getParent().isType(WML.Tag.ANCHOR))
            threading = true;
        else if (getParent().isType(WML.Tag.ONEVENT))
            // An onevent task is threaded only when it was entered via a timer
            threading = ((WMLOnEvent)getParent()).isTimer();
        return threading;
    }

    private void performDescendentTasks() {
        // Perform every task found among this element's descendents
        applyToDescendents(new Applicator() {
            public boolean apply(WMLElement element) {
                if (element instanceof WMLTask)
                    ((WMLTask)element).performTask();
                return false;
            }
        });
    }

    /**
     * The card is left before the URL is resolved, so it has already been left even when the URL
     * is null or the method or enctype is unsupported and nothing is sent.
     */
    public void performTask() {
        // Leave the current card
        WMLDeck.getDeckContaining(this).getCurrentCard().leaveCard();

        // Selects the URL to go to
        URL url = getURL();
        if (url != null) {
            // Determine the go method ("get" or "post")
            GoMethod meth = getMethod(url);
            GoRequest req = new GoRequest(url);
            req.setThreading(isThreaded());
            req.setSendReferrer(isSendReferer());
            // The referrer flag is always set here, whatever sendreferer says.
            req.setHaveReferrer(true);
            req.setCharSet(getAcceptCharset());
            if (POST.equals(meth)) {
                // Perform descendent tasks before the postfield values are read
                performDescendentTasks();
                req.setPost(true);
                PostEnctype enc = getPostEnctype();
                if (enc == null) {
                    MessageWriters.ErrorMsg.println(
                        "The enctype attribute value \"" +
                        getAttribute(WML.Attribute.ENCTYPE) +
                        "\" in the go element \"" + url.toExternalForm() +
                        "\" is NOT supported"
                    );
                    // Returns without navigating, so an unsupported enctype leaves the browser
                    // with no new request.
                    return;
                }
                // Built only after the descendant tasks have run, so the body reflects any changes
                // those tasks made.
                req.setPostData(getPostData(enc));
                if (enc.equals(MULTIPART_FORM_ENC)){
                    // The quoted boundary in the content type must match the separators written
                    // into the body.
                    req.setEnctype("multipart/form-data; boundary=\""+MULTIPART_BOUNDARY+"\"");
                } else if (enc.equals(URL_ENC)){
                    req.setEnctype("application/x-www-form-urlencoded");
                }
                MessageWriters.DetailMsg.println(
                    "WMLGo.performTask: method = \"POST\", url = \"" +
                    url.toExternalForm() + "\", post data = \"" +
                    req.getPostData() + "\", accept charset = " +
                    getAcceptCharset()
                );
                bc.getBrowser().go(req);
            } else if (GET.equals(meth)) {
                // Perform descendent tasks before the postfield values are
                // appended to the URL
                performDescendentTasks();
                // For GET the fields are always URL-encoded, whatever the enctype attribute says.
                String postData = getPostData(URL_ENC);
                if (postData != null && postData.length() > 0) {
                    String newURLStr =
                      UrlLibrary.insertQuery(url.toExternalForm(), postData);
                    try {
                        // The request was created with the original URL and is replaced only when
                        // the query insertion yields a valid URL. On failure, the request still
                        // goes out without the fields.
                        req.setUrl(new URL(newURLStr));
                    } catch (Exception ex) {
                        MessageWriters.ErrorMsg.println("Can't append postfield data into URL " + newURLStr);
                    }
                }
                // The logged URL is the original one, without any inserted query.
                MessageWriters.DetailMsg.println(
                    "WMLGo.performTask: method = \"GET\", url = \"" +
                    url.toExternalForm() + "\", accept charset = " +
                    getAcceptCharset()
                );
                bc.getBrowser().go(req);
            } else {
                MessageWriters.ErrorMsg.println(
                    "The method attribute value \"" +
                    getAttribute(WML.Attribute.METHOD) +
                    "\" in the go element \"" + url.toExternalForm() +
                    "\" is NOT supported"
                );
            }
        }
    }

    /**
     * Equality requires the same subclass, so a GoMethod never equals a PostEnctype or Align that
     * shares its id.
     */
    public static class GoMethod extends com.nokia.wap.sdk.util.Enum {
        protected GoMethod(String id) {
            super(id);
        }
        public final boolean equals(Object obj) {
            return (obj instanceof GoMethod) ? super.equals(obj) : false;
        }
    }

    /**
     * The same subclass-restricted equality as GoMethod, used by getPostData and performTask to
     * choose the encoding.
     */
    public static class PostEnctype extends com.nokia.wap.sdk.util.Enum {
        protected PostEnctype(String id) {
            super(id);
        }
        public final boolean equals(Object obj) {
            return (obj instanceof PostEnctype) ? super.equals(obj) : false;
        }
    }

}
