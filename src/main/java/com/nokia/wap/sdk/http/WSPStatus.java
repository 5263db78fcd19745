/*
 * Converts one-byte status codes to three-digit HTTP status numbers. Both converters return -1 for
 * a byte they cannot map.
 */
package com.nokia.wap.sdk.http;

class WSPStatus
{

	static final byte WSP_CONTINUE = 16;
	static final byte WSP_OK = 32;
	static final byte WSP_CREATED = 33;
	static final byte WSP_ACCEPTED = 34;
	static final byte WSP_MULT_CHOICE = 48;
	static final byte WSP_MOVED_PERM = 49;
	static final byte WSP_MOVED_TEMP = 50;
	static final byte WSP_SEE_OTHER = 51;
	static final byte WSP_NOT_MOD = 52;
	static final byte WSP_USE_PROXY = 53;
	static final byte WSP_BAD_REQ = 64;
	static final byte WSP_UNAUTH = 65;
	static final byte WSP_FORBIDDEN = 67;
	static final byte WSP_NOT_FOUND = 68;
	static final byte WSP_NOT_ALLOWED = 69;
	static final byte WSP_REQ_TIMEOUT = 72;
	static final byte WSP_GONE = 74;
	static final byte WSP_ENT_TOO_BIG = 77;
	static final byte WSP_URL_TOO_BIG = 78;
	static final byte WSP_UNSUPT_MEDIA = 79;
	static final byte WSP_INT_SRV_ERR = 96;
	static final byte WSP_NOT_IMPLEM = 97;
	static final byte WSP_BAD_GW = 98;
	static final byte WSP_SVC_UNAVAIL = 99;
	static final byte WSP_GW_TIMEOUT = 100;
	static final byte WSP_HTTP_VERS = 101;
	static final int decoder_ring[][] = {
		new int[0], {
			100, 101
		}, {

			200, 201, 202, 203, 204, 205, 206
		}, {

			300, 301, 302, 303, 304, 305
		}, {

			400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 
			410, 411, 412, 413, 414, 415, 416, 417
		}, {

			500, 501, 502, 503, 504, 505
		}
	};

	/**
	 * The high nibble picks a row of decoder_ring and the low nibble indexes into it. For example,
	 * 0x44 (68) has class 4 and code 4, which gives 404, and 0x61 (97) has class 6, remapped to
	 * row 5, which gives 501.
	 */
	public static int decode(byte status)
	{
		byte status_class = (byte)(status >> 4);
		byte status_code = (byte)(status & 0xf);
		// Class 5 continues the 4xx row, so 0x50 (80) gives 416.
		if (status_class == 5)
		{
			status_class = 4;
			status_code += 16;
		}
		else if (status_class == 6)
			status_class = 5;
		// Class 0 has an empty row, and class 7 has no row at all.
		if (status_class == 0 || status_class > 6)
			return -1;
		int sc[] = decoder_ring[status_class];
		// The index must fall inside the row. For example, 0x27 (39) has class 2 and code 7, but
		// row 2 holds only 7 entries, so the result is -1. With the class-5 shift, 0x51 gives 417,
		// but 0x52 reaches index 18 and returns -1.
		if (status_code > sc.length - 1)
			return -1;
		int result = sc[status_code];
		if (result == 0)
			return -1;
		else
			return result;
	}

	/**
	 * Only the named constants map here, so this covers fewer codes than decode. For example,
	 * decode(66) returns 402, while decode2(66) returns -1.
	 */
	public static int decode2(byte status)
	{
		switch (status)
		{
		case WSP_CONTINUE: 
			return 100;

		case WSP_OK: 
			return 200;

		case WSP_CREATED: 
			return 201;

		case WSP_ACCEPTED: 
			return 202;

		case WSP_MULT_CHOICE: 
			return 300;

		case WSP_MOVED_PERM: 
			return 301;

		case WSP_MOVED_TEMP: 
			return 302;

		case WSP_SEE_OTHER: 
			return 303;

		case WSP_NOT_MOD: 
			return 304;

		case WSP_USE_PROXY: 
			return 305;

		case WSP_BAD_REQ: 
			return 400;

		case WSP_UNAUTH: 
			return 401;

		case WSP_FORBIDDEN: 
			return 403;

		case WSP_NOT_FOUND: 
			return 404;

		case WSP_NOT_ALLOWED: 
			return 405;

		case WSP_REQ_TIMEOUT: 
			return 408;

		case WSP_GONE: 
			return 410;

		case WSP_ENT_TOO_BIG: 
			return 413;

		case WSP_URL_TOO_BIG: 
			return 414;

		case WSP_UNSUPT_MEDIA: 
			return 415;

		case WSP_INT_SRV_ERR: 
			return 500;

		case WSP_NOT_IMPLEM: 
			return 501;

		case WSP_BAD_GW: 
			return 502;

		case WSP_SVC_UNAVAIL: 
			return 503;

		case WSP_GW_TIMEOUT: 
			return 504;

		case WSP_HTTP_VERS: 
			return 505;
		}
		return -1;
	}
}
