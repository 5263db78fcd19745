package com.nokia.wap.sdk.script;

import java.util.Hashtable;

/**
 * A hash table that holds a cache of WMLScripts. Each WMLScript is hashed using it's
 * fully qualified URL as the unique identifier.
 * 
 */
class WSCache {
    private Hashtable cache;

    /**
     * Off by default. Until inUse(true) is called, get returns null, isCached returns false and
     * put discards.
     */
    private boolean _useCache = false;

    /**
     * Creates a new, empty cache object.
     */
    WSCache() {
        cache = new Hashtable();
    }

    /**
     * clears the whole cache
     */
    void clear() {
        cache.clear();
    }

    /**
     * get a WSScript from the cache.
     * 
     * @param key the URL of the script.
     */
    WSScript get(String key) {
        return _useCache ? (WSScript) cache.get(key) : null;
    }

    synchronized boolean inUse() {
        return _useCache;
    }

    synchronized boolean inUse(boolean mode) {
        _useCache = mode;
        return _useCache;
    }

    /**
     * checks to see if the WMLScript exists in the cache.
     */
    boolean isCached(String key) {
        return _useCache ? cache.containsKey(key) : false;
    }

    /**
     * put a Script into the cache.
     * 
     * @param key the fully qualified URL of the script.
     * @param script the script to store.
     */
    void put(String key, WSScript script) {
        // Hashtable rejects null keys and values with a NullPointerException.
        if (_useCache) cache.put(key, script);
    }

}
