package com.nokia.wap.sdk.util;

import java.nio.charset.Charset;

/**
 * One of the character sets listed in {@link CharacterSet}: its MIME name, its IANA MIBenum and
 * the Java charset that converts text to and from it.
 */
public class CharacterEncoding implements CharacterSet
{
    private static final CharacterEncoding[] encodings = {
        new CharacterEncoding(UTF_8_STRING, UTF8_MIB_ENUM, "UTF-8"),
        new CharacterEncoding(ISO_8859_1_STRING, LATIN1_MIB_ENUM, "ISO-8859-1"),
        new CharacterEncoding(ISO_10646_UCS_2_STRING, UNICODE_MIB_ENUM, "UTF-16BE"),
        new CharacterEncoding(US_ASCII_STRING, US_ASCII_ENUM, "US-ASCII"),
    };

    private final String mimeName;
    private final int mibEnum;
    private final Charset charset;


    private CharacterEncoding(String mimeName, int mibEnum, String javaName)
    {
        this.mimeName = mimeName;
        this.mibEnum = mibEnum;
        this.charset = Charset.forName(javaName);
    }


    /**
     * Finds the encoding by its MIME name or any alias Java knows for it, ignoring case.
     * @return null for a null or unknown name.
     */
    public static CharacterEncoding findEncoding(String name)
    {
        if (name == null) return null;
        Charset cs = null;
        try
        {
            cs = Charset.forName(name.trim());
        }
        catch (Exception ex) {;}
        for (int i = 0; i < encodings.length; i++)
        {
            if (encodings[i].mimeName.equalsIgnoreCase(name.trim()) || encodings[i].charset.equals(cs))
                return encodings[i];
        }
        return null;
    }


    /**
     * Finds the encoding by its MIBenum, null when unknown.
     */
    public static CharacterEncoding findEncoding(int mibEnum)
    {
        for (int i = 0; i < encodings.length; i++)
        {
            if (encodings[i].mibEnum == mibEnum) return encodings[i];
        }
        return null;
    }


    public static CharacterEncoding getDefault()
    {
        return findEncoding(DEFAULT_CHARACTER_SET_STRING);
    }


    /**
     * The encoding of text responses that name no known charset.
     */
    public static CharacterEncoding getHTTPDefault()
    {
        return findEncoding(ISO_8859_1_STRING);
    }


    /**
     * The encoding text files are saved in: the platform's file encoding when it is one of
     * ours, else the default.
     */
    public static CharacterEncoding getFileEncoding()
    {
        CharacterEncoding ce = findEncoding(System.getProperty("file.encoding"));
        return ce != null ? ce : getDefault();
    }


    public String getMIMEName()
    {
        return mimeName;
    }


    public String getJavaName()
    {
        return charset.name();
    }


    public int getMIBenum()
    {
        return mibEnum;
    }


    public byte[] encodeString(String s)
    {
        return s.getBytes(charset);
    }


    public String decodeString(byte[] data)
    {
        return new String(data, charset);
    }


    public String toString()
    {
        return mimeName;
    }
}
