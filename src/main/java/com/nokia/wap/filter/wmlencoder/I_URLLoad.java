package com.nokia.wap.filter.wmlencoder;

/**
 * Loads a document for the native encoder when a deck refers to an external resource.
 */
public interface I_URLLoad {

	/**
	 * @param url the address of the document.
	 * @param referrer the address of the deck that refers to it.
	 * @return the document.
	 * @exception com.nokia.wap.filter.wmlencoder.WMLException when the document cannot be had.
	 */
	public byte[] LoadURL(String url, String referrer) throws WMLException;
}
