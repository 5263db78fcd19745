package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;

/**
* Minimal implementation of a content-type handler for HTML content: prints the received page to the standard output.
*/
public class HtmlHandler implements ContentTypeHandler{

	/**
	* Returns HTML MIME Content Type "text/html".
	*/
	public String getContentType(){
		return "text/html";
	}

	/**
	 * This handler is not among the built-ins, so it only takes effect once registered through
	 * registerHandler.
	 */
	public void process(URLresponse response,GoRequest requestCtx,InternalWMLBrowser ui) throws Exception{
		String html = response.getDataString();
		System.out.println(html);
	}
}
