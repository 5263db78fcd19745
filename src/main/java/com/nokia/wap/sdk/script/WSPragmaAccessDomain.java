package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSPragmaAccessDomain extends WSPragma{
  private int domainIndex;

  WSPragmaAccessDomain(WMLByteCodeStream is,WSConstantPool cp) throws WSByteCodeException, IOException {
    domainIndex = is.readMBInt();

    if( !(cp.getConstant(domainIndex) instanceof WSConstantString)) {
       WSByteCodeException e = new WSByteCodeException(8);
       e.setMessage("The pragma referring to constant entry " + domainIndex+ " does not referr to a string constant.");
       throw e;
    }
  }

  /**
   * WSPragmaPool resolves this index against the pool to get the domain text.
   */
  public int getIndex() {
    return domainIndex;
  }

}
