/*
 * Registers the vCard handler under the lower-case type name.
 */
package com.nokia.wap.sdk.browser.content;

final class LowerCaseVCARDHandler extends VCARDHandler{
	public String getContentType(){
		return "text/x-vcard";
	}
}
