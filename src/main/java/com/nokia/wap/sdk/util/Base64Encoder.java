package com.nokia.wap.sdk.util;

import java.util.Base64;

/**
 * Base64 (RFC 2045) encoding, with a line feed after every 76 characters.
 */
public class Base64Encoder
{
    public static String processString(byte[] data)
    {
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);
    }
}
