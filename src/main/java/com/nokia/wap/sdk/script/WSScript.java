package com.nokia.wap.sdk.script;

import com.nokia.wap.sdk.util.UrlLibrary;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class WSScript{
  private int version;
  private int size;
  private WSConstantPool cp;
  private WSPragmaPool pp;
  private WSFunctionPool fp;

  // Creates new WS Script
  WSScript(WMLByteCodeStream is, String headerCharSet) throws WSByteCodeException, IOException, WSException {
    version = is.readByte();
    verifyVersion(version);
    size = is.readMBInt();
    int streamLength = is.available();

    // The declared size must equal exactly the bytes left after the size field.
    if( streamLength != size ) {
      WSException e = new WSException();
      e.setMessage("The size of this script, " + streamLength +
                   " bytes, is not equal " +
                   "to the size declared in the script, " + size +
                   " bytes.");
      throw e;
    }

    cp = new WSConstantPool(is, headerCharSet);
    pp = new WSPragmaPool(is, cp);
    // The function pool must end the script; any bytes left after it are refused below.
    fp = new WSFunctionPool(is);

    if (is.available() != 0) {
       WSException e = new WSByteCodeException(8);
       e.setMessage("All of the script bytecode has been parsed, but end of " +
                    "file has not been reached. Possible security violation of extra " +
                    "code.");

       throw e;
    }
  }

  WSConstantPool getConstantPool() {
    return cp;
  }

  WSFunctionPool getFunctionPool() {
    return fp;
  }


  WSPragmaPool getPragmaPool() {
    return pp;
  }

  // Verify the access pragmas, if any.
  void verifyAccess(String scriptURL, URL referer) throws WSException {
    WSPragmaPool pp = getPragmaPool();

    if( pp == null ) {    // No pragma pool,
      return;             // ...do not throw access exception.
    }

    String accessDomain = pp.getAccessDomain(cp);
    String accessPath   = pp.getAccessPath(cp);

    // Verify access only if one of the pragma's are set.
    if( accessDomain==null && accessPath==null ) {
      return;
    }

    // We have at least one of the access pragmas.
    // Make sure the referer URL is set.

    if( pp!=null && referer==null) {
      WSException e = new WSException();
      e.setMessage("Access Denied. No Referring URL defined");
      throw e;
    }

    // If no access domain set in this script, use the domain of the script.

    if (accessDomain == null) {
      // A relative scriptURL throws MalformedURLException here and is retried after being expanded
      // against the referer.
      try {
        URL scriptURLobj = new URL(scriptURL);
        // Falls back to the plain host when no domain name is derived.
        accessDomain     = UrlLibrary.getDomainName(scriptURLobj);

        if( accessDomain == null ) {
          accessDomain = scriptURLobj.getHost();
        }
      }

      // If script URL is not complete, try to expand it.
      catch ( MalformedURLException m ) {
        String scriptURLfull = UrlLibrary.expandRelativeURL(scriptURL,referer);

        try {
          URL scriptURLobj = new URL(scriptURLfull);
          accessDomain     = UrlLibrary.getDomainName(scriptURLobj);

          if( accessDomain == null ) {
            accessDomain = scriptURLobj.getHost();
          }
        }

        catch ( MalformedURLException m2 ) {
          WSException e = new WSException();
          e.setMessage("Access Denied: script \"" + scriptURL  +
                       "\" could not be converted to a URL.");
          throw e;
        }
      }
    }

    // If no access path in this script, assume the path is root.
    if( accessPath == null ) {
      // A root path means any path on the matching domain is allowed.
      accessPath = "/";
    }

    // Verify the access domain and path against the referer URL
    if(UrlLibrary.matchAccess(referer, accessDomain, accessPath) == false) {
      WSException e = new WSException();
      e.setMessage("\nAccess Denied: this script has an access domain of\n" +
                   "\"" + accessDomain + "\" and an access path of \"" +
                   accessPath + "\"." +
                   "\nThe referring URL is: " + referer.toString());
      throw e;
    }
  }



  /**
   * Throws unless the decoded version lies between 1.1 and 1.2 inclusive.
   */
  private static void verifyVersion(int version) throws WSException {
    int major,minor;
    // Example: version byte 0x01 gives major 1, minor 1 and "1.1", while 0x11 gives "2.1" and is
    // refused.
    major = ((version&0xFF) >> 4) + 1;
    minor = (version&0x0f);
    StringBuffer buffer = new StringBuffer(major + "." + minor);

    String lowest  = "1.1";
    String highest = "1.2";

    if( buffer.toString().compareTo(lowest) >= 0 &&
        buffer.toString().compareTo(highest) <= 0 ) {
    } else {
      WSException e = new WSException();
      e.setMessage("The Script Binary version number is \"" + buffer +
                   "\" and\nonly versions \"" +
                   lowest + "\" through \"" + highest + "\" are supported.");
      throw e;
    }
  }
}
