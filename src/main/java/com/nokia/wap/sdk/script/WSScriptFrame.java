/*
 * Gives running code access to one loaded script's constant and function pools, kept from that
 * WSScript together with the URL it was loaded from.
 */
package com.nokia.wap.sdk.script;

class WSScriptFrame {
  private WSPragmaPool   pp;              // Pragmas
  private WSConstantPool cp;              // Constant Pool
  private WSFunctionPool fp;              // Function Pool
  private String         name;            // The name of this script

  WSScriptFrame(WSScript script,String url) {
    pp = script.getPragmaPool();
    cp = script.getConstantPool();
    fp = script.getFunctionPool();
    name	= url;
  }

  /**
   * Returns the constant's value object rather than the pool entry itself.
   */
  WSVal getConstant(int index) {
    return cp.getConstant(index).getValue();
  }


  WSFunction getFunction(int index) {
    return fp.getFunction(index);
  }


  int getFunctionIndex(String name) throws WSByteCodeException {
    return fp.getIndex(name);
  }


  String getUrl() {
    return name;
  }


  public String toString() {
    return "Script: " + name;
  }
}
