/*
 * Sends one form-encoded POST request through the shared URLloader instance and prints the
 * response to the debug writer, after routing DEBUG-priority log messages to the console; any
 * failure during the request is printed with its stack trace.
 */
package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.util.MessageWriters;

import java.io.OutputStreamWriter;
import java.net.URL;

/** Makes test POST request.*/

public class TestPost
{
	static URLloader url = URLloader.getInstance();
	
	public static void main(String[] args)
	{
      
    // A failure while setting up the log is ignored, so the request is still sent.
    try
    {
        MessageLog l = MessageLog.getInstance();
        l.setMessagePriority(MessageLog.DEBUG);
        // Add console
        l.addConsumer( new OutputStreamWriter( System.out ) );
    } catch (Exception e)
    {
        
    }
                            
    		
		URLrequest req = null;
		URLresponse res = null;
		URL u = null;
		
		try
		{
			u = new URL("http://cgi-host.example/Cgi-bin/minimal.pl");
			req = new URLrequest(u);
			req.setOperation("POST");
			req.setPostData("myfield=helsinki", "application/x-www-form-urlencoded");
			req.setAcceptCharset("8859-1");
            
			res = url.load(req);
			
			// A response without data ends the run before it is printed.
			if(res.getData() == null)
			{
				MessageWriters.DebugMsg.println("null returned");
				return;
			}
			MessageWriters.DebugMsg.println("URLresponse::" + "\n" + res.toString());
			
			Thread.sleep(60000);
		} catch(Exception e)
		{
			MessageWriters.DebugMsg.println(e.toString());
			e.printStackTrace();
			return;
		}
	}
	
}
