package com.nokia.wap.sdk.http;

/**  
  * An interface for implementing a scheme loader.
  * Used by URLloader for loading schemes.
  * @see com.nokia.wap.sdk.http.URLloader
  */

public interface SchemeLoader {

  /** Load a scheme.
    * @param request the URLRequest that identifies the scheme 
    * @return the response from the scheme loader
    */
  URLresponse load(URLrequest request) throws Exception;

  /** Get the scheme supported by this loader. */
  String[] getSchemes();
  
}
