/*
 * Shared constants naming four character sets as encoding-name strings, display labels and numeric
 * MIBenum codes.
 */
package com.nokia.wap.sdk.util;

public interface CharacterSet
{
	public static final String  ISO_10646_UCS_2_STRING          = "ISO-10646-UCS-2";
	public static final String  ISO_8859_1_STRING               = "ISO-8859-1";
	public static final String  UTF_8_STRING                    = "UTF-8";
	public static final String  US_ASCII_STRING                 = "US-ASCII";
	
	/**
	 * Kept in the same order as CHARACTER_SETS_USER, so index i in one names the same charset as
	 * index i in the other; reordering either breaks that pairing.
	 */
	public static final String[]  CHARACTER_SETS            = {UTF_8_STRING, ISO_8859_1_STRING,
		ISO_10646_UCS_2_STRING, US_ASCII_STRING};
	public static final String[]  CHARACTER_SETS_USER       = {"UTF 8 (" + UTF_8_STRING + ")", "Latin 1 (" + ISO_8859_1_STRING + ")",
		"Unicode (" + ISO_10646_UCS_2_STRING + ")", "US_ASCII (" + US_ASCII_STRING + ")"};
	public static final String  DEFAULT_CHARACTER_SET_STRING    = UTF_8_STRING;
	
	/**
	 * IANA MIBenum numbers for the same four charsets.
	 */
	public static final int UNICODE_MIB_ENUM   = 1000;
	public static final int UTF8_MIB_ENUM      = 106;
	public static final int LATIN1_MIB_ENUM    = 4;
	public static final int US_ASCII_ENUM      = 3;

}
