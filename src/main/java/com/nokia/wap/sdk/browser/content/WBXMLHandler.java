/*
 * Checks the first two bytes of a WBXML body. It passes recognised data back through the shared
 * registry to the compiled-WML handler.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.MessageWriters;

final class WBXMLHandler implements ContentTypeHandler{

	public String getContentType(){
		return "application/vnd.wap.wbxml";
	}

	public void process(URLresponse response, GoRequest requestCtx, InternalWMLBrowser ui) throws Exception{
		byte data[]=response.getData();
		ContentTypeExtension contentTypeExtension=ContentTypeExtension.getInstance();
		// The body must start with one of two fixed byte pairs. A body shorter than two bytes
		// throws, and handleResponse reports that throw.
		if((data[0]==1 && data[1]==4)||(data[0]==2 && data[1]==9))
			contentTypeExtension.handleResponse("application/vnd.wap.wmlc",response,requestCtx,ui);
		else
			MessageWriters.ErrorMsg.println("Unknown WBXML format!");
	}
}
