package com.nokia.wap.filter.wmlsencoder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/** 
 * Instance of this class compiles WMLScript source code to binary encoded
 * format. The {@link com.nokia.wap.filter.wmlsencoder.WMLSCompiler#compile} method encodes the
 * plain-text program code into binary format.
 * The required initialization may take some time. A good practice is to
 * create only one compiler instance.
 */
public class WMLSCompiler {

	/**
	 * Shared by all compiler instances, since the native compiler is started only for the first
	 * one and shut down when the count returns to zero.
	 */
	private static int instances = 0;
	
	static {
		System.loadLibrary("wmlsencoderJNI");
	}
	
	/** 
	 * Creates a new WMLSCompiler object. WMLScript compiler initialization may take
	 * some time. A good practice is to create only one compiler instance for all use.
	 * @exception com.nokia.wap.filter.wmlsencoder.WMLSException when compiler creation fails.
	 */
	public WMLSCompiler() throws WMLSException {
		
		synchronized (WMLSCompiler.class) {
		if (instances == 0) {
			// Every startup failure is reported as out-of-memory. The count stays unchanged, so a
			// later constructor retries.
			if (!cStartup()) throw new WMLSException(WMLSException.ERROR_OUT_OF_MEMORY);
		}
		instances++;
		}
	}

	/** 
	 * Adds external WMLScript libraries.
	 * @param filenames one or more filenames, each defining a WMLScript library.
	 * @exception com.nokia.wap.filter.wmlsencoder.WMLSException when the adding fails.
	 */
	public void addLibraries(String filenames) throws WMLSException {
	
		// Names are split on whitespace, so a file name containing a space cannot be given. Each
		// file is registered before the next is read, so a failure leaves earlier files added.
		StringTokenizer st = new StringTokenizer(filenames);
		while (st.hasMoreTokens()) {
			String filename = st.nextToken();
			Properties library = new Properties();

			try {
				FileInputStream fis = new FileInputStream(filename);
				try {
				InputStreamReader isr = new InputStreamReader(fis, "iso-8859-1");
				BufferedReader br = new BufferedReader(isr);
			
				// Properties.load on a byte stream decodes ISO 8859-1. A space inside a key such
				// as "Library names" must be escaped in the file, otherwise the key ends at the
				// space.
				library.load(fis);
				isr.close();
				br.close();
				} finally {
					fis.close();
				}
				
			} catch (UnsupportedEncodingException eu) {
				// Caught before IOException because it is a subclass of IOException, and Java
				// rejects the reverse order.
				throw new WMLSException("Encountered UnsupportedEncodingException: " + eu.toString());
			} catch (IOException ei) {
				throw new WMLSException("Encountered IOException: " + ei.toString());
			}
			
			addLibraries(library);
		}
	}	

	/** 
	 * Gets the Properties object decribing the library to be added and transforms
	 * the data to native integer form and passes the data to {@link com.nokia.wap.filter.wmlsencoder.WMLSCompiler#addLibrary} method.
	 * 
	 */
	public void addLibraries(Properties library) throws WMLSException {
		
		// Expected layout: "Library names" lists library names separated by whitespace. Each
		// "<lib>.Library id" holds an integer, and each "<lib>.<func>" holds "<argument count>
		// <index>".
		String libraryNames = library.getProperty("Library names");
		if (libraryNames == null)
			throw new WMLSException("No \"Library names\" defined");
			
		Hashtable libraries = new Hashtable(); 
		
		StringTokenizer st = new StringTokenizer(libraryNames);
		while (st.hasMoreTokens())
			libraries.put(st.nextToken(),  new Properties());
			
		for (Enumeration e = library.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			
			int dot = key.indexOf('.');
			// Splits at the first dot, so "math.a.b" means library "math", function "a.b". Keys
			// without a dot, or starting with one, are rejected unless the key is "Library names".
			if (dot > 0) {
				Properties p = (Properties) libraries.get(key.substring(0, dot));
				if (p == null)
					throw new WMLSException("Unknown library entry " + key);
					
				String value = library.getProperty(key);
				p.setProperty(key.substring(dot+1), value);
			} else if (!key.equals("Library names"))
				throw new WMLSException("Bad library entry " + key);
		}
		
		for (Enumeration e = libraries.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			Properties p = (Properties) libraries.get(name);
			
			String idDef = p.getProperty("Library id");
			if (idDef == null)
				throw new WMLSException("Property \"" + name + "." + "Library id\" " + 
					"property is missing from the library " + "definition");
			int id = -1;
			try {
				id = Integer.parseInt(idDef);
			} catch (NumberFormatException nf) {
				throw new WMLSException("Badly formed library id definition \"" +
					idDef + "\"");
			}
			
			// One entry per library is "Library id", which was just checked to exist, so these
			// arrays hold exactly the function entries. A library with only an id gives empty
			// arrays.
			String[] funcs = new String[p.size() - 1];
			int[] args = new int[p.size() - 1];
			int[] indexes = new int[p.size() - 1];
			int index = 0;
			// Enumeration order is unspecified, but all three arrays are filled at the same index,
			// so funcs, args and indexes stay aligned.
			for (Enumeration f = p.keys(); f.hasMoreElements();) {
				String funcName = (String) f.nextElement();
				String funcDef = p.getProperty(funcName);
				
				if (funcName.equals("Library id"))
					continue;
				
				funcs[index] = funcName;
				
				StringTokenizer tok = new StringTokenizer(funcDef);
				String argStr = null, indexStr = null;
				// Needs at least two whitespace-separated tokens, and any further tokens are
				// ignored. For example, "2 5" means 2 arguments at index 5.
				if (!tok.hasMoreTokens() || (argStr = tok.nextToken()) == null || 
					!tok.hasMoreTokens() || (indexStr = tok.nextToken()) == null)
					throw new WMLSException("Badly formed function definition \"" +
						funcDef + "\"");
				
				try {
					args[index] = Integer.parseInt(argStr);
					indexes[index] = Integer.parseInt(indexStr);
				} catch (NumberFormatException nf) {
					throw new WMLSException("Badly formed function definition \"" +
						funcDef + "\"");
				}
					
				index++;		
			}
			
			// Libraries are registered one at a time in unspecified order, so a failure here
			// leaves the ones already added in place.
			addLibrary(name, id, funcs, args, indexes);
		}
	}
	
	/**
	 * Adds external WMLScript functions.
	 * 
	 * @param name the name of the library.
	 * @param id a unique id which device uses to call the library.
	 * @param funcs the function names.
	 * @param args the number of arguments in each function. 
	 *        The ordering is the same as in the funcs[] argument.
	 * @param indexes the indexes in each function. The ordering 
	 *        is the same as in the funcs[] argument.
	 * @exception com.nokia.wap.filter.wmlsencoder.WMLSException when adding fails.
	 */
	public void addLibrary(String name, int id, String[] funcs, int[] args, int[] indexes) throws WMLSException {
		
		// A false result is always reported as out-of-memory. The native call may also throw its
		// own WMLSException.
		if (!cAddLibrary(name, id, funcs, args, indexes)) throw new WMLSException(WMLSException.ERROR_OUT_OF_MEMORY);
	}
	
	
	/** 
	 * Destroys the WMLSCompiler object. Can be used to release the
	 * occupied resources. The native compiler is shut down when the
	 * last instance is destroyed.
	 */
	public void destroy() {
		
		synchronized (WMLSCompiler.class) {
		--instances;
		if (instances == 0) {
			cShutdown();
		}
		}
	}

	/** 
	 * Compiles WMLScript source to binary encoded format.
	 *
	 * @param source byte array containing the source code
	 * @return WMLSBuffer the compilation result
	 *
	 */
	public WMLSBuffer compile(byte[] source) throws WMLSException {
		
		// Sources of 65535 bytes pass, and 65536 bytes are rejected before the native call. A null
		// source fails here with NullPointerException.
		if (source.length > 65535) throw new WMLSException("Unable to encode. Deck Too Large.");
			
		WMLSBuffer buffer = cEncode(source);
		// A null result from the native compiler is reported as out-of-memory.
		if (buffer == null) throw new WMLSException(WMLSException.ERROR_OUT_OF_MEMORY);
		return buffer;
	}	
	
	private native boolean cStartup();
	private native void cShutdown();
	private native boolean cAddLibrary(String name, int libId, String[] funcNames, int[] funcArgs, int[] funcIndex) 
		throws WMLSException;
	private native WMLSBuffer cEncode(byte[] in) throws WMLSException;
}
