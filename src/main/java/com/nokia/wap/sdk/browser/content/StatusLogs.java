package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.util.MessageWriters;

/**
* Interface that contains some string constants that will be output into the logs.
*/
public interface StatusLogs extends MessageWriters{
	/**
	* Log message empty.
	*/
	public static final String STATUS_MSG_EMPTY="";
	/**
	* Log message ready.
	*/
	public static final String STATUS_MSG_READY="Ready";
	/**
	* Log message stopping the current action.
	*/
	public static final String STATUS_MSG_STOPPING="Stopping the current action ...";
	/**
	* Log message compiling WML.
	*/
	public static final String STATUS_MSG_COMPILINGWML="Compiling WML source file: ";
	/**
	* Log message compiling WML Script.
	*/
	public static final String STATUS_MSG_COMPILINGWMLS="Compiling WML Script source file: ";
	/**
	* Log message running WML Script.
	*/
	public static final String STATUS_MSG_RUNNINGWMLS="Running WML Script";
}
