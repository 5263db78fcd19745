/*
 * Registers the vCalendar handler under the short "vcal" type name.
 */
package com.nokia.wap.sdk.browser.content;

final class VCALHandler extends VCALENDARHandler{
	public String getContentType(){
		return "text/x-vcal";
	}
}
