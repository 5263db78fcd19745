/*
 * Reads an input stream fully into a byte array, closing the stream whether reading succeeds or
 * fails, and turns a URL string into a URL, either as an absolute URL or by expanding it against a
 * base URL. Both helpers are static and share only the fixed buffer size.
 */
package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class URLutil implements MessageWriters {

  private static final int bufSize = 1000;

  public static byte[] convertStream(InputStream is) throws IOException {
    try {
      ByteArrayOutputStream bos;
      byte[] buf;
      int buflen;

      // Convert stream into byte array
      bos = new ByteArrayOutputStream(bufSize);
      buf = new byte[bufSize];

      // read returns -1 at end of stream. The stream is closed when reading succeeds and also
      // when an IOException is thrown.
      while ((buflen = is.read(buf)) > 0) {
        bos.write(buf, 0, buflen);
      }

      is.close();
      return bos.toByteArray();
    } catch (IOException ioe) {
      try {
        is.close();
      } catch (IOException ignored) {
      }
      // The original read error is rethrown; a failure while closing is swallowed so it cannot
      // hide it.
      throw ioe;
    }
  }

  public static URL getAbsoluteUrl(String urlstr,URL baseurl){
    URL url = null;

    if (urlstr != null) {
      try {
        // A relative string such as "page.wml" has no protocol, so it throws here and is then
        // expanded against baseurl.
        url = new URL(urlstr);
      } catch (MalformedURLException mue) {
        if(baseurl != null) {
          try {
            String expanded = UrlLibrary.expandRelativeURL(urlstr,baseurl);
            url = new URL(expanded);
          } catch (MalformedURLException murle) {
            url = null;
            ErrorMsg.println("MalformedURLException: "+urlstr);
          }
        } else {
          url = null;
          ErrorMsg.println("MalformedURLException: "+urlstr);
        }
      }
    } else {
      // A null urlstr yields null after this log line.
      ErrorMsg.println("WMLBrowserImpl.go does not contain url");
    }
    return url;
  }

}
