package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSPragmaUAPropScheme extends WSPragmaUAProp{
  private int schemeIndex;

  WSPragmaUAPropScheme(WMLByteCodeStream is,WSConstantPool cp) throws WSByteCodeException, IOException {
    // The superclass reads name and content first, so the scheme index follows them in the stream.
    super(is,cp);
    schemeIndex = is.readMBInt();

    if( !(cp.getConstant(schemeIndex) instanceof WSConstantString)) {
       WSByteCodeException e = new WSByteCodeException(8);
       e.setMessage("The pragma referring to constant entry " + schemeIndex+ " does not referr to a string constant.");
       throw e;
    }
  }
}
