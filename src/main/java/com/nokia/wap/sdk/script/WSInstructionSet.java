/*
 * Opcode byte values for the bytecode interpreter; as interface fields they are implicitly public,
 * static and final, and implementing classes such as WSFrame use them unqualified.
 */
package com.nokia.wap.sdk.script;

interface WSInstructionSet
{
    /**
     * Constants are Java bytes and so signed: opcodes with the high bit set appear here as
     * negative values, matching the unmasked byte that WSFrame.getInstruction returns.
     */
    byte JUMP_FW_S = Byte.MIN_VALUE;
    byte JUMP_FW = 1;
    byte JUMP_FW_W = 2;
    byte JUMP_BW_S = -96;
    byte JUMP_BW = 3;
    byte JUMP_BW_W = 4;
    byte TJUMP_FW_S = -64;
    byte TJUMP_FW = 5;
    byte TJUMP_FW_W = 6;
    byte TJUMP_BW = 7;
    byte TJUMP_BW_W = 8;
    byte CALL_S = 96;
    byte CALL = 9;
    byte CALL_LIB_S = 104;
    byte CALL_LIB = 10;
    byte CALL_LIB_W = 11;
    byte CALL_URL = 12;
    byte CALL_URL_W = 13;
    byte LOAD_VAR_S = -32;
    byte LOAD_VAR = 14;
    byte STORE_VAR_S = 64;
    byte STORE_VAR = 15;
    byte INCR_VAR_S = 112;
    byte INCR_VAR = 16;
    byte DECR_VAR = 17;
    byte LOAD_CONST_S = 80;
    byte LOAD_CONST = 18;
    byte LOAD_CONST_W = 19;
    byte CONST_0 = 20;
    byte CONST_1 = 21;
    byte CONST_M1 = 22;
    byte CONST_ES = 23;
    byte CONST_INVALID = 24;
    byte CONST_TRUE = 25;
    byte CONST_FALSE = 26;
    byte INCR = 27;
    byte DECR = 28;
    byte ADD_ASG = 29;
    byte SUB_ASG = 30;
    byte UMINUS = 31;
    byte ADD = 32;
    byte SUB = 33;
    byte MUL = 34;
    byte DIV = 35;
    byte IDIV = 36;
    byte REM = 37;
    byte B_AND = 38;
    byte B_OR = 39;
    byte B_XOR = 40;
    byte B_NOT = 41;
    byte B_LSHIFT = 42;
    byte B_RSSHIFT = 43;
    byte B_RSZSHIFT = 44;
    byte EQ = 45;
    byte LE = 46;
    byte LT = 47;
    byte GE = 48;
    byte GT = 49;
    byte NE = 50;
    byte NOT = 51;
    byte SCAND = 52;
    byte SCOR = 53;
    byte TOBOOL = 54;
    byte POP = 55;
    byte TYPEOF = 56;
    byte ISVALID = 57;
    byte RETURN = 58;
    /**
     * WSFrame.getInstruction returns this opcode when the offset reaches the end of a function's
     * code.
     */
    byte RETURN_ES = 59;
    byte DEBUG = 60;
}
