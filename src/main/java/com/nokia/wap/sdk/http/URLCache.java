package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

/**  
  * Cache for URL response
  * A URLCache is implemented as a singleton class to make sure that only one URLcache is 
  * instantiated in a JVM.  Use <code>getInstance()</code> to get a reference to the immediate
  * cache.
  *
  */

public class URLCache extends AbstractBean {

  // Default value for Expires-header calculation drift 
  protected long expires_drift = 60L * 60L * 48L * 1000L;

  // Objects
  private static PrivateCache cache = null;
  private static URLCache uc = null;

  // Cache values are currently set at compile time
  private static final int MAX_SIZE = 1500;
  private static final int MAX_ENTRIES = 500;
  private static final int DEF_MAX_AGE = 0;
  
  /**
   * These Date values are fixed at class load, so every test request shares one timestamp.
   */
  private static Header test_req_headers[] = {
     new Header("Accept", "*/*" ),
     new Header("Date", new Date().toString() )
   };
  private static Header test_resp_headers[] = {
    new Header("Content-Type", "application/vnd.wap.text"),
    new Header("Date", new Date().toString() )
  };

  // Property to enable the cache
  public static final String CACHE_ENABLED_PROPERTY = "content-loader.cache.enabled";
  
  // Preferences property set
  private static PropertySet preferences = null;

  // Lazily loaded java.lang.Boolean class
  static Class booleanClass;
  
  /**
   * Private, so instances come only from getInstance.
   */
  private URLCache() { }
  
  // this is just a check routine for testing and definitely needs change
   private static URLrequest cache_test_url(String urlstr, URLCache ucache, long expires) {
	URLrequest req = null;
	URLresponse resp = null;
	URL url = null;
	int i;

	try { url = new URL(urlstr);
	      req = new URLrequest(url);
          
	} catch (MalformedURLException m) { return(null); }
	
   req.setOperation("GET");
	
   HeaderList req_headers = new HeaderList();
	
	for (i=0; i<test_req_headers.length; i++) {
		req_headers.append(test_req_headers[i]);
	}
	req.setHeaders(req_headers);
		
	resp = new URLresponse();
	String something = new String("<html><body><p>Hi There! This is " + urlstr +
	 		  		"</p></body></html>");
		
	HeaderList resp_headers = new HeaderList();
	for (i=0; i<test_resp_headers.length; i++) {
			resp_headers.append(test_resp_headers[i]);
	}
    // Expires is the raw number passed in; for i = 3 the value is "3000".
    resp_headers.append(new Header("Expires",Long.toString(expires)));
	resp.setHeaders(resp_headers);
	resp.setData(something.getBytes());
	resp.setStatus(200);

	// Returns the request only if putReply stored the reply, so the caller can look it up.
	if (ucache.putReply(req, resp) == true) return(req);
	else return(null);
   }
  
   /**
    * Turns a missing class into an Error, so callers need no checked-exception handler.
    */
   static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

   /**
    * Debug message output.
    */
   public static void debugOut(String s) {
	    MessageWriters.DebugMsg.println("HTTP.URLCache: " + s);
   }
  
  /** Flush all cached responses from cache.
    */
  public void flush() {
    if (cache!= null) cache.flush();
  }
  
  /** Gets all cached responses from cache.
    */
  public Vector getCachedResponses() {
      Vector urls = new Vector(5);
      // Reads the table directly, without the cache lock. Order follows Hashtable enumeration, not
      // LRU order. cache stays null until getInstance runs.
      Enumeration en = cache.entries.elements();
      while (en.hasMoreElements()) {
          CacheEntry ce = (CacheEntry)en.nextElement();
          urls.add(ce.getReply());
      }
      
      return urls;
  }
  
  /** Get an instance of the URLCache.
    * @return an instance of the URLCache
    */
  public static URLCache getInstance() {
    // The cache is built with the instance: MAX_SIZE bytes, MAX_ENTRIES entries and default max
    // age DEF_MAX_AGE.
    if (uc == null) {
     	uc = new URLCache();
     	cache = new PrivateCache( MAX_SIZE, MAX_ENTRIES, DEF_MAX_AGE );
    }
    	return uc;
  }
  
  /** Get the preferences object. Get to know if the cache should be used. 
    * @return preferences object
    */
  static PropertySet getPreferences() {
    if (preferences == null) {
      preferences = new PropertySet();
      // Defaults to TRUE, so caching is on unless the property is changed.
      preferences.addProperty(URLCache.CACHE_ENABLED_PROPERTY,
        (booleanClass != null ? booleanClass : (booleanClass = URLCache.loadClass("java.lang.Boolean"))), Boolean.TRUE, true);
    }
    return preferences;
  }
  
  /** Tries to retrieve a HTTP reply from the cache for the HTTP request.
     * @param request the HTTP request
     * @return a HTTP reply or null if no reply exists in the cache or it is not fresh
     */
  public URLresponse getReply(URLrequest request) {
    CacheEntry entry = null;
    
    if (!isCacheEnabled()) {
      return null;
    }
    
    if( ! isRequestCachable(request) ) {
      return null;
    }
       
    entry = cache.retrieve(request);
    if( entry != null ) {
        // History navigation takes the cached reply without a freshness check.
        if(request.isPrevious())
        {
                URLresponse testReply = entry.getReply();
                // Sets the requested URL on the reply that getReply returns.
                testReply.setURL(request.getURL()); 

                return testReply;
        }
      // If the reply is fresh, return it
      if (entry.isFresh(request)) {
           URLresponse testReply = entry.getReply();
           testReply.setURL(request.getURL()); // UPDATE THE URL
           return testReply;
      }
      
  
    } else {
      debugOut( " Not in cache" ); 
    }
    
    return null;
  }

  /**
   * Get the warning strings from the header.
   * @param response that is used for retrieving the warnings
   * @return warnings string.
   */
  public static String getWarnHeaders(URLresponse response) {
      Header warnHeader = null;
      
      if (response.getHeaders() != null) {
          warnHeader = response.getHeaders().getHeader("Warning");
      }
      
      if (warnHeader == null) {
          return null;
      } else {
          Vector headerValues = warnHeader.getHeaderValues();

          if (headerValues == null) {
              return null;
          } else {
              StringBuffer warningSB = new StringBuffer();

              for (int i = 0; i < headerValues.size(); i++) {
                  HeaderValue hvalue = (HeaderValue) headerValues.elementAt(i);
                  // Each warning value is split at its first '='. "199=Misc" yields "199:Misc",
                  // and a value without '=' yields "199:".
                  NameValuePair nvpair = new NameValuePair(hvalue.getName(), '=');
                  warningSB.append(nvpair.getName());
                  warningSB.append(":");
                  warningSB.append(nvpair.getValue());
                  warningSB.append("\n");
              }

              return warningSB.toString();
          }
      }
  }
  
  /** Checks if the cache is enabled. 
   * @return true if the cache is enabled, otherwise false
   */
  static boolean isCacheEnabled() {
    // Only Boolean.TRUE enables the cache; a missing or non-Boolean value counts as disabled.
    return Boolean.TRUE.equals(URLCache.getPreferences().getValue(
      URLCache.CACHE_ENABLED_PROPERTY, Boolean.FALSE));
  }
  
  /** Checks if the HTTP reply is the latest reply compared to the cached reply.
	* @return a cached reply for the request if the specified reply is the
	* most recent reply, otherwise null
	*/
  public URLresponse isCachedLatest(URLrequest request, URLresponse latest) {	
	    CacheEntry entry = null;
	 
	    // Unlike getReply, this ignores the enabled property.
	    if(! isRequestCachable(request) )
		return null;
	
	    entry = cache.retrieve(request);
    	if( entry != null ) {
    	    URLresponse r = entry.getReply();
        	// The URL is set even when the reply turns out not to be the latest.
        	r.setURL(request.getURL());
        	
    	    if( entry.isLatest(latest) ) {
    			return r;
    	    }
    	}
    	    
    	    return null;
  }
  
  /**
   * Tests whether the Expires value of a header is stale or not.
   * @param reply that expires value is tested.
   * @return true if the Expires header value is stale otherwise it returns false.
   */
  private static boolean isExpiresValueStale(URLresponse reply) {
      // Seconds since the epoch, compared with the clock in seconds. An Expires of -1 is never
      // stale.
      long expires = reply.getHeaderDateInSeconds("Expires");
      // Negative value for no/broken Expires header
      long ts = expires-(System.currentTimeMillis() / 1000);
      if( expires != -1 && ts < 0 )
          return true;
      return false;
  }

  /** Tests if the HTTP reply is cacheable.
     * A HTTP reply may be not be cacheable depending on it's internals
     * or other circumstances.
     * @param request the HTTP request
     * @param response the HTTP reply that is tested
     * @return true if the reply is cacheable, otherwise false
     */
  public boolean isReplyCacheable(URLrequest request, URLresponse response) {	
    // Replies larger than the whole cache byte limit are refused before any other check.
    if( response.getDataLength() > cache.getMaxSize() ) {
      return false;
    }
 
    String cacheControl = null;

    int respCode = response.getStatus();
    // Only the listed statuses pass; anything else, such as 206 or 404, is not cacheable.
    switch( respCode ) {
      case 200: // OK
      case 203: // Non-Authoritative Information
      case 300: // multiple choices
      case 301: // Moved Permanently
      case 410: // Gone
	    break;

      case 202:	// Accepted
	    break;
	  case 204: // No Content 
		break;
      case 302: // Found
		break;
      case 304: // Not Modified
      case 305: // Use Proxy
	    break;
      default:
	    return false;
    }
    
    cacheControl = response.getHeaderValue("Cache-Control");
    if (cacheControl != null) {
    	// These are substring tests, so a directive such as no-cache="Set-Cookie" also rejects the
    	// reply.
    	if (cacheControl.indexOf("no-cache") != -1) {
    		return false;
    	}
    	if (cacheControl.indexOf("no-store") != -1) {
    		return false;
    	}
    	if (cacheControl.indexOf("must-revalidate") != -1) {
    		return false;
    	}
	    
    }
    cacheControl = response.getHeaderValue("Pragma");
    if (cacheControl != null && cacheControl.indexOf("no-cache") != -1) {
      return false;
    }
    return true;
  }
  
  /** Tests if the HTTP request is cacheable.
     * Only GET, HEAD and POST request are cacheable.
     * @return true if the request is remote cacheable, otherwise false
     */
  public boolean isRequestCachable(URLrequest request) {	
    String op = request.getOperation();
    
    // The comparison is case-sensitive, so "get" is refused. A null operation throws
    // NullPointerException.
    if( (!op.equals("GET")) && 
      (!op.equals("HEAD")) && 
      (!op.equals("POST")))	
    {
      return false; 	
    }
    return true;
  }
  
  /**
   * Checks if any of the url response headers has a Warning header field.
   * @return true if Warning header field found otherwise returns false.
   */
  public static boolean isWarnHeader(URLresponse response) {
      Header warningHeader = null;
      
      // The stale and 206 checks only log; the result depends solely on a Warning header being
      // present.
      if (isExpiresValueStale(response)) {
          MessageWriters.WarnMsg.println("URLCache: Warning : 10 Response is stale. Expires Header value is older than current date. ");
      }
      
      
      if (response.getStatus() == 206) {
          MessageWriters.WarnMsg.println("URLCache:  206 (Partial Content) Response.");
      }
      
      
      if (response.getHeaders() != null) {
          warningHeader = response.getHeaders().getHeader("Warning");
      }
      
      if (warningHeader == null) {
          return false;
      }

      return true;
  }
  
  public static void main(String args[]) throws Exception {
	String urlbase = "http://foo.bar";
	int numfoo = 10;
	int i = 0;
	URLrequest req = null;
	URLresponse resp = null;
	URLCache ucache;

	ucache = URLCache.getInstance();

	for(i=0; i<numfoo; i++) {
		req = cache_test_url(urlbase+Integer.toString(i), ucache, i*1000);
		if (req == null) 
			URLCache.debugOut("Couldn't Cache " + urlbase + Integer.toString(i));
		else 
			URLCache.debugOut("Cached OK " + urlbase + Integer.toString(i));
		resp = ucache.getReply(req);
		if((resp != null )) {
			URLCache.debugOut("Got Repl from Cache OK:");
			URLCache.debugOut(resp.toString());
		} else
			URLCache.debugOut("Couldn't Get Cached Repl");
	}
}
  
  
  /** Puts a HTTP request and its reply to the cache.
     * @param request the HTTP request
     * @param reply the HTTP reply
     * @return true if the reply was stored in the cache, otherwise false
     */
  public boolean putReply(URLrequest request, URLresponse reply) {
	    
	    // With the cache disabled nothing is stored, and existing entries are left alone.
	    if (!isCacheEnabled()) {
	      return false;
	    }
	    
	    if( isReplyCacheable(request, reply) ) {
		    // 203 and 410 pass isReplyCacheable but fall to default here. That removes any cached
		    // reply and returns false.
		    switch( reply.getStatus() ) {
		      case 200: // OK
              case 202: // Accepted
		      case 204:	// No Content
              case 300: // Multiple Choices
		      case 301: // Moved Permanently
              case 302: // Found
		      case 305: // Use Proxy
				try {
		      		cache.store( request, reply );
				} catch(CacheException ce) {
					return false;
				}
                // Listeners are notified only after a successful store.
                fireStateChanged(new ChangeEvent(reply));
		      		return true;
		      // A 304 always returns false. It keeps an existing entry unchanged, or stores the
		      // 304 reply itself when none exists.
		      case 304: // Not modified
			    {
			        CacheEntry entry = cache.retrieve( request );
			      	if( entry != null ) {
				  	    entry.getReply();
				  	    break;
			        } else {
			              try {
			            	cache.store(request, reply);
			              } catch(CacheException ce) {
			            	  break;
			              }
	                  break;
			        }
		      }
		      default:
                // Listeners are notified for a removal as well.
                fireStateChanged(new ChangeEvent(reply));
		      	cache.remove( request );
		      	return false;
		    }
	    } else {
	      	// Dropping the old entry stops getReply from returning an earlier reply for this
	      	// request.
	      	cache.remove( request );
  	  		return false;
	    }
	    return false;
     
    }
  
}
