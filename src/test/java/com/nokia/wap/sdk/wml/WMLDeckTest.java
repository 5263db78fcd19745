/*
 * Builds minimal decks with WMLDeckBuilder and checks two rules. First, entering a deck that has
 * an access element fails unless the current deck's URL matches its domain and path. Second, an
 * input with a maxlength but no format accepts values up to that length. show makes a one-card
 * deck current by entering it and going to its card, which sets the referrer that the next
 * enterDeck checks.
 */
package com.nokia.wap.sdk.wml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.wap.sdk.browser.GoRequest;

import java.net.URL;

import org.junit.Test;

public class WMLDeckTest {

    /** A deck with one card and, if domain is given, an access element. */
    static WMLDeck deck(String domain, String path) {
        WMLDeck deck = (WMLDeck) WMLDeckBuilder.createElement("wml");
        if (domain != null) {
            WMLElement head = WMLDeckBuilder.createElement("head");
            WMLElement access = WMLDeckBuilder.createElement("access");
            access.putAttribute(WML.Attribute.DOMAIN, domain);
            access.putAttribute(WML.Attribute.PATH, path);
            head.addElement(access);
            deck.addElement(head);
        }
        deck.addElement(WMLDeckBuilder.createElement("card"));
        return deck;
    }

    /** Makes a deck at url the current (referring) deck. */
    static void show(String url) throws Exception {
        WMLDeck deck = deck(null, null);
        deck.enterDeck(new URL(url));
        deck.gotoCard(deck.getCardAt(0), new GoRequest(new URL(url)));
    }

    @Test
    public void enterDeckChecksTheReferrerAgainstAccess() throws Exception {
        WMLDeck target = deck("example.com", "/app");
        URL url = new URL("http://wap.example.com/app/secret.wml");

        // Same host and under /app, so the following enterDeck succeeds without an exception.
        show("http://wap.example.com/app/menu.wml");
        target.enterDeck(url);

        // One referrer fails on the domain; the other fails on the path, since /application is not
        // the segment /app.
        for (String referrer : new String[] { "http://example.org/app/menu.wml", "http://wap.example.com/application/x.wml" }) {
            show(referrer);
            try {
                target.enterDeck(url);
                fail(referrer);
            } catch (Exception ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains("ACCESS rule is violated"));
            }
        }
    }

    /** The open default format checks a value up to maxlength, also past its first 100 positions. */
    @Test
    public void openFormatCoversTheWholeMaxlength() {
        WMLInputElement input = (WMLInputElement) WMLDeckBuilder.createElement("input");
        input.putAttribute(WML.Attribute.MAXLENGTH, "200");
        // 150 characters pass; doubled to 300, they exceed the maxlength of 200.
        String value = String.format("%150s", "").replace(' ', 'x');
        assertTrue(input.isValid(value));
        assertFalse(input.isValid(value + value));
    }
}
