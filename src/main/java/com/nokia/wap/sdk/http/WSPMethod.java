/*
 * Maps method names to one-byte method codes, comparing names case-insensitively.
 */
package com.nokia.wap.sdk.http;

class WSPMethod
{
	public static final int GET = 64;
	public static final int OPTIONS = 65;
	public static final int HEAD = 66;
	public static final int DELETE = 67;
	public static final int TRACE = 68;
	public static final int POST = 96;
	public static final int PUT = 97;

	/**
	 * Any unlisted name returns 0, so "patch" gives 0 while "post" gives 96. A null name throws
	 * NullPointerException from equalsIgnoreCase.
	 */
	public static byte encode(String method)
	{
		if (method.equalsIgnoreCase("GET"))
			return 64;
		if (method.equalsIgnoreCase("OPTIONS"))
			return 65;
		if (method.equalsIgnoreCase("HEAD"))
			return 66;
		if (method.equalsIgnoreCase("DELETE"))
			return 67;
		if (method.equalsIgnoreCase("TRACE"))
			return 68;
		if (method.equalsIgnoreCase("POST"))
			return 96;
		if (method.equalsIgnoreCase("PUT"))
			return 97;
		else
			return 0;
	}
}
