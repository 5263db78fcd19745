/*
 * Signals a request that redirected more times than runRequest allows.
 */
package com.nokia.wap.sdk.http;

public class MaxRedirectsException extends Exception {
    public MaxRedirectsException(String msg) {
        super(msg);
    }
}
