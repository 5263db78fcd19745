package com.nokia.wap.sdk.http;

/**  
  * For loading test:...
  * @see com.nokia.wap.sdk.http.SchemeLoader
  * @see com.nokia.wap.sdk.http.URLloader
  */

public class TestLoader implements SchemeLoader {

  // The type of scheme this loader supports
  private static final String[] supportedTypes = { "test" };

  /** Get the scheme supported by this loader.
    * @return the scheme (test) supported by this loader
    */
  public String[] getSchemes() { return supportedTypes; }
  
  /** Load a test: url and return the response.
    * @param request the URLRequest
    * @return response from the scheme loader
    */
  public URLresponse load(URLrequest request) throws Exception {
	// The result is not used; every request gets the same fixed card.
	request.getURL();

	String content = new String("<wml><card id=\"card1\" title=\"Test example\"><p>Testing</p></card></wml>");
	// The bytes are UTF-8, matching the charset declared below. An unsupported name throws
	// UnsupportedEncodingException to the caller.
	byte[] data = content.getBytes("UTF8");

	URLresponse ans = new URLresponse(data);
	ans.setMimeType("text/vnd.wap.wml");
	ans.setCharSet("UTF-8");
    
    return ans;
  }
}
