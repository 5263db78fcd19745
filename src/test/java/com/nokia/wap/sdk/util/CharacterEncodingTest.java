/*
 * Checks CharacterEncoding lookups by alias and by MIB number, that both routes give the same
 * instance, UCS-2 decoding, null for unknown, unlisted or null keys, and the UTF-8 default.
 */
package com.nokia.wap.sdk.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CharacterEncodingTest
{
    @Test
    public void encodingsResolve()
    {
        assertEquals(106, CharacterEncoding.findEncoding("utf8").getMIBenum());
        assertEquals("ISO-8859-1", CharacterEncoding.findEncoding("latin1").getMIMEName());
        CharacterEncoding ucs2 = CharacterEncoding.findEncoding("iso-10646-ucs-2");
        assertSame(ucs2, CharacterEncoding.findEncoding(1000));
        // The pair 0x20, 0xac is read high byte first as U+20AC, the euro sign.
        assertEquals("\u20ac", ucs2.decodeString(new byte[] {0x20, (byte)0xac}));
        assertEquals("US-ASCII", CharacterEncoding.findEncoding(3).toString());
        assertNull(CharacterEncoding.findEncoding("x-unknown-set"));
        assertNull(CharacterEncoding.findEncoding("windows-1252"));
        assertNull(CharacterEncoding.findEncoding((String)null));
        assertNull(CharacterEncoding.findEncoding(2026));
        assertEquals("UTF-8", CharacterEncoding.getDefault().getMIMEName());
    }
}
