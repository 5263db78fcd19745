/*
 * Holds the fields of one Service Indication, filled in through setters, and renders them in three
 * forms: WBXML bytes through toBXML, XML text through toXML, and a debug string through toString.
 * toBXML writes the header and then the si, indication and optional info elements. Its helpers
 * writeHref and writeString are package-visible, and ServiceLoading reuses them. replaces and
 * getKey decide whether this SI supersedes an older one, by si-id or href and then by created
 * date. invoke prints the text and sends the browser to the href; m_id and m_isInvoked are
 * inherited from PushContent.
 */
package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.util.MessageWriters;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * A Service Indication (content type text/vnd.wap.si): a text, an optional href to load, an
 * si-id by which a later SI replaces or deletes it, creation and expiry dates and info items.
 */
public class ServiceIndication extends PushContent {

	/**
	 * ACTIONS and ACTION_TOKENS are parallel arrays: toBXML emits ACTION_TOKENS[i] for the action
	 * equal to ACTIONS[i], so reordering one without the other emits the wrong action token.
	 */
	private static final String[] ACTIONS = {
		"signal-none", "signal-low", "signal-medium", "signal-high", "delete"
	};
	private static final int[] ACTION_TOKENS = {
		SIToken.AS_SIGNAL_NONE, SIToken.AS_SIGNAL_LOW, SIToken.AS_SIGNAL_MEDIUM,
		SIToken.AS_SIGNAL_HIGH, SIToken.AS_DELETE
	};

	private URL m_href = null;
	/**
	 * setAction stores only values found in ACTIONS, so toBXML always finds a token for the
	 * action.
	 */
	private String m_action = "signal-medium";
	private String m_text = null;
	private Date m_created = null;
	private Date m_expires = null;
	/** class and content (content may be null) of each info item, in order */
	private Vector m_items = new Vector();

	public ServiceIndication() {
		super();
	}

	public void setHref(URL href) {
		m_href = href;
	}

	public URL getHref() {
		return m_href;
	}

	/**
	 * @throws ParseException if the value is none of signal-none, signal-low, signal-medium,
	 * signal-high and delete
	 */
	public void setAction(String action) throws ParseException {
		// Matching is exact and case-sensitive, so null or "Signal-High" throws, with error offset
		// 0.
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i].equals(action)) {
				m_action = action;
				return;
			}
		}
		throw new ParseException("Bad SI action " + action, 0);
	}

	/**
	 * Sets the default action, signal-medium.
	 */
	public void setActionMedium() {
		m_action = "signal-medium";
	}

	public void setDisplayMsg(String text) {
		m_text = text;
	}

	public void setCreated(Date created) {
		m_created = created;
	}

	public void setExpires(Date expires) {
		m_expires = expires;
	}

	public void addItem(String className, String content) {
		// Each item is a two-element array, class at index 0 and content at index 1; both
		// renderers read them by those indexes.
		m_items.add(new String[] { className, content });
	}

	public String getAction() {
		return m_action;
	}

	public String getContentType() {
		return "text/vnd.wap.si";
	}

	public String getDate() {
		return (m_created == null) ? null : DateTime.dateToString(m_created);
	}

	public String getDisplayMsg() {
		return m_text;
	}

	public boolean hasExpired() {
		// Checked against the clock on every call; with no expiry date the SI never expires.
		return m_expires != null && m_expires.before(new Date());
	}

	/**
	 * Shows the text and sends the device browser to the href, if there is one.
	 */
	public void invoke() {
		// The flag is set before the null checks, so an SI with neither text nor href still counts
		// as invoked.
		m_isInvoked = true;
		if (m_text != null)
			MessageWriters.StatusMsg.println(m_text);
		if (m_href != null)
			BrowserContext.sharedInstance().getBrowser().go(m_href.toString());
	}

	/**
	 * An SI replaces (or, with action delete, deletes) an older SI with the same si-id, or the
	 * same href when it has no si-id. Older means an earlier created date, or none.
	 */
	public boolean replaces(PushContent push_content) {
		if (!(push_content instanceof ServiceIndication))
			return false;
		ServiceIndication other = (ServiceIndication) push_content;
		String key = getKey();
		// A null key means there is neither an si-id nor an href, so nothing is replaced.
		if (key == null || !key.equals(other.getKey()))
			return false;
		// The comparison is strict, so equal dates do not replace. With this created at 10:00 and
		// the other at 09:00 the result is true; if the other has no date, true; if this one has
		// none, false.
		return m_created != null && (other.m_created == null || m_created.after(other.m_created));
	}

	private String getKey() {
		if (m_id != null)
			return m_id;
		return (m_href == null) ? null : m_href.toString();
	}

	public byte[] toBXML() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x02);                  // WBXML 1.2
		out.write(WMLToken.DOCTYPE_SI_1_0);
		out.write(0x6A);                  // UTF-8
		out.write(0x00);                  // no string table
		// 0x40 marks that content follows; si always holds at least the indication element.
		out.write(SIToken.TAG_SI | 0x40);
		boolean hasText = m_text != null && m_text.length() > 0;
		// 0x80 marks attributes, and 0x40 is added only for non-empty text, so the extra END after
		// the text appears only then.
		out.write(SIToken.TAG_INDICATION | 0x80 | (hasText ? 0x40 : 0));
		if (m_href != null)
			writeHref(out, m_href.toString(), SIToken.AS_HREF, new int[] {
				SIToken.AS_HREF_HTTP_WWW, SIToken.AS_HREF_HTTPS_WWW, SIToken.AS_HREF_HTTP,
				SIToken.AS_HREF_HTTPS
			}, new String[] {
				SIToken.AS_HREF_HTTP_WWW_STRING, SIToken.AS_HREF_HTTPS_WWW_STRING,
				SIToken.AS_HREF_HTTP_STRING, SIToken.AS_HREF_HTTPS_STRING
			});
		if (m_id != null) {
			out.write(SIToken.AS_SI_ID);
			writeString(out, m_id);
		}
		if (m_created != null) {
			out.write(SIToken.AS_CREATED);
			writeDate(out, m_created);
		}
		if (m_expires != null) {
			out.write(SIToken.AS_SI_EXPIRES);
			writeDate(out, m_expires);
		}
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i].equals(m_action))
				out.write(ACTION_TOKENS[i]);
		}
		out.write(WMLToken.GT_END);       // end of attributes
		if (hasText) {
			writeString(out, m_text);
			out.write(WMLToken.GT_END);   // </indication>
		}
		if (m_items.size() > 0) {
			out.write(SIToken.TAG_INFO | 0x40);
			for (int i = 0; i < m_items.size(); i++) {
				String[] item = (String[]) m_items.get(i);
				boolean hasContent = item[1] != null && item[1].length() > 0;
				out.write(SIToken.TAG_ITEM | 0x80 | (hasContent ? 0x40 : 0));
				out.write(SIToken.AS_CLASS);
				writeString(out, item[0]);
				out.write(WMLToken.GT_END);
				if (hasContent) {
					writeString(out, item[1]);
					out.write(WMLToken.GT_END);
				}
			}
			out.write(WMLToken.GT_END);   // </info>
		}
		out.write(WMLToken.GT_END);       // </si>
		return out.toByteArray();
	}

	/**
	 * Writes an href attribute: the longest start token that matches, then the rest with the
	 * .com/ .edu/ .net/ .org/ value tokens.
	 */
	static void writeHref(ByteArrayOutputStream out, String href, int plainToken,
						  int[] startTokens, String[] starts) {
		int token = plainToken;
		// The loop stops at the first prefix that matches, because token then differs from
		// plainToken, so callers list the www forms before the bare scheme forms. Each prefix is
		// the text after the first '=' of its start string, or the whole string when it has no
		// '='.
		for (int i = 0; i < starts.length && token == plainToken; i++) {
			String prefix = starts[i].substring(starts[i].indexOf('=') + 1);
			if (href.startsWith(prefix)) {
				token = startTokens[i];
				href = href.substring(prefix.length());
			}
		}
		out.write(token);
		String[] values = { ".com/", ".edu/", ".net/", ".org/" };
		int[] valueTokens = { SIToken.AV_DOT_COM, SIToken.AV_DOT_EDU, SIToken.AV_DOT_NET, SIToken.AV_DOT_ORG };
		// Each round finds the earliest of the four suffixes, writes the text before it inline and
		// then its token, and continues after it. "example.com/a.net/b" gives "example", the .com/
		// token, "a", the .net/ token and then "b". A suffix at position 0 writes no empty string.
		while (href.length() > 0) {
			int at = -1, which = 0;
			for (int i = 0; i < values.length; i++) {
				int k = href.indexOf(values[i]);
				if (k >= 0 && (at < 0 || k < at)) {
					at = k;
					which = i;
				}
			}
			if (at != 0)
				writeString(out, (at < 0) ? href : href.substring(0, at));
			if (at < 0)
				break;
			out.write(valueTokens[which]);
			href = href.substring(at + values[which].length());
		}
	}

	/**
	 * Writes an inline UTF-8 string.
	 */
	static void writeString(ByteArrayOutputStream out, String s) {
		// The inline string is STR_I, the UTF-8 bytes and then a zero terminator. UTF-8 is always
		// supported by Java, so the catch does not run.
		out.write(WMLToken.GT_STR_I);
		try {
			byte[] b = s.getBytes("UTF-8");
			out.write(b, 0, b.length);
		} catch (java.io.UnsupportedEncodingException e) {
		}
		out.write(0x00);
	}

	/**
	 * Writes a date as OPAQUE packed digits yyyyMMddHHmmss (UTC), trailing zero bytes left out.
	 */
	private static void writeDate(ByteArrayOutputStream out, Date date) {
		// The date string must hold at least 14 digits, or charAt below throws
		// StringIndexOutOfBoundsException.
		String s = DateTime.dateToString(date);
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i)))
				digits.append(s.charAt(i));
		}
		byte[] bcd = new byte[7];
		int len = 0;
		for (int i = 0; i < 7; i++) {
			// Two decimal digits are packed per byte, high nibble first, and len ends just after
			// the last non-zero byte. A time of 12:00:00 leaves minutes and seconds as 0x00, so
			// len is 5; zero bytes in the middle stay.
			bcd[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
			if (bcd[i] != 0)
				len = i + 1;
		}
		out.write(WMLToken.GT_OPAQUE);
		// The length byte precedes the data as OPAQUE needs; it is at most 7.
		out.write(len);
		out.write(bcd, 0, len);
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>\n");
		sb.append("<!DOCTYPE si PUBLIC \"-//WAPFORUM//DTD SI 1.0//EN\" \"http://www.wapforum.org/DTD/si.dtd\">\n");
		sb.append("<si>\n  <indication");
		if (m_href != null)
			sb.append(" href=\"").append(escape(m_href.toString())).append('"');
		if (m_id != null)
			sb.append(" si-id=\"").append(escape(m_id)).append('"');
		if (m_created != null)
			sb.append(" created=\"").append(DateTime.dateToString(m_created)).append('"');
		if (m_expires != null)
			sb.append(" si-expires=\"").append(DateTime.dateToString(m_expires)).append('"');
		// The action is written unescaped, since it is always one of the fixed ACTIONS strings.
		sb.append(" action=\"").append(m_action).append("\">");
		if (m_text != null)
			sb.append(escape(m_text));
		sb.append("</indication>\n");
		if (m_items.size() > 0) {
			sb.append("  <info>\n");
			for (int i = 0; i < m_items.size(); i++) {
				String[] item = (String[]) m_items.get(i);
				sb.append("    <item class=\"").append(escape(item[0])).append("\">");
				if (item[1] != null)
					sb.append(escape(item[1]));
				sb.append("</item>\n");
			}
			sb.append("  </info>\n");
		}
		sb.append("</si>\n");
		return sb.toString();
	}

	/**
	 * Escapes the four characters that matter in double-quoted attributes and element text;
	 * apostrophes pass through unchanged.
	 */
	static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		// StringBuffer.append prints "null" when there is no href, and the same for null item
		// content below.
		sb.append("\n[Href:").append(m_href).append("]");
		if (m_expires != null)
			sb.append("\n[Expires:").append(DateTime.dateToString(m_expires)).append("]");
		for (int i = 0; i < m_items.size(); i++) {
			String[] item = (String[]) m_items.get(i);
			sb.append("\n[Item ").append(item[0]).append(':').append(item[1]).append("]");
		}
		return sb.toString();
	}
}
