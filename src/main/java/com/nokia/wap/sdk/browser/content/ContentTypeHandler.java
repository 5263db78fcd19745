package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;

/**
* Interface that is used for the handlers of content-types different of text/vnd.wap.wml.
*/
public interface ContentTypeHandler extends StatusLogs{
	/**
	 * Interface field, so it is implicitly static and final and shared by every handler.
	 */
	BrowserContext bc=BrowserContext.sharedInstance();
	
	String getContentType();
	
	void process(URLresponse response,GoRequest request,InternalWMLBrowser browseruicallback) throws Exception;
}
