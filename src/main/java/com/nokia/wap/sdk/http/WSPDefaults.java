/*
 * Holds fixed request defaults: newline-separated Accept, Accept-Language and Accept-Charset
 * header lines as text, plus two constant byte tables kept alongside them.
 */
package com.nokia.wap.sdk.http;

class WSPDefaults
{

	public static final String static_hdr_str = "Accept: application/vnd.wap.wmlc\nAccept: application/vnd.wap.wmlscriptc\nAccept: image/vnd.wap.wbmp\nAccept-Language: en\nAccept-Charset: iso-8859-1\nAccept-Charset: utf-8\nAccept-Charset: iso-10646-ucs-2";
	public static final byte capabilities[] = {
		4, -128, -125, -1, 127, 4, -127, -125, -1, 127, 
		2, -126, -16, 2, -125, -1, 2, -124, -1
	};
	public static final byte static_hdrs[] = {
		-128, 20, -128, 21, -125, 25, -127, 4, -128, 100, 
		-127, 106, -128, 80, -127, 106, -128, 60
	};

}
