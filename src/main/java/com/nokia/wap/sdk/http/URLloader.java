package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.push.PushMessage;
import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.ExtensionLoader;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

/**
 * URLloader provides the interface to access varios data resources (HTTP servers,  local
 * files, resources in Jar files). It selects a loader (HttpLoader, GatewayLoader, FileLoader,
 * JarLoader or a registered SchemeLoader) by the protocol of the requested URL.
 *
 * SchemeLoaders can be dynamically been registered as extensions (plug-ins).
 *
 * @see SchemeLoader
 */
public class URLloader extends AbstractBean implements MessageWriters {

  private static URLloader urlLoader = null;
  private static FileLoader fileLoader = null;
  private static JarLoader  jarLoader = null;
  private static HttpLoader httpLoader = null;
  private static GatewayLoader gatewayLoader = null;



  private static URLCache urlCache = null;
  private static Vector pushMsgQueue = null;

  private static Hashtable schemeLoaders = null;

  private static PropertySet preferences = null;
    /**
     * Returns singleton for for SchemeExtensionHandler
     */
    public static ExtensionLoader.ExtensionHandler getSchemeExtensionHandler() {
	if (schemeExtensionHandler ==null) {
	    schemeExtensionHandler = new ExtensionLoader.ExtensionHandler () {
		    /**
		     * Called by loader when a new extionsion is loaded.
		     * @return true if extension was correctly handled
		     */
		    public boolean handleExtension(Class c, File f) {
			boolean res = false;
			try {
			    // The SchemeLoader class is resolved once and cached. Classes not assignable to it
			    // return false and are left alone.
			    if (((schemeLoaderClass != null)? schemeLoaderClass: 
				 (schemeLoaderClass = classForName("com.nokia.wap.sdk.http.SchemeLoader"))
				  ).isAssignableFrom(c)) {
				// res is set before instantiation, so an assignable class reports true even if
				// newInstance or registration throws inside the try.
				res = true;
				SchemeLoader sl = (SchemeLoader)c.newInstance();
				URLloader.getInstance().registerSchemeLoader(sl); 
			    } 
			} catch (Exception e) {
			}
			return res;
		    }
		};
	}
	return schemeExtensionHandler;
    }
    
    private static ExtensionLoader.ExtensionHandler schemeExtensionHandler = null;

   static Class classForName(String name) {
       try{ 
	   return Class.forName(name);
       } catch (ClassNotFoundException e) {
	   // This turns the checked exception into an Error, which the catch (Exception) in
	   // handleExtension does not intercept.
	   throw new NoClassDefFoundError(e.getMessage());
       }
   }
   static Class schemeLoaderClass = null;
    
   private URLloader() {
       // URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
       // second call, so this constructor must run at most once; getInstance is the only caller.
       URL.setURLStreamHandlerFactory(new FakeFactory());
       if (fileLoader == null) {
        fileLoader = new FileLoader();
      }
      if (jarLoader == null) {
        jarLoader = new JarLoader();
      }

      // The gateway loader is created up front only when push is already enabled; otherwise the
      // listener below creates it when the flag later turns TRUE. Turning the flag off never
      // discards it.
      if(Boolean.TRUE.equals(
        GatewayLoader.getPreferences().getValue(
        "http.gateway.push.enabled",
        Boolean.FALSE))) {
        getGatewayLoader();
      }


      // The queue exists only once an instance is built, so the push methods depend on getInstance
      // having been called.
      pushMsgQueue = new Vector(5);

      GatewayLoader.getPreferences().addPropertyChangeListener(
        new PropertyChangeListener(){
          public void propertyChange(PropertyChangeEvent pce) {
            if ("http.gateway.push.enabled".equals(pce.getPropertyName())) {
              if (Boolean.TRUE.equals(pce.getNewValue())) {
                getGatewayLoader();
              }
            }
          }
      });

    }

    public void addPushMessage (PushMessage pm){
        pushMsgQueue.addElement(pm);
        DetailMsg.println("addPushMsg: now "+pushMsgQueue.size()+" msgs");
        // Listeners are told after the message is queued, so a handler calling getNextPushMessage
        // will find it.
        fireActionPerformed(new ActionEvent(this, 1, "PUSH"));
    }

    public GatewayLoader getGatewayLoader(){
        if (gatewayLoader == null) {
           gatewayLoader = new GatewayLoader();
        }
        return gatewayLoader;
    }


    private HttpLoader getHttpLoader(){
        if (httpLoader == null) {
           httpLoader = new HttpLoader();
        }
        return httpLoader;
    }


    /**
     * Returns singleton for for URLloader
     */
    public static URLloader getInstance() {
	if (urlLoader ==null) urlLoader = new URLloader();
        return urlLoader;
    }

    public PushMessage getNextPushMessage () {
        PushMessage pm = null;

        DetailMsg.println("HTTP.URLloader: get PushMsg from "+pushMsgQueue.size()+"-sized Q");

        // Locking the queue keeps reading and removing the head together, so two callers cannot
        // both take the same message. Order is first in, first out. Returns null when the queue is
        // empty.
        synchronized(pushMsgQueue) {
            if(pushMsgQueue.size() > 0) {
                pm = (PushMessage)pushMsgQueue.firstElement();
                pushMsgQueue.removeElement(pm);
            }
        }
        return pm;
    }


  /**
   * Return Preferences for URLloader
   */
  public static PropertySet getPreferences() {
    // Built once. The loader and cache preferences are grouped under the "content-loader" key.
    if (preferences == null) {
      preferences = new PropertySet();
      PropertySet ps = new PropertySet();
      ps.addProperties(FileLoader.getPreferences());
      ps.addProperties(HttpLoader.getPreferences());
      ps.addProperties(URLCache.getPreferences());
      ps.addProperties(GatewayLoader.getPreferences());
      preferences.addPropertySet("content-loader",ps);
    }
    return preferences;
  }



  /**
   * Get Proxy URL.
   *
   * @return Proxy URL
   */
  public synchronized URL getProxy() {
    return getHttpLoader().getProxy();
  }

  private URLCache getURLCache() {
    if (urlCache == null) {
      urlCache = URLCache.getInstance();
    }
    return urlCache;
  }

  /**
   * Is the URI scheme supported by this instance of ESG
   *
   * @return true if primary scheme of URL is supported
   */
    public static boolean isSupportedScheme(String scheme) {
    // https is always reported, even though load rejects it when the gateway is off. Built-in
    // http, file and jar count only if a SchemeLoader claims them. Registered schemes match
    // case-sensitively, and a null scheme throws NullPointerException.
    if (scheme.equalsIgnoreCase("https"))
      return true;
    if (schemeLoaders == null)
	return false;
    return schemeLoaders.containsKey(scheme);
  }

  /**
   * Load data specified in the URLrequest.
   *
   * <p>
   * The procedure is
   * <li> Check protocol.
   * <li> If request is supposed to success the URLcache is checked to avoid the communication
   * with the server.
   * <li> If response from cache is not available the loading is done using different
   * specialized loader calsses (HttpLoader,FileLoader...).
   * <li> If the loading succeed the response is stored to URLcache.
   *
   * @param req URLrequest specifoes what data is fetcher and how it is fetcher.
   * @return URLresponse contains the data and error infortmation.
   * @exception Exception In case of URLloading problems the appropirite execption is thrown.
   * @exception UnknownProtocolException If the protcol is not supported by URLloader.
   */
  public URLresponse load(URLrequest req) throws Exception {
    URLresponse res = null;
    URL url;
    String protocol;

    if (req == null) {
      PlainMsg.println("HTTP.URLloader: URLloader.load called with URLrequest value null");
      throw new UnknownProtocolException("Request to URLlayer was null");
    }

    if (req.getURL() == null) {
      PlainMsg.println("HTTP.URLloader: URLloader.load called with URL value null");
      throw new UnknownProtocolException("URL is not defined in UrlRequest");
    }

    DetailMsg.println("URLloader.load:"+req.toString());
    StatusMsg.print("Loading from "+req.getURL().toString());

    url = req.getURL();
    protocol = url.getProtocol();

    // check if gateway loading is enabled
    boolean enabled = Boolean.TRUE.equals(
       GatewayLoader.getPreferences().getValue(
           "http.gateway.enabled",
           Boolean.FALSE));

    //
    // First query from Cache if not reload reqest
    //
    if (!req.isReload()) {
      // Reload requests bypass the cache lookup but still store their result below.
      res  = getURLCache().getReply(req);
      if (res != null) {
        DetailMsg.println("HTTP.URLloader.load: cache hit!");
        res.addCacheHit();
        PlainMsg.println("Replying from cache.[Hit this "+
          res.getCacheHits()+" times]");
      }
    }

    if (res == null) {
      // if response is not from Cache the load data from requested URL
      if (protocol.equalsIgnoreCase("http")) {
        if (enabled) {
          res = getGatewayLoader().load(req);
        } else {
          res = getHttpLoader().load(req);
        }
      } else if (protocol.equalsIgnoreCase("https")) {
        if (enabled) {
          res = getGatewayLoader().load(req);
        } else {
          throw new UnknownProtocolException(
            "HTTPS Protocol is not implemented in HTTP loader");
        }
      } else if (protocol.equalsIgnoreCase("file")) {
        res = fileLoader.load(req);
      } else if (protocol.equalsIgnoreCase("jar")) {
        res = jarLoader.load(req);
      } else if (schemeLoaders != null && schemeLoaders.containsKey(protocol)) {
        res = ((SchemeLoader)schemeLoaders.get(protocol)).load(req);
      } else {
        throw new UnknownProtocolException ("Protocol "+protocol+" is not supported");
      }
    }

    if (res != null) {
      // Fills in the request URL when the loader left it unset.
      if (res.getURL() == null){
	res.setURL(url);
      }
      // Responses served from the cache are not stored again.
      if (!res.isCacheHit()) {
	URLresponse cachedResponse = new URLresponse();
  //
  // check the cache whether cached response including warning headers
  // produced by proxy server is latest response.
  //
  if (res.getStatus() == HttpURLConnection.HTTP_OK) {
    cachedResponse = getURLCache().isCachedLatest(req,res);
    if (cachedResponse != null) {
      //
      // latest cache is used instead of current response.
      //
      WarnMsg.println("URLloader: Chached Response is Latest than Current response. Cached response is loaded.");
      res = cachedResponse;
    } else {
      getURLCache().putReply(req,res);
    }
  } else {
    getURLCache().putReply(req,res);
  }
  if (URLCache.isWarnHeader(res)) {
    WarnMsg.println("URLloader: Server Sent Warning Messages: " +
                                    URLCache.getWarnHeaders(res));
  }
      }

      DetailMsg.println("HTTP.URLloader: URLresponse: " + res);
      StatusMsg.print("Loading done");
      // Fired only when a response exists; the response is the event source.
      fireStateChanged(new ChangeEvent(res));

    }
    return res;
  }

    /**
     * A later loader for the same scheme replaces the earlier one. An empty array registers
     * nothing.
     */
    public synchronized void registerSchemeLoader(SchemeLoader l) throws Exception {
	if (schemeLoaders == null) 
	    schemeLoaders = new Hashtable();
	
	String[] schemes = l.getSchemes();
	
	if (schemes == null)
	    throw new Exception("URI schemes not defined in the extension");
	
	for (int i=0, n = schemes.length; i < n; i++) {
	    DetailMsg.println("URI SchemeLoader registered for: "+schemes[i]);
	    schemeLoaders.put(schemes[i], l);
	}
    }


  /**
   * Set Proxy to use. This replaces any previous setting of proxy. This method can be called
   * any time.
   *
   * @param proxy Proxy URL
   */
  public synchronized void setProxy(URL proxy) {

    // A null proxy is ignored and the previous setting stays.
    if (proxy != null) {
      getHttpLoader().setProxy(proxy);
    }

  }

  // Utility methods synchronized for multi-threds support.
  public synchronized void sync() {

  }
}
