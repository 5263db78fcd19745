package com.nokia.wap.filter.wmlencoder;

/** 
 *  <p>The native WML document encoder. The encoder compiles XML
 *  character data into binary encoded format.
 *
 *  <p>An instance of the WMLEncoder can be constructed by providing
 *  WML tag-set names and binary data for the tag-sets. An optional URL
 *  loading object implementing the {@link com.nokia.wap.filter.wmlencoder.I_URLLoad}
 *  interface can be passed, too.
 */
public class WMLEncoder {

	/**
	 * Shared by all encoder instances, because the native encoder is started once per process and
	 * shut down when this count returns to zero.
	 */
	private static int instances = 0;
	
	static {
		// Runs once when the class is initialized, so every native method below can rely on the
		// library being loaded.
		System.loadLibrary("wmlencoderJNI");
	}

	/** Construct a new WMLEncoder object. The encoder initialization may take
	 * some time. A good practice is to create only one encoder instance for all use.
	 * @param tags the names of the WML tag-sets, at least one tag-set.
	 * @param cftd the tag-set data in a simplified WBXML DTD format.
	 * @param sftd the serialized TFD data.
	 * @exception com.nokia.wap.filter.wmlencoder.WMLException when encoder creation fails.
	 */
	public WMLEncoder(String[] tags, byte[][] cftd, byte[][] sftd) throws WMLException {
	
		this(tags, cftd, sftd, null);
	}
	
	/** Construct a new WMLEncoder object. The encoder initialization may take
	 * some time. A good practice is to create only one encoder instance for all use.
	 * @param tags the names of the WML tag-sets, at least one tag-set.
	 * @param cftd the tag-set data in a simplified WBXML DTD format.
	 * @param sftd the serialized TFD data.
	 * @param loader the URL loading object or <code>null</code> if no
	 * such object is needed. The object must implement the {@link com.nokia.wap.filter.wmlencoder.I_URLLoad} interface.
	 * @exception com.nokia.wap.filter.wmlencoder.WMLException when encoder creation fails.
	 */
	public WMLEncoder(String[] tags, byte[][] cftd, byte[][] sftd, I_URLLoad loader) 
		throws WMLException {
		
		// Checked before native startup, so a mismatched error table stops the process before any
		// native state exists.
		WMLException.checkConsistency(); // Performs class self check.
		
		synchronized( WMLEncoder.class ) {
		// The native encoder is started only once, for the first instance.
		if( instances == 0 ) {
			// Only the first instance's tags, cftd, sftd and loader reach the native encoder.
			// Later instances' arguments are ignored while the count is above zero.
			int rv = cStartup(tags, cftd, sftd, loader);
			// The count is not raised on failure, so the next constructor call attempts startup
			// again.
			if(rv != 0)	throw new WMLException(rv);
		}
		
		// Raised only after a successful startup, so destroy() is balanced against constructed
		// instances only.
		++instances;
		}
	}
	
	/**
		Releases one encoder instance. The native encoder is shut down
		when the last instance is destroyed.
		Calling any other method after calling <code>destroy()</code>
		will generate errors.
	*/
	public void destroy() {
	
		// Shutdown happens only when the count drops to exactly zero, so each instance must call
		// destroy() once.
		synchronized( WMLEncoder.class ) {
		--instances;
		if( instances == 0 ) {
			cShutdown();
		}
		}
	}

	/** Encodes XML character data as binary encoded WML/WBXML.
	 * When URL resolving or parameter entity resolving is needed,
	 * a proper object implementing the {@link com.nokia.wap.filter.wmlencoder.I_URLLoad} interface
	 * must have been passed to the encoder in the constructor call.
	 * 
	 * @param xmlData character-encoded XML.
	 * @param xmlEnc name of the xmlData encoding.
	 * @param defaultTagSet the tag-set name used when the document names no DTD.
	 * @param textEnc the encoding of the URLs and text strings or null.
	 * @param requestURL the URL.
	 * @exception com.nokia.wap.filter.wmlencoder.WMLException when encoding fails.
	 */
	public WMLBuffer encode(
		byte[] xmlData, String xmlEnc, String defaultTagSet, String textEnc,
		String requestURL
	) throws WMLException {
	
		// A fresh buffer is made per call and filled by the native side, so results of earlier
		// calls are not overwritten.
		WMLBuffer wmlbuf = new WMLBuffer();
		
		// A nonzero result is one of the WMLException codes, and zero means success.
		int rv = cEncode(xmlData, wmlbuf, xmlEnc, defaultTagSet, textEnc, requestURL);
		if( rv != 0 ) throw new WMLException(rv);
	
		return wmlbuf;
	}
	
	/** Adds an alias name for a character encoding.
	 * @param text the alias name.
	 * @param log the encoding the alias refers to.
	 * @exception com.nokia.wap.filter.wmlencoder.WMLException when adding the name fails.
	 */
	public void addAliasName(String text, String log) throws WMLException {
		
		int rv = cAddAliasName(text, log);
		if (rv != 0) throw new WMLException(rv);
	}
	
	/** Checks the character data encoding. Encoder must have been started.
	 * @param name String containing the name of the character encoding to check.
	 */
	public boolean isCharEnc(String name) {
	
		// Returns the native answer directly, with no error code to check.
		return cIsCharEnc(name);
	}
	
	private native int cStartup(String[] tags, byte[][] cftd, byte[][] sftd, I_URLLoad loader);
	private native void cShutdown();
	private native int cAddAliasName(String name, String log);
	private native int cEncode(byte[] xmlData, WMLBuffer wmlbuf,
		String xmlEnc, String defaultTagSet, String textEnc, String requestURL);
	private native boolean cIsCharEnc(String name);
}
