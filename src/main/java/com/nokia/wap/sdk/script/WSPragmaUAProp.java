package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSPragmaUAProp extends WSPragma{
  private int nameIndex;
  private int contentIndex;


  WSPragmaUAProp(WMLByteCodeStream is,WSConstantPool cp) throws WSByteCodeException, IOException  {
    nameIndex = is.readMBInt();
    contentIndex = is.readMBInt();

    // The name is checked first, so when both entries are bad the error cites the name index.
    if( !(cp.getConstant(nameIndex) instanceof WSConstantString)) {
       WSByteCodeException e = new WSByteCodeException(8);
       e.setMessage("The pragma referring to constant entry " + nameIndex+ " does not referr to a string constant.");
       throw e;
    }

    if( !(cp.getConstant(contentIndex) instanceof WSConstantString)) {
       WSByteCodeException e = new WSByteCodeException(8);
       e.setMessage("The pragma referring to constant entry " + contentIndex+ " does not referr to a string constant.");
       throw e;
    }
  }
}
