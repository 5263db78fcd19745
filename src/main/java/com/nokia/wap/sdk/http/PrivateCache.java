package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.MessageWriters;

import java.net.URL;
import java.util.Hashtable;

import org.w3c.util.AsyncLRUList;
import org.w3c.util.LRUList;

/**  
  * Cache Container for URLCache.
  * Uses FIFO/LRU for replacement.
  * @version 1.0
  * @see com.nokia.wap.sdk.http.URLCache
  */

class PrivateCache {

    /**
     * Lookups use getNormalizedURL as the key, so an entry is found only if its getURL equals that
     * string.
     */
    Hashtable entries;			// hash of CacheEntries
    LRUList lruList;			// LRU list of CacheEntries
    
    // Maximum size of cache in bytes
    private int maxSize;     
    
    // Maximum number of caches replies
    private int maxEntries;		
    
    // Current size of the cache 
    private int m_size;			
    
    // Default maximum age of a reply in seconds
    private int defaultMaxAge;  		

    /** Create a Cache.
	 * @param size Maximum size of cache in bytes
	 * @param entries Maximum number of caches replies
	 * @param maxAge Default maximum age of a reply in seconds
	 */
	public PrivateCache(int size, int entries, int maxAge) {
		maxSize = size;
		maxEntries = entries;
		defaultMaxAge = maxAge;
		m_size = 0;
		lruList = new AsyncLRUList();
		this.entries = new Hashtable(20);
    }

   public static void debugOut(String message) {
       MessageWriters.DebugMsg.println("HTTP.URLCache: " + message);
   }
    
    /** Flush all cached replies from cache.
      */
    public synchronized void flush()
    {
	    debugOut("Flushing URLCache (" + entries.size() +
			"entries)");
	    
	    // The count taken before clearing caps the list walk at that many items plus one.
	    int size = entries.size();
	    entries.clear();			// Clear hash
	    
	    // Iterate through LRU List
	    CacheEntry item = (CacheEntry) lruList.getHead();
	    while (item != null) {
	      // The successor is read before removal, because removal unlinks the item.
	      CacheEntry tmp = (CacheEntry) lruList.getNext(item);
	      lruList.remove(item);
	      item = tmp;
	      if (--size < 0) break;
	    }
	    
	    m_size = 0;
    }
    
    /** Flush the least recently used (LRU) response from cache.
	  * @return true if element removed, otherwise false
	  */
    private final synchronized boolean flushLRU() {
      // An empty table means nothing to evict; false ends the eviction loop in store.
      if (entries.size() == 0) return false;
      
      CacheEntry item = null;
      // retrieve never moves an entry, so the tail is the entry stored longest ago.
      item = (CacheEntry) lruList.removeTail();
      // If the table lacks the evicted entry, m_size is left unchanged and false stops the
      // caller's loop.
      if (entries.remove(item.getURL()) == null) {
        debugOut("*** URLCache: can't find " + item.getURL().toString());
        return false;
      }
      m_size -= item.getSize();
      
      return true;
    }
    
    /** Get the default maximum age of a cached response in seconds */
    public int getDefMaxAge() { return defaultMaxAge; }
    
    /** Get the maximum number of cached responses */
    public int getMaxEntries() { return maxEntries; }
    
    /** Get the maximum size of the cache in bytes */
    public int getMaxSize() { return maxSize; }
    
    /** Returns the "normalized" URL of the HTTP request. */
    static String getNormalizedURL(URLrequest req) {
	    String normalizedURL = null;
	    
	    URL url = req.getURL();
	    if (url != null) 
	    normalizedURL = new StringBuffer()
		    .append(url.getProtocol()).append("://")
		    .append(url.getHost()).append(":").append(url.getPort())
		    .append(url.getFile()).toString();
	    
	    return normalizedURL;
    }
    
    /** Removes any cached response for the HTTP request.
	  * @param request the URLRequest to check from cache
	  */
    public synchronized void remove(URLrequest request) {
        debugOut("**** Removing from cache");
	    // Normalize URL
	    String normalizedURL = getNormalizedURL(request);

	    CacheEntry entry = (CacheEntry) entries.remove(normalizedURL);
	    if (entry == null) return;
	    lruList.remove(entry);
	    m_size -= entry.getSize();
    }

    /** Retrieve a response from the cache for the HTTP request.
	  * @param request the URLRequest to retrieve from cache.
	  * @return a cached response for the request or null if none found
	  */
    public CacheEntry retrieve (URLrequest request) {
	    // Normalize URL
	    String normalizedURL = getNormalizedURL(request);
	    
	    // Get the entry from cache
	    CacheEntry entry = (CacheEntry) entries.get(normalizedURL);
	    if (entry == null) 
            return null; 
	    else	  
            return entry;
    }
    
    /** Store an HTTP reply to the cache.
	  * @param request the URLRequest to store to cache
	  * @param reply the corresponding reply to store to cache
	  */
    public void store(URLrequest request, URLresponse reply)
	    throws CacheException {
	    
        CacheEntry entry = null;
        CacheEntry prev = null;
	
	    // Check for cache limits
	    // 	Number of entries in cache
	    if (maxEntries > 0) {
	      // Evicts until below the limit or an eviction fails. A maxEntries of 0 or less means no count limit.
	      while (entries.size() >= maxEntries)
	        if (!flushLRU()) break;
	    }
	    // 	Size of cache
	    if (maxSize > 0 && reply.getDataLength() > 0) { 
	      // With maxSize 1500 and a 400-byte reply, reserved is 1100. The loop evicts while the
	      // cached bytes exceed it, or until flushLRU fails.
	      int reserved = maxSize - reply.getDataLength();
	    
	      while (m_size > reserved)
	        if (!flushLRU()) break;
	    }
	    
	    // Store to cache
	    entry = new CacheEntry(request, reply, defaultMaxAge);
        
	    // Remove any existing value
	    synchronized(this) {
	      // The size, table and list change together under the lock that flushLRU also takes.
	      m_size += entry.getSize();
	      
	      // put replaces any entry with the same key. The old one is unlinked so the list never
	      // holds an object the table has dropped.
	      prev = (CacheEntry) entries.put(entry.getURL(),entry);
	      if (prev != null) {
              lruList.remove(prev);
              m_size -= prev.getSize();
	      }
	      // Newest goes to the head, so tail eviction takes the oldest store.
	      lruList.toHead(entry); 
            debugOut(" Reply stored in cache");
	    }
    }
}
