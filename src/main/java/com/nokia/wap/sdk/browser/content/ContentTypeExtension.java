/*
 * Keeps one shared table that maps each content-type string to the handler that processes
 * responses of that type. The constructor fills it with the built-in handlers, and the extension
 * loader can add more through the callback returned by getContentTypeExtensionHandler.
 * handleResponse looks up the response's type and passes the response, request and browser to the
 * matching handler. Any exception the handler throws is turned into a warning and a "Loading
 * failed" status.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.ExtensionLoader;
import com.nokia.wap.sdk.util.MessageWriters;

import java.io.File;
import java.util.Hashtable;

/**
* Singleton class responsible for handling requests to content-types different of WML. Supported handlers are registered
* in this class.
*/
public final class ContentTypeExtension implements MessageWriters{
	/**
	 * Created on the first getInstance call; the constructor registers every built-in handler
	 * before this is assigned.
	 */
	private static ContentTypeExtension instance=null;
	/**
	 * Keys are compared with String.equals, so "text/x-vCard" and "text/x-vcard" need separate
	 * entries.
	 */
	Hashtable extensions=null;
	/**
	 * Built lazily without locking, so two racing first calls may each create a callback.
	 */
	private static ExtensionLoader.ExtensionHandler contentTypeExtensionHandler=null;

	/**
	 * Cached by the callback on first use so the class lookup runs once.
	 */
	static Class contentTypeHandlerClass;

	private ContentTypeExtension(){
		
		extensions=new Hashtable();
		// Registration uses put, so a later handler for the same type string replaces an earlier
		// one.
		registerHandler(new WMLHandler());
		registerHandler(new WMLBinaryHandler());
		registerHandler(new WMLScriptHandler());
		registerHandler(new WMLScriptBinaryHandler());
		registerHandler(new VCARDHandler());
		registerHandler(new LowerCaseVCARDHandler());
		registerHandler(new VCALENDARHandler());
		registerHandler(new LowerCaseVCALENDARHandler());
		registerHandler(new VCALHandler());
		registerHandler(new WBXMLHandler());
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so it can be used inside an
	 * expression.
	 */
	static Class loadClass(String s){
		try{
			return Class.forName(s);
		}
		catch(ClassNotFoundException exception){
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

	public static ExtensionLoader.ExtensionHandler getContentTypeExtensionHandler(){
		if(contentTypeExtensionHandler==null) contentTypeExtensionHandler=new ExtensionLoader.ExtensionHandler(){
				public boolean handleExtension(Class candidate,File file){
					boolean accepted=false;
					try{
						// Only classes that implement ContentTypeHandler are instantiated with
						// their no-argument constructor and registered. Any exception from that is
						// silently dropped.
						if(((contentTypeHandlerClass!=null) ? contentTypeHandlerClass : (contentTypeHandlerClass=loadClass("com.nokia.wap.sdk.browser.content.ContentTypeHandler"))).isAssignableFrom(candidate)){
							accepted=true;
							ContentTypeHandler handler=(ContentTypeHandler)candidate.newInstance();
							getInstance().registerHandler(handler);
						}
					}
					catch(Exception exception) { }
					return accepted;
				}
			};
		return contentTypeExtensionHandler;
	}

	public static synchronized ContentTypeExtension getInstance(){
		if(instance==null) instance=new ContentTypeExtension();
		return instance;
	}

	/**
	 * Types with no registered handler are ignored without any message.
	 */
	public void handleResponse(String contentTypeExtension,URLresponse response, GoRequest request, InternalWMLBrowser browserUI){
		if(isSupportedContentType(contentTypeExtension)){
			ContentTypeHandler handler=(ContentTypeHandler)extensions.get(contentTypeExtension);
			try{
				handler.process(response,request,browserUI);
			}
			catch(Exception exception){
				MessageWriters.WarnMsg.println("Content-type Extension: "+exception.getMessage());
				MessageWriters.StatusMsg.print("Loading failed");
			}
		}
	}

	public boolean isSupportedContentType(String contentTypeExtension){
		return extensions.containsKey(contentTypeExtension);
	}

	/**
	 * Handlers whose getContentType returns null are not stored.
	 */
	public void registerHandler(ContentTypeHandler extension){
		String contentType=extension.getContentType();
		if(contentType!=null){
			extensions.put(contentType,extension);
			MessageWriters.DetailMsg.println("New Content-Type extension registered for: "+contentType);
		}
	}
}
