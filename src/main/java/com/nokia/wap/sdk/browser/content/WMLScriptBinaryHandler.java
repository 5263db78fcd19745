/*
 * Hands already compiled WMLScript bytes to the browser as a stream with the response charset,
 * then throws a plain exception if the thread was interrupted meanwhile, setting the interrupt
 * flag again first.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;

final class WMLScriptBinaryHandler implements ContentTypeHandler
{
    public String getContentType() { return "application/vnd.wap.wmlscriptc"; }
    
    public void process(URLresponse inu, GoRequest go_req, InternalWMLBrowser browser) throws Exception
    {
        browser.gotoScript(inu.getDataStream(), go_req, inu.getCharSet());
        if (Thread.currentThread().isInterrupted())
        {
            Thread.currentThread().interrupt();
            throw new Exception();
        }
    }
}
