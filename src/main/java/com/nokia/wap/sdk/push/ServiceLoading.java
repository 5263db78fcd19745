package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.util.MessageWriters;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.ParseException;

/**
 * A Service Loading (content type text/vnd.wap.sl): an href that the device loads at once
 * (execute-low, execute-high) or only into its cache (cache).
 */
public class ServiceLoading extends PushContent {

	private static final String[] ACTIONS = { "execute-low", "execute-high", "cache" };
	private static final int[] ACTION_TOKENS = {
		SLToken.AS_EXECUTE_LOW, SLToken.AS_EXECUTE_HIGH, SLToken.AS_CACHE
	};

	private URL m_href = null;
	private String m_action = "execute-low";

	public ServiceLoading() {
		super();
	}

	public void setHref(URL href) {
		m_href = href;
	}

	/**
	 * @throws ParseException if the value is none of execute-low, execute-high and cache
	 */
	public void setAction(String action) throws ParseException {
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i].equals(action)) {
				m_action = action;
				return;
			}
		}
		throw new ParseException("Bad SL action " + action, 0);
	}

	public String getAction() {
		return m_action;
	}

	public String getContentType() {
		return "text/vnd.wap.sl";
	}

	public String getDate() {
		return null;
	}

	public String getDisplayMsg() {
		return (m_href == null) ? null : m_href.toString();
	}

	public boolean hasExpired() {
		return false;
	}

	/**
	 * Sends the device browser to the href; with action cache, loads it into the cache only.
	 */
	public void invoke() {
		m_isInvoked = true;
		if (m_href == null)
			return;
		if (!"cache".equals(m_action)) {
			BrowserContext.sharedInstance().getBrowser().go(m_href.toString());
			return;
		}
		final URLrequest req = new URLrequest(m_href);
		new Thread(new Runnable() {
			public void run() {
				try {
					URLloader.getInstance().load(req);
				} catch (Exception e) {
					MessageWriters.ErrorMsg.println("Cannot cache " + req.getURL() + ": " + e);
				}
			}
		}, "SL cache " + m_href).start();
	}

	public boolean replaces(PushContent push_content) {
		return false;
	}

	public byte[] toBXML() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x02);                  // WBXML 1.2
		out.write(WMLToken.DOCTYPE_SL_1_0);
		out.write(0x6A);                  // UTF-8
		out.write(0x00);                  // no string table
		out.write(SLToken.TAG_SL | 0x80); // <sl> with attributes, no content
		if (m_href != null)
			// the value tokens .com/ .edu/ .net/ .org/ are the same in SL as in SI
			ServiceIndication.writeHref(out, m_href.toString(), SLToken.AS_HREF, new int[] {
				SLToken.AS_HREF_HTTP_WWW, SLToken.AS_HREF_HTTPS_WWW, SLToken.AS_HREF_HTTP,
				SLToken.AS_HREF_HTTPS
			}, new String[] {
				SLToken.AS_HREF_HTTP_WWW_STRING, SLToken.AS_HREF_HTTPS_WWW_STRING,
				SLToken.AS_HREF_HTTP_STRING, SLToken.AS_HREF_HTTPS_STRING
			});
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i].equals(m_action))
				out.write(ACTION_TOKENS[i]);
		}
		out.write(WMLToken.GT_END);       // end of attributes
		return out.toByteArray();
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>\n");
		sb.append("<!DOCTYPE sl PUBLIC \"-//WAPFORUM//DTD SL 1.0//EN\" \"http://www.wapforum.org/DTD/sl.dtd\">\n");
		sb.append("<sl");
		if (m_href != null)
			sb.append(" href=\"").append(ServiceIndication.escape(m_href.toString())).append('"');
		sb.append(" action=\"").append(m_action).append("\"/>\n");
		return sb.toString();
	}

	public String toString() {
		return super.toString() + "\n[Href:" + m_href + "]";
	}
}
