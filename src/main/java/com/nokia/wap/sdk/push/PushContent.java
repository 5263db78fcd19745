package com.nokia.wap.sdk.push;

/**
 * Subclasses supply the message fields; toString depends on the abstract getDate, getAction and
 * getDisplayMsg.
 */
public abstract class PushContent {
	//+ Instance variables
	protected byte[] m_data;
	public static final String DEFAULT_ACTION = "BROWSER_DEFAULT";
	protected String m_id = null;
	protected int m_wbxml_type;
	protected boolean m_isInvoked = false;
	protected boolean m_isZombie = false;
	//-

	public PushContent() {
		// Leaves m_id null, which toString prints as none.
		this("<no message>", null, null);
	}

	public PushContent(String msg, String id, String action_url) 	{
		m_id = id;
	}

	/**
	 * Create a PushContent object from the content in the data
	 * @param data bytes containing the object data.
	 */
	public PushContent(byte[] data) {
		setData(data);
	}

	public abstract String getAction();

	public abstract String getContentType();

	public byte[] getData() {
		return m_data;
	}

	public abstract String getDate();

	public abstract String getDisplayMsg();

	public int getEncType() {
		return m_wbxml_type;
	}

	public String getID() {
		return m_id;
	}

	public abstract boolean hasExpired();

	public abstract void invoke();

	public boolean isInvoked() {
		return m_isInvoked;
	}

	/**
	 * @return true if this content should be removed from
	 * the cache
	 */
	public boolean isZombie() {
		return m_isZombie;
	}

	public abstract boolean replaces(PushContent push_content);

	/**
	 * Stores the array itself, not a copy, and getData hands back that same array, so changes to
	 * it show through.
	 */
	public void setData(byte data[]) {
		m_data = data;
	}

	public void setEncType(int type) {
		m_wbxml_type = type;
	}

	public void setID(String id) {
		m_id = id;
	}

	public void setInvoked(boolean isInvoked) {
		m_isInvoked = isInvoked;
	}

	/**
	* Allows a content item to be marked "dead" and removed from the cache
	*/
	public void setZombie(boolean isZombie) {
		m_isZombie = isZombie;
	}

	public abstract byte[] toBXML();

   /**
	* Build a string representation of this object
	* @see java.lang.Object#toString()
	* @return string description of object.
	*/
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Invoked and zombie markers appear only when their flags are set.
		sb.append("[Pushed Content:]");
		if (m_isInvoked)
			sb.append("[Invoked]");
		if (m_isZombie)
			sb.append("[Zombie]");

		sb.append("[ID:");
		if (m_id == null ) {
			sb.append("none");
		} else { sb.append(m_id); }

		sb.append("]\n").append("[Date:");
		sb.append(getDate());

		sb.append("]\n").append("[Action:");
		sb.append(getAction());

		sb.append("]\n").append("[Message:");
		if (getDisplayMsg() == null ) {
			sb.append("none");
		} else { sb.append(getDisplayMsg()); }
		sb.append("] ");
		return sb.toString();
	}

	public abstract String toXML();
}
