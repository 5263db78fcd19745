package com.nokia.wap.sdk.script;

class WSOpcode {

  // Parse implicit param of opcode.

  static byte parse(byte opcode,WSImplicitParam ip){

    // Example: 0x85 yields param 5 and opcode 0x80. Bytes matching none of the three patterns come
    // back unchanged and ip is left untouched.
    if( (opcode & 0x80) == 0x80 ) {
      ip.value = opcode & 0x1F;
      opcode &= 0xE0;  // Remove implicit param from opcode.
    }

    else if( (opcode & 0xE0) == 0x40 ) {
      ip.value = opcode & 0x0F;
      opcode &= 0xF0;  // Remove implicit param from opcode.
    }

    else if( (opcode & 0xE0) == 0x60 ) {
      ip.value = opcode & 0x07;
      opcode &= 0x78;  // Remove implicit param from opcode.
    }

    return opcode;
  }
}
