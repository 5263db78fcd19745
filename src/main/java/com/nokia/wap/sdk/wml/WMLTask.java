/*
 * Contract for element actions: performTask runs the action, and isNoop reports whether running it
 * would do nothing.
 */
package com.nokia.wap.sdk.wml;

public interface WMLTask
{
	public boolean isNoop();
	public void    performTask();
}
