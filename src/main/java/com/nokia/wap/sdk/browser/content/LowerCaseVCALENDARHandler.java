/*
 * Registers the vCalendar handler under the lower-case type name.
 */
package com.nokia.wap.sdk.browser.content;

final class LowerCaseVCALENDARHandler extends VCALENDARHandler{
	public String getContentType(){
		return "text/x-vcalendar";
	}
}
