package com.nokia.wap.sdk.script;

import java.io.IOException;

public class WSPragmaPool{
  private int count;
  private WSPragma[] pragmas;
  
  //Creates new PragmPool
  WSPragmaPool(WMLByteCodeStream is,WSConstantPool cp) throws WSByteCodeException, IOException {
    count = is.readMBInt();

    if( count < 0 || count > is.available() ) {
      WSByteCodeException e = new WSByteCodeException(8);
      e.setMessage(" The pragma count " + count +
                   " does not fit the remaining script bytecode.");
      throw e;
    }

    pragmas = new WSPragma[count];

    int pragma = 0;
    try {
      for(pragma = 0;pragma<count;pragma++) {
        pragmas[pragma] = WSPragma.load(is,cp);
      }
    } catch (WSByteCodeException e) {
      WSByteCodeException e2 = (new WSByteCodeException(8));
      e2.setMessage(" Error loading/checking pragma " + pragma + ": " + e.toString());
      throw e2;
    } catch (ArrayIndexOutOfBoundsException e) {
      WSByteCodeException e2 = (new WSByteCodeException(8));
      e2.setMessage(" Error loading/checking pragma " + pragma + ": " +
      "the pragma did not referr to a valid entry in the constant pool.");
      throw e2;
    }
  }

  // Get the URL access domain
  public String getAccessDomain(WSConstantPool cp) {
    if( cp == null ) {
      return null;
    }

    for(int i=0;i<pragmas.length;i++) {
      if( pragmas[i] instanceof WSPragmaAccessDomain ) {
        return cp.getConstant(((WSPragmaAccessDomain)pragmas[i]).getIndex()).toString();
      }
    }

    return null;
  }


  // Get the URL access path
  public String getAccessPath(WSConstantPool cp) {
    if( cp == null ) {
      return null;
    }

    for(int i = 0; i < pragmas.length; i++) {
      if(pragmas[i] instanceof WSPragmaAccessPath) {
        return cp.getConstant(((WSPragmaAccessPath)pragmas[i]).getIndex()).toString();
      }
    }

    return null;
  }

}
