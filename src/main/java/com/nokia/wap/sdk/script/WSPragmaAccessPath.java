package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSPragmaAccessPath extends WSPragma{
  private int pathIndex;

  WSPragmaAccessPath(WMLByteCodeStream is,WSConstantPool cp) throws WSByteCodeException, IOException  {
    pathIndex = is.readMBInt();

    if( !(cp.getConstant(pathIndex) instanceof WSConstantString)) {
       WSByteCodeException e = new WSByteCodeException(8);
       e.setMessage("The pragma referring to constant entry " + pathIndex+ " does not referr to a string constant.");
       throw e;
    }
  }

  /**
   * Read by WSPragmaPool.getAccessPath, which turns the index into the path string.
   */
  public int getIndex(){
    return pathIndex;
  }
}
