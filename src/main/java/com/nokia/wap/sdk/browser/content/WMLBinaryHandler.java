/*
 * Decodes a compiled WML body into a deck and hands it to the browser for display. The parser
 * streams events into a deck builder.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLDeck;
import com.nokia.wap.sdk.wml.WMLDeckBuilder;

import java.io.ByteArrayInputStream;

import org.xml.sax.InputSource;

final class WMLBinaryHandler implements ContentTypeHandler{

	public String getContentType(){
		return "application/vnd.wap.wmlc";
	}

	public void process(URLresponse response,GoRequest requestCtx,InternalWMLBrowser ui) throws Exception{
		try{
			WBXMLParser wbxmlparser=new WBXMLParser();
			// The parser is given the WML token dictionary's default public identifier before
			// parsing.
			wbxmlparser.setDefaultPublicID(WMLTokenDictionary.getDefaultPublicID());
			InputSource inputsource=new InputSource(new ByteArrayInputStream(response.getData()));
			// The decoding uses the response's charset, and the response URL becomes the source's
			// system identifier.
			inputsource.setEncoding(response.getCharSet());
			inputsource.setSystemId(response.getURL().toExternalForm());
			WMLDeckBuilder wmldeckbuilder=new WMLDeckBuilder();
			// Must be set before parse, since the builder collects the deck from these callbacks.
			wbxmlparser.setDocumentHandler(wmldeckbuilder.getDocumentHandler());
			wbxmlparser.parse(inputsource);
			WMLDeck wmldeck=wmldeckbuilder.getWMLDeck();
			// If the builder produced no deck, nothing is shown and no error is raised.
			if(wmldeck!=null){
				// The version and encoding are read from the parser, so these steps only make
				// sense after parse.
				wmldeck.setVersion(wbxmlparser.getContentVersion());
				wmldeck.setContent(response);
				wmldeck.setByteCode(response.getData());
				wmldeck.setEncoding(wbxmlparser.getCharacterEncoding());
				// The deck is entered with the request URL before the browser is asked to show a
				// card.
				wmldeck.enterDeck(requestCtx.getUrl());
				ui.gotoCard(wmldeck,requestCtx);
			}
		}
		catch(Exception exception){
			// After logging, the exception is rethrown, so handleResponse also records a warning.
			MessageWriters.ErrorMsg.println("Error decoding deck: "+exception.getMessage());
			throw exception;
		}
	}
}
