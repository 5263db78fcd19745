package com.nokia.wap.sdk.http;

/**
 * An exception which can be thrown by the HTTP cache.
 */
class CacheException extends Exception {

    /**
     * Carries only a message, with no cause attached.
     */
    public CacheException(String message) {
        super(message);
    }

};
