package com.nokia.wap.sdk.http;

/**
 * One comma-separated element of a header value. The name is the text before the first ';',
 * the value holds the parameters after it.
 */
public class HeaderValue extends NameValuePair {

    public HeaderValue(String element) {
        super(element, ';');
    }
}
