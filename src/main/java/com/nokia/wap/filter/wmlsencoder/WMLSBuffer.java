package com.nokia.wap.filter.wmlsencoder;

/**
 * The result of {@link WMLSCompiler#compile}, created by the native compiler.
 */
public class WMLSBuffer {

	/** The compiled WMLScript bytecode. */
	public byte[] byteCode;
}
