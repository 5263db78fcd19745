package com.nokia.wap.sdk.script;

import java.io.IOException;

class WSPragma{
  static final int ACCESS_DOMAIN      = 0x00;
  static final int ACCESS_PATH        = 0x01;
  static final int USR_AGENT_PROP     = 0x02;
  static final int USR_AGENT_PROP_SCHEME = 0x03;

  //Creates new pragma
  static WSPragma load(WMLByteCodeStream is,WSConstantPool cp) throws WSByteCodeException, IOException {
    int type = is.readUInt8();

    switch(type) {
      case ACCESS_DOMAIN: {
        return new WSPragmaAccessDomain(is,cp);
      }
      case ACCESS_PATH: {
        return new WSPragmaAccessPath(is,cp);
      }
      case USR_AGENT_PROP: {
        return new WSPragmaUAProp(is,cp);
      }
      case USR_AGENT_PROP_SCHEME: {
        return new WSPragmaUAPropScheme(is,cp);
      }
    }

    // Any type byte other than 0 to 3 ends here.
    throw new WSByteCodeException(0);
  }
}
