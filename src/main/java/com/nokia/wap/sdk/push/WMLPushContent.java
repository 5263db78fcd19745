package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.net.URL;

/**
 * Pushed WML content (application/vnd.wap.wmlc): a deck the device browser shows when invoked.
 */
public class WMLPushContent extends PushContent {

	private WMLDeck m_deck;

	/**
	 * @param deck the decoded deck, may be null
	 */
	public WMLPushContent(WMLDeck deck) {
		super();
		m_deck = deck;
	}

	public String getAction() {
		return DEFAULT_ACTION;
	}

	public String getContentType() {
		return "application/vnd.wap.wmlc";
	}

	public String getDate() {
		return null;
	}

	/**
	 * @return the title of the first card, or null
	 */
	public String getDisplayMsg() {
		if (m_deck == null || m_deck.getCardCount() == 0)
			return null;
		return m_deck.getCardAt(0).getTitle();
	}

	public boolean hasExpired() {
		return false;
	}

	/**
	 * Shows the deck in the device browser. A pushed deck has no location of its own, so it is
	 * entered at file:pushed.wmlc unless its URL is set.
	 */
	public void invoke() {
		m_isInvoked = true;
		if (m_deck == null)
			return;
		try {
			URL url = (m_deck.getURL() != null) ? m_deck.getURL() : new URL("file:pushed.wmlc");
			GoRequest req = new GoRequest(url);
			m_deck.enterDeck(url);
			BrowserContext.sharedInstance().getInternalBrowser().gotoCard(m_deck, req);
		} catch (Exception e) {
			MessageWriters.ErrorMsg.println("Cannot show pushed deck: " + e.getMessage());
		}
	}

	public boolean replaces(PushContent push_content) {
		return false;
	}

	public byte[] toBXML() {
		return (m_deck == null) ? null : m_deck.getByteCode();
	}

	public String toXML() {
		return (m_deck == null) ? null : m_deck.getSource();
	}
}
