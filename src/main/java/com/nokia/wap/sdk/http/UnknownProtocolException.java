/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.nokia.wap.sdk.http;

public class UnknownProtocolException extends Exception
{
	public UnknownProtocolException(String msg)
	{
		super(msg);
	}
}
