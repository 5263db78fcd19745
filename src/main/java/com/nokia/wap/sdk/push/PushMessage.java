package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.http.HeaderList;
import com.nokia.wap.sdk.http.URLresponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class PushMessage extends URLresponse
{
	PushContent m_contents = null;
	protected boolean m_isAuthenticated, m_isTrusted, m_isLast;
	protected String m_date;

	public PushMessage() {
	m_isTrusted = m_isAuthenticated = false;
	m_isLast = false;
	m_date = null;
	}

	/**
	* Constructor to build a PushMessage from HTTP headers.
	*/
	public PushMessage(String headers) {
	   // this() sets the flags first. A header parse failure is ignored, and setHeaders is then
	   // skipped.
	   this();
	   try {
		  super.setHeaders(new HeaderList(headers));
	   } catch (ParseException e) {};
	}

	public PushMessage(String contentType, String applicationID)
	{
		// Header lines are joined with newlines; Date holds only the day, in the default locale's
		// date format.
		this("Content-Type:"+contentType + "\n" +
			 "X-Wap-Application-Id" + ":" + applicationID + "\n" +
			 "X-Wap-Initiator-URI" + ":" + "http://internal.test" + "\n" +
			 "Date:"+DateFormat.getDateInstance().format(new java.util.Date()));
	}

	/**
	 * Create a message
	 * @param data the message data
	 * @param headers the HTTP headers
	 */
	public PushMessage(byte[] data, HeaderList headers) {
		// Skips this(), but the fields' Java defaults are the same values it would set.
		super(data, headers);
	}


	public String getApplicationID()
	{
		return getHeaderValue("X-Wap-Application-Id");
	}

	/**
	 * @return the pushed content, or null if there is none
	 */
	public PushContent getContent()
	{
	   return m_contents;
	}

	public String getContentText()
	{
		StringBuffer sb_body = new StringBuffer();
		if (m_contents == null)
		{
			sb_body.append("[No contents]");
		}
		else sb_body.append(m_contents.toString());
		return sb_body.toString();
	}

	/**
	* Taken from the MIME type, else the Content-Type header, else the
	* contents' own type, else "<unknown>".
	* @return the MIME content type
	*/
	public String getContentType()
	{
	   String contentType = getMimeType();
	   if ( contentType == null )
		  contentType = getHeaderValue("Content-Type");
	   if ( contentType == null && m_contents !=null)
		  contentType = m_contents.getContentType();
	   if (contentType == null)
		  contentType = "<unknown>";
	   return contentType;
	}

	/**
	 * @return value of the X-Wap-Content-URI header
	 */
	public String getContentURI()
	{
		return getHeaderValue("X-Wap-Content-URI");
	}

	/**
	* Get the messages date, seek it out from the following sources and
	* return the first incident
	*	{1} Stated date value in the contents
	*	{2} Date header
	*	{3} Create a date on the current time
	*/
	public String getDate() {
	// The first result is cached, so a later setContent or header change does not alter it.
	if (m_date != null)
	   return m_date;
	// {1}
	String dateStr = null;
	if ( m_contents != null) {
		dateStr = m_contents.getDate(); }
	// {2}
	if ( dateStr == null ) {
		dateStr = getHeaderValue("Date");
	}
	// The current time is used only when neither the contents nor the Date header give a value.
	if ( dateStr == null ) {
		// {3} Create a date on the current time
		dateStr = new java.util.Date().toString();
	}
	m_date = new String(dateStr);
	return m_date;
   }

   public String getHeaderText() {
	StringBuffer sb_headers = new StringBuffer();
	HeaderList hdr = getHeaders();
	if ( hdr == null )
	  sb_headers.append("[No Headers]\n");
	else sb_headers.append(hdr.toString());
	return sb_headers.toString();
   }

	/**
	* Get the ID of the contents, or a placeholder if there are no
	* contents or they have no ID
	*/
	public String getID() {
	// Never returns null, because placeholders cover missing content and a missing ID.
	if ( m_contents == null ) { return "<no content>"; }
	else if (m_contents.getID() == null) { return "<no ID>"; }
	return m_contents.getID(); }

	/**
	 * May be null if not provided by push initiator
	 * @return the X-Wap-Initiator-URI header
	 */
	public String getInitiator()
	{
		return getHeaderValue("X-Wap-Initiator-URI");
	}

	/**
	 * Null when there are no contents.
	 */
	public  String getMessage() {
		if (m_contents == null) { return null; }
		return m_contents.getDisplayMsg(); }

	/**
	 * @return true if the message is marked as authenticated
	 */
	public boolean isAuthenticated() {
		return m_isAuthenticated;
	}
	/**
	* true if the message is marked as the last one
	*/
	public boolean isLast() {	return m_isLast; }

	/**
	 * @return true if the message is marked as trusted
	 */
	public boolean isTrusted() {
		return m_isTrusted;
	}

	/**
	 * Package-private, as are setIsLast and setTrusted, so only the push package can mark a
	 * message authenticated, trusted or last.
	 */
	void setAuthenticated(boolean b) {
		m_isAuthenticated = b;
	}

	public void setContent(PushContent content) { m_contents = content; }


	void setIsLast(boolean boolVal) {
		m_isLast = boolVal;
	}

	void setTrusted(boolean b) {
		m_isTrusted = b;
	}

	/**
	 * Returns string with headers and contents of the message in
	 * a human-readable form.
	 *
	*/
	public String toString() {
		StringBuffer sb_headers = new StringBuffer();
		sb_headers.append(getHeaderText());
		sb_headers.append("\n\n");
		sb_headers.append(getContentText());
		return sb_headers.toString();
	}
}
