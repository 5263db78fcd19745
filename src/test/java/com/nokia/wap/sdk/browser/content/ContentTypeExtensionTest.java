/*
 * Checks that ContentTypeExtension sends both compiled WML content types to the deck handler. A
 * dynamic proxy implements InternalWMLBrowser, records each deck passed to gotoCard and answers
 * null to every call. The same WBXML bytes from WBXMLParserTest are fed in under each type.
 */
package com.nokia.wap.sdk.browser.content;

import static org.junit.Assert.assertEquals;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ContentTypeExtensionTest {

    @Test
    public void wmlcAndWbxmlGoToTheDeckHandler() throws Exception {
        final List<WMLDeck> decks = new ArrayList<WMLDeck>();
        InternalWMLBrowser browser = (InternalWMLBrowser) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { InternalWMLBrowser.class }, (proxy, method, args) -> {
                if (method.getName().equals("gotoCard")) decks.add((WMLDeck) args[0]);
                return null;
            });
        URL url = new URL("http://127.0.0.1/deck.wmlc");
        for (String type : new String[] { "application/vnd.wap.wmlc", "application/vnd.wap.wbxml" }) {
            URLresponse response = new URLresponse(WBXMLParserTest.DECK);
            // The response URL is set explicitly, so the test can check that the built deck
            // carries it.
            response.setURL(url);
            ContentTypeExtension.getInstance().handleResponse(type, response, new GoRequest(url), browser);
        }
        // One deck per content type. Each must have two cards, the response's URL, and version 1.1
        // from the WBXML header.
        assertEquals(2, decks.size());
        for (WMLDeck deck : decks) {
            assertEquals(2, deck.getCardCount());
            assertEquals(url, deck.getURL());
            assertEquals("1.1", deck.getVersion());
        }
    }
}
