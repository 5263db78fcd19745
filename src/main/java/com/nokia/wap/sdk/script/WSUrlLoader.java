package com.nokia.wap.sdk.script;

import com.nokia.wap.sdk.browser.EncoderManager;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

class WSUrlLoader extends WSLoader {
  private URL url;
  private String prefsCharSet;

  WSUrlLoader(String u) throws WSLinkageException {
    prefsCharSet = null;

    try {
      // A malformed URL becomes a linkage error, the same as other load failures here.
      url = new URL(u);
      cache = WSVM.getCache();
    } catch (MalformedURLException e) {
      throw new WSLinkageException(1);
    }
  }


  WSUrlLoader(String base, String path, String charSet) throws WSLinkageException {
    prefsCharSet = charSet;

    try {
      URL b = new URL(base);
      // path is resolved relative to base, so an absolute path replaces base entirely.
      url = new URL(b, path);
      cache = WSVM.getCache();
    } catch (MalformedURLException e) {
      throw new WSLinkageException(1);
    }
  }


  WSScript getScript() {
    // Scripts are cached under the resolved absolute URL string.
    return cache.get(url.toString());
  }


  boolean isLoaded() {
    return cache.isCached(url.toString());
  }


  WSScript load() throws WSLinkageException, WSByteCodeException, WSException {
    //
    // The spec says that we should be able to load either
    // a .wmls file, or a .wmlsc file. If a .wmls
    // file is encountered, we need to invoke a
    // wmls compiler. We should also be able to read
    // binary coded bytestreams, and load/parse them.
    try {
      URLresponse resp = URLloader.getInstance().load(new URLrequest(url));

      ByteArrayInputStream _bais = resp.getDataStream();

      // check for null mime types ...

      if ( resp.getMimeType() == null ) {
        String message = "The MIME type for the following " +
                         "external compilation unit is NULL:\n" + url.toString();
        WSException e = new WSException();
        e.setMessage(message);
        throw e;
      }

      // check for text/vnd.wap.wmlscript mime types ...

      if ( resp.getMimeType().equals( "text/vnd.wap.wmlscript" ) ) {
        // convert, rather than try to display .wmls file ...
        try {
            byte byteCodeBuffer[] =
                EncoderManager.getWmlsEncoder().convertToBinary(resp.getURL(),
                                                                resp.getCharSet(),
                                                                resp.getData());

          _bais = new ByteArrayInputStream(byteCodeBuffer);

        } catch ( Exception e ) {
            String message = "An exception occured trying to compile the " +
                             "following external compilation unit:\n" + url.toString();
            WSException ee = new WSException();
            ee.setMessage(message);
            throw ee;
        }
      }

      // check for binary wmlscript ...
      else
      if ( resp.getMimeType().equals( "application/vnd.wap.wmlscriptc" ) ) {
        // get _bais from response. No changes required.
      }

      // unknown ...

      else {
        String message = "An error occurred trying to load the following " +
                         "external compilation unit:\n" + url.toString();
        WSException e = new WSException();
        e.setMessage(message);
        throw e;
      }

      WMLByteCodeStream is = new WMLByteCodeStream(_bais);
      WSScript script = new WSScript(is, resp.getCharSet());
      // Only a fully parsed script reaches the cache.
      cache.put(url.toString(), script);
      return script;

    } catch (WSByteCodeException e) {
      throw e;
    }

    // Any other Exceptions. catch, and throw a WSException 

    catch (Exception e2) {
      // All other failures become a linkage error that keeps the original exception as its cause.
      WSException e = new WSLinkageException(1);
      e.setJavaException(e2);
      throw e;
    }
  }


  /**
   * These are process-wide system properties, shared by all code in the JVM.
   */
  static void setProxy(String host, String port) {
    (System.getProperties()).put("proxySet", "true");
    (System.getProperties()).put("proxyHost", host);
    (System.getProperties()).put("proxyPort", port);
  }


  public String toString() {
    return url.toString();
  }
}
