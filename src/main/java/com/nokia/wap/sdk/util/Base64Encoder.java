package com.nokia.wap.sdk.util;

import java.util.Base64;

/**
 * Base64 encoding in one line, as the Basic authorization header and the base64 parts of
 * multipart posts both take it.
 */
public class Base64Encoder
{
    public static String processString(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }
}
