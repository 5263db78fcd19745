package com.nokia.wap.sdk.browser;

import com.nokia.wap.filter.wmlencoder.I_URLLoad;
import com.nokia.wap.filter.wmlencoder.WMLBuffer;
import com.nokia.wap.filter.wmlencoder.WMLEncoder;
import com.nokia.wap.filter.wmlencoder.WMLException;
import com.nokia.wap.sdk.http.Header;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.http.URLutil;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

/**
 * This class is responsible for compiling WML cards & decks to WML binaries. It is designed to fit into the
 * encoder factory.
 *<pre>
 *        - Default DTD id is defined in NativeWMLEncoder.properties.
 *              (available via static method getString() of this class)
 *        - using propertyfiles for DTD table, here is a example, what to add there
 *          in order to introduce DTD to prog.
 *        - the DTD file and codepage table file are located
 *          in the same directory than the Encoder class file
 *          (in this example in com/nokia/wap/sdk/browser/)
 *        - Note, strings are used for identifing DTD (eg. "1.2", "UTF-8",...)
 *        - DTDs are numbered consecutively from 1; reading stops at the first missing one
 *
 *    []---------------------------------------------
 *    DTD_1_ID=1.1
 *    DTD_1_DESCRIPTION_FILE=./dtdfile11.bin
 *    DTD_1_CODEPAGE_FILE=./codepage11.bin
 *    DTD_2_ID=1.2
 *    DTD_2_DESCRIPTION_FILE=./dtdfile22.bin
 *    DTD_2_CODEPAGE_FILE=./codepage22.bin
 *    []--------------------------------------------
 *
 *</pre>
 */
public class NativeWMLEncoder
  implements EncoderInterface, I_URLLoad, MessageWriters
{
    /**
     * This stays null until init has run, and convertToBinary dereferences it, so init must
     * succeed first.
     */
    private WMLEncoder    m_encoder;
    /**
     * Only main sets this. It sends debug output to the console instead of DebugMsg.
     */
    private static boolean stdout = false;

    private String dtdDefault;

    private static final String defaultDTDIdParam = "DTD_DEFAULT_ID";

    /**
     * This is resolved once by classForName and then reused. Properties and DTD files are looked
     * up relative to this class.
     */
    static Class nativeWMLEncoderClass;

    /** Implementation of the I_URLLoad-interface
     * Enables the WMLEncoder to make callbacks to this class in order to
     * load a URL document, which is required when processing 'include'-elements
     */
    public byte[] LoadURL(String urlString, String referrerURL)
      throws WMLException
    {
      debug("Trying to load URL " + urlString + " from network doc: " + referrerURL );

      URL url = null;
      // A malformed address is reported as WMLException code 18 instead of the
      // MalformedURLException.
      try {
        url = new URL(urlString);
      } catch ( MalformedURLException e ) {
        throw new WMLException(18);
      }

      // set network request
      URLrequest request = new URLrequest(url);
      Header h = new Header("Accept", "*/*");
      request.replaceHeader(h);

      URLloader loader = URLloader.getInstance();

      try {
        URLresponse lresponse = loader.load(request);
        if ( !lresponse.isHttpStatusOk() ) {
          throw new WMLException(22);
        }
        return lresponse.getData();
      } catch ( WMLException e ) {
        throw e;
      } catch ( Exception e ) {
        throw new WMLException(20);
      }
    }

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

    /**
    *  Compile the WML data to its binary form
    */
  public synchronized byte[] convertToBinary(URL url, String charEnc, byte [] data)
    throws Exception
  {
    // if charenc is "iso-10646-ucs-2" use "UCS2" instead
    CharacterEncoding ce = CharacterEncoding.findEncoding (charEnc);
    // The rename happens before the support check, so the encoder is asked about "UCS2", not the
    // label the caller passed.
    if ((ce != null) && (ce.getMIBenum() == 1000) /* ISO-10646-ucs-2 */)
      charEnc = "UCS2";
    // if the charenc is not supported by library,, give error and don't call native wmlencoder
    if ((ce == null) || (!m_encoder.isCharEnc(charEnc))) {
      // An encoding CharacterEncoding does not know is rejected here, before the encoder sees any
      // data.
      throw new Exception("Character set "+charEnc+" is not supported");
    }

    // url must be non-null because its string form is handed to the encoder. dtdDefault is set by
    // init.
    try {
      // do compilation
      WMLBuffer wml = m_encoder.encode( data,
                                        charEnc,
                                        dtdDefault,
                                        charEnc,
                                        url.toString()
                                      );
      // report detected HTTP meta elements
      for ( int i = 0; i < wml.httpName.length; i++ ) {
        // httpName and httpContent are read with one index as parallel arrays. The headers are
        // only logged; the caller gets just the encoded bytes.
        debug( "This deck contains an HTTP header"
             + " with name = \"" + wml.httpName[i] + "\""
             + " and value = \"" + wml.httpContent[i] + "\"" );
      }
      return wml.encodedWML;
    } catch (WMLException e) {
      // The WMLException is rewrapped as a plain Exception carrying its message plus a newline.
      throw new Exception(e.getMessage()+"\n");
    }
  }

  private static void debug(String msg) {
    if ( stdout ) {
      System.out.println(msg);
    } else {
      DebugMsg.println(msg);
    }
  }

  /** Returns String describing the plugin. */
  public String getInfo() {
    return "NativeWMLEncoder, NWSS, (C) Nokia 1999, all rights reserved";
  }

    /** Get a string from the properties file
     * @param s the property name
     */
    static String getString(String s)
    {
        return Resources.getString( nativeWMLEncoderClass != null ?
                            nativeWMLEncoderClass :
                            ( nativeWMLEncoderClass = classForName("com.nokia.wap.sdk.browser.NativeWMLEncoder")),
                                null, s);
    }

  /**
   * initialize the instance
   */
  public void init() throws Exception {
    // set up the compiler
    initEncoder();

    // get & set default dtd
    dtdDefault = getString(defaultDTDIdParam);
    if ( dtdDefault == null ) {
      throw new Exception("Default DTD is not defined ("+defaultDTDIdParam+")");
    }
  }

  // read the DTD properties and initialize the encoder
  private void initEncoder()
    throws Exception
  {
    // load DTD-file definitions, check out from properties
    String prop      = null;
    String dtd1      = null;
    String cpt1      = null;
    LinkedList ids   = new LinkedList();
    LinkedList dtds  = new LinkedList();
    LinkedList cpts  = new LinkedList();
    // DTDs are read from 1 upward until any of the three keys is missing. For example, with DTD_1
    // and DTD_2 complete and DTD_3 lacking a codepage file, two DTDs load and DTD_4 is never read.
    int i            = 1;

    while ( true ) {
      // get data of each dtd, until there isn't any more
      String dtdbase  = "DTD_"+i;

      prop  = getString( dtdbase+"_ID");
      dtd1  = getString( dtdbase+"_DESCRIPTION_FILE");
      cpt1  = getString( dtdbase+"_CODEPAGE_FILE");

      if ((prop == null) || (dtd1==null) || (cpt1==null)) {
        break;  // done, collected all
      }
      ids.add( prop );
      dtds.add( loadFile ( dtd1 ));
      cpts.add( loadFile ( cpt1 ));
      i++;
    }

    // Init fails unless at least one complete DTD entry exists.
    if ( ids.size() == 0 ) {
      throw new Exception("No DTDs defined");
    }

    // get the supported dtds at this scope
    String      [] supportedDTDs  = new String       [ids.size()];
    byte        [][] dtdBuffers   = new byte         [ids.size()][];
    byte        [][] tabBuffers   = new byte         [ids.size()][];

    debug("Initializing Native WML Encoder");

    // The three arrays stay parallel: index z refers to the same DTD's id, description and
    // codepage table.
    for (int z =0; z < supportedDTDs.length; z++) {
      debug("Adding ID: "+ids.get(z));
      supportedDTDs [z] = (String) ids.get(z);
      dtdBuffers[z]     = (byte[])  dtds.get(z);
      tabBuffers[z]     = (byte[])  cpts.get(z);
    }
    try {
      m_encoder = new WMLEncoder(supportedDTDs, dtdBuffers, tabBuffers, this);
    } catch ( WMLException e ) {
        throw new Exception(e.toString());
    }
  }

  // loads the resources given in the properties
  private byte [] loadFile (String fileName)
    throws Exception
  {
    // The name is resolved relative to this class, so "./dtdfile11.bin" is looked up in the
    // package directory. A missing file gives a null URL, so openStream fails and init aborts.
    URL fileURL = (nativeWMLEncoderClass != null ?
                    nativeWMLEncoderClass :
                       (nativeWMLEncoderClass = classForName(
                            "com.nokia.wap.sdk.browser.NativeWMLEncoder")
                       )
                  ).getResource( fileName );
    InputStream  fis = fileURL.openStream();
    byte[] b = URLutil.convertStream( fis);
    fis.close();
    return b;
  }

  //////////////////////////////////////////////////////////////////////////////////
  ///// FOR TESTING MAIN
  //////////////////////////////////////////////////////////////////////////////////

  public static void main(String args[]) {
    FileInputStream fis = null;
    String charset = null;
    byte[] b = null;
    try {
      // This routes debug output to the console for command-line use.
      stdout = true;
      if ( args.length == 0 ) {
        System.out.println("Usage: <program> <filename> <encoding type>");
        return;
      } else if ( args.length == 1 ) {
        charset = "UTF8";
      } else if ( args.length > 1 ) {
        charset = args[1];
      }

      fis = new FileInputStream( args[0] );
      b = URLutil.convertStream(  fis);
      NativeWMLEncoder tester = new NativeWMLEncoder();
      tester.init();
      byte[] output = tester.convertToBinary(new URL("http://Localfile"), charset, b);
      debug( args[0] + " converted successfully" );
      // The output goes beside the input with "c" appended, so deck.wml becomes deck.wmlc.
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
}
