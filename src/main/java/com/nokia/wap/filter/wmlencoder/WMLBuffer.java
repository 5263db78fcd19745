package com.nokia.wap.filter.wmlencoder;

/**
 * The result of {@link WMLEncoder#encode}: the binary deck and the HTTP headers that the deck's
 * <code>meta http-equiv</code> elements name. The native encoder fills the fields.
 */
public class WMLBuffer {

	/** The WBXML encoded deck. */
	public byte[] encodedWML;

	/** The header names, in the order of the meta elements. Never null. */
	public String[] httpName = new String[0];

	/** The header values, parallel to httpName. Never null. */
	public String[] httpContent = new String[0];
}
