package com.nokia.wap.sdk.script;

/**
 * There was a mismatch between the function being called and the arguments provided to it.
 *  1) A function without arguments that is defined with arguments 2) A function with arguments
 *     that is defined without arguments
 */
public class WSArgFormatException extends WSException {
}
