package com.nokia.wap.sdk.browser;

import com.nokia.wap.filter.wmlsencoder.WMLSCompiler;
import com.nokia.wap.filter.wmlsencoder.WMLSException;
import com.nokia.wap.sdk.http.URLutil;
import com.nokia.wap.sdk.util.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.Properties;

/**
 * This class is responsible for compiling WMLScript files to the binary form.
 */
public class NativeWMLScriptEncoder implements EncoderInterface {
  /**
   * This stays null until init builds the compiler, and convertToBinary needs it.
   */
  private WMLSCompiler m_parser = null;
  private static final String DEFAULT_INPUT_ENCODING = "iso-8859-1";
  static Class nativeWMLScriptEncoderClass;

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

 /*
  * Compile the WMLScript data to bytecode
  */
  public byte[] convertToBinary(URL url, String charEnc, byte data[]) throws Exception {
    try {
      // url is ignored; data is read in charEnc and compiled as UTF-8. Compiler errors become an
      // EncodingException that keeps the source line and column.
      return m_parser.compile(readStream(new ByteArrayInputStream(data), charEnc)).byteCode;
    } catch(WMLSException wmlsexception) {
      EncodingException encodingexception = new EncodingException(wmlsexception.getDescription());
      encodingexception.setLine(wmlsexception.getLine());
      encodingexception.setColumn(wmlsexception.getColumn());
      throw encodingexception;
    }
  }

  /**
   * The resource is resolved relative to this class by Resources, with the class reference cached
   * after first use.
   */
  static URL getResource(String res) {
    Class nativeClass = (nativeWMLScriptEncoderClass != null ? nativeWMLScriptEncoderClass :
		(nativeWMLScriptEncoderClass = classForName("com.nokia.wap.sdk.browser.NativeWMLScriptEncoder")));
        return Resources.getResource(nativeClass, null, res);
  }

  /**
   * initialize the instance, build the compiler and set up the libraries.
   */
  public void init()
    throws Exception
  {
    // A WMLSException is rethrown unchanged, and other exceptions from setup propagate the same
    // way.
    try {
      // set up the compiler
      m_parser = new WMLSCompiler();
      setupLibraries();
    } catch (WMLSException e) {
      throw e;
    }
  }

  /**
   * This method will load a library definition file and create the appropriate
   * properties collection, which is then returned.
   */
  private static Properties loadProperties(String filename)
    throws Exception
  {
    Properties props = new Properties();
    URL file = getResource(filename);
    InputStream is = file.openStream();
    try {
      props.load(is);
    } finally {
      is.close();
    }
    return props;
  }

  ////////////////////////////////////////////////////////////////////////////////////
  /////////// MAIN (FOR TESTING)
  ////////////////////////////////////////////////////////////////////////////////////
  /**
   * Program main to convert commandline given file.
   */

  public static void main(String args[]) {
    FileInputStream fis = null;
    String charset = null;
    byte[] b = null;

    try {
      if (args.length == 0) {
        System.out.println("Usage: <program> <filename> <input charset>");
        return;
      } else if (args.length == 1) {
        charset = "UTF8";
      } else if (args.length > 1) {
        charset = args[1];
      }

      fis = new FileInputStream(args[0]);
      b = URLutil.convertStream(fis);
      NativeWMLScriptEncoder tester = new NativeWMLScriptEncoder();
      tester.init();
      byte[] output = tester.convertToBinary(new URL("http://Localfile"), charset, b);
      System.out.println(args[0]+" converted successfully");
      // The output is written to the input name with "c" appended.
      FileOutputStream fw = new FileOutputStream(args[0]+"c");
      fw.write(output);
      fw.flush();
      fis.close();
      fw.close();
    } catch (Exception e) {
      System.out.println("Compilation failed: " + e.toString());
      return;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////
  /////////// HELPERS
  ////////////////////////////////////////////////////////////////////////////////////

  private byte[] readStream(InputStream is, String encoding) throws IOException {
    InputStreamReader reader = null;
    // first just read the thing
    if (encoding == null) {
      encoding = DEFAULT_INPUT_ENCODING;
    }
    try {
      reader = new InputStreamReader(is, encoding);
    } catch (UnsupportedEncodingException e) {
      try {
        reader = new InputStreamReader(is, DEFAULT_INPUT_ENCODING);
      } catch (UnsupportedEncodingException ex) {
        throw new IOException("Unsupported default encoding"+DEFAULT_INPUT_ENCODING);
      }
    }
    // now convert that to UTF-8
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Writer writer = new OutputStreamWriter(baos, "UTF8");
    char [] chars = new char[1024];
    int charsread = 0;
    while ((charsread = reader.read(chars)) > 0) {
      writer.write(chars, 0, charsread);
    }
    writer.flush();
    byte[] retval = baos.toByteArray();
    writer.close();
    baos.close();
    reader.close();
    return retval;
  }

  /**
   * This method sets up all the libraries
   */
  private void setupLibraries()
    throws Exception
  {
    // load the properties
    Properties system = loadProperties("libs.system");
    // The system library definitions are added before the WTAI ones. If either file is missing,
    // init fails.
    m_parser.addLibraries(system);
    Properties wtai = loadProperties("libs.wtai");
    m_parser.addLibraries(wtai);
  }
}
