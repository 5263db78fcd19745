/*
 * Supplies URL stream handlers for the schemes URLloader supports, so URL objects for them can be
 * built, while opening any connection through them always fails with an IOException.
 */
package com.nokia.wap.sdk.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class FakeFactory implements URLStreamHandlerFactory {
   
    private static class FakeStreamHandler extends URLStreamHandler {
	public URLConnection openConnection(URL url) throws IOException 
	{
	    throw new IOException( "don't do this" );
	}
	
    }
    
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if(URLloader.isSupportedScheme(protocol)) {
            return new FakeStreamHandler();
        }
        // Returning null lets java.net.URL fall back to its built-in handler for this protocol, if
        // one exists.
        return null;
    }
}
