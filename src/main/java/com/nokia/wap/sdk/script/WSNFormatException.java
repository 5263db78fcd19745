package com.nokia.wap.sdk.script;

/**
 * The <code>WSNFormatException</code> class represents string
 * parsing errors during WMLScript conversion operations.
 * 
 * @see WSException
 */
public class WSNFormatException extends WSException
{
}
