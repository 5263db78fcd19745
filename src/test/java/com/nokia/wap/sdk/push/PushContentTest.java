/*
 * Checks the push content classes end to end: ServiceIndication and ServiceLoading encode with
 * toBXML, decode back through PushDecoderFactory and render with toString and toXML. Setters
 * refuse foreign actions, replaces and hasExpired apply their rules, and DateTime stays in UTC.
 * The helpers decode through the factory, capture what a main prints, and write bytes into a
 * per-test temporary folder for the builder mains and the XML parser.
 */
package com.nokia.wap.sdk.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SI and SL content classes, their WBXML codec and the decoder factory. */
public class PushContentTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files written by
     * write never carry over between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Each decode gets a new PushMessage; the factory returns null for input it does not accept,
     * as decoderRefusesOtherTypes expects.
     */
    private static PushContent decode(byte[] data) {
        return PushDecoderFactory.decodePushMessage(data, new PushMessage());
    }

    /** Runs a main method and returns what it printed. */
    private static String output(Runnable main) {
        // System.out is swapped for an autoflushing buffer and restored in finally, so a main that
        // throws cannot leave later tests printing into the buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    private File write(String name, byte[] data) throws Exception {
        File f = new File(dir.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** An SI encodes as a push proxy gateway sends it, and a full SI decodes back to its fields. */
    @Test
    public void siBinaryRoundTrip() throws Exception {
        // This SI has no dates or items yet, so its encoding is the short form compared byte for
        // byte below.
        ServiceIndication si = new ServiceIndication();
        si.setHref(new URL("http://127.0.0.1:8089/t.wml"));
        si.setID("5");
        si.setAction("signal-high");
        si.setDisplayMsg("Hi there");
        ByteArrayOutputStream kannel = new ByteArrayOutputStream();
        // The expected bytes are built from literal chunks around two inline strings, the href
        // without its scheme and the message text, each string closed by a zero byte.
        kannel.write(new byte[] { 0x02, 0x05, 0x6a, 0x00, 0x45, (byte) 0xc6, 0x0c, 0x03 });
        kannel.write("127.0.0.1:8089/t.wml\0".getBytes("US-ASCII"));
        kannel.write(new byte[] { 0x11, 0x03, '5', 0x00, 0x08, 0x01, 0x03 });
        kannel.write("Hi there\0".getBytes("US-ASCII"));
        kannel.write(new byte[] { 0x01, 0x01 });
        assertArrayEquals(kannel.toByteArray(), si.toBXML());

        // The SI is then widened with a non-ASCII href, both dates and two items, one with a null
        // value, and decoded; toString stands in for field-by-field equality.
        si.setHref(new URL("http://www.example.com/mail/é.wml"));
        si.setCreated(DateTime.stringToDate("2026-12-17T10:20:00Z"));
        si.setExpires(DateTime.stringToDate("2026-12-18T00:00:00Z"));
        si.addItem("sender", "Ann <ann@example.org>");
        si.addItem("empty", null);
        ServiceIndication back = (ServiceIndication) decode(si.toBXML());
        assertEquals(si.toString(), back.toString());
        assertEquals("2026-12-17T10:20:00Z", back.getDate());
        assertTrue(back.toString().contains("[Expires:2026-12-18T00:00:00Z]"));
        assertTrue(back.toString().contains("[Item sender:Ann <ann@example.org>]"));
        assertEquals(5, back.getEncType());
    }

    /** An SL encodes to WBXML that decodes back to its href and action; the XML forms are valid. */
    @Test
    public void slBinaryRoundTripAndXml() throws Exception {
        ServiceLoading sl = new ServiceLoading();
        assertEquals("execute-low", sl.getAction());
        sl.setHref(new URL("https://www.example.org/a.wmlc"));
        sl.setAction("cache");
        PushContent back = decode(sl.toBXML());
        assertEquals(sl.toString(), back.toString());
        assertTrue(back.toString().contains("[Action:cache]\n[Message:https://www.example.org/a.wmlc]"));
        // toXML puts text before the element, so the string is cut at the first "<sl" and trimmed
        // before the comparison.
        assertEquals("<sl href=\"https://www.example.org/a.wmlc\" action=\"cache\"/>",
            sl.toXML().substring(sl.toXML().indexOf("<sl")).trim());

        ServiceIndication si = new ServiceIndication();
        // The message holds each character that XML must escape, and the action stays at the
        // signal-medium default.
        si.setDisplayMsg("a < b & \"c\"");
        si.addItem("k", "v");
        assertTrue(si.toXML(), si.toXML().contains(
            "<indication action=\"signal-medium\">a &lt; b &amp; &quot;c&quot;</indication>\n"
            + "  <info>\n    <item class=\"k\">v</item>\n  </info>\n</si>"));
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // Turns off the parser's loading of an external DTD, so parsing the file does not fetch
        // any DTD the document names.
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        assertEquals("si", f.newDocumentBuilder().parse(write("m.si", si.toXML().getBytes("UTF-8")))
            .getDocumentElement().getTagName());
    }

    /** Actions outside the SI and SL sets are refused and leave the action as it was. */
    @Test
    public void badActionsAreRefused() {
        ServiceIndication si = new ServiceIndication();
        ServiceLoading sl = new ServiceLoading();
        try {
            si.setAction("execute-high");
            fail();
        } catch (ParseException e) {
        }
        try {
            sl.setAction("delete");
            fail();
        } catch (ParseException e) {
        }
        // A refused setter leaves each default action in place.
        assertEquals("signal-medium", si.getAction());
        assertEquals("execute-low", sl.getAction());
    }

    /** A newer SI replaces an older one with the same si-id (or href without one), not the reverse. */
    @Test
    public void replacementAndExpiry() throws Exception {
        ServiceIndication older = new ServiceIndication(), newer = new ServiceIndication();
        older.setID("7");
        newer.setID("7");
        older.setCreated(new Date(1000));
        newer.setCreated(new Date(2000));
        assertTrue(newer.replaces(older));
        assertFalse(older.replaces(newer));
        newer.setID("8");
        // Different ids stop replacement even though the newer SI was created later.
        assertFalse(newer.replaces(older));
        older.setID(null);
        newer.setID(null);
        older.setHref(new URL("http://127.0.0.1/x"));
        // With both ids unset the hrefs decide; the newer SI has no href yet, so it does not match
        // until it is given the same one.
        assertFalse(newer.replaces(older));
        newer.setHref(new URL("http://127.0.0.1/x"));
        assertTrue(newer.replaces(older));
        // An SI never replaces an SL.
        assertFalse(newer.replaces(new ServiceLoading()));

        assertFalse(older.hasExpired());
        older.setExpires(new Date(System.currentTimeMillis() - 1000));
        assertTrue(older.hasExpired());
        newer.setExpires(new Date(System.currentTimeMillis() + 60000));
        assertFalse(newer.hasExpired());
    }

    /** SI dates are UTC whatever the default time zone. */
    @Test
    public void datesAreUtc() throws Exception {
        TimeZone old = TimeZone.getDefault();
        // Any parse or format that fell back on this non-UTC default zone would shift the hours
        // and fail the checks.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Date d = DateTime.stringToDate("2001-02-03T04:05:06Z");
            // 981173106000 is the string's instant in milliseconds since the epoch, read as UTC.
            assertEquals(981173106000L, d.getTime());
            assertEquals("2001-02-03T04:05:06Z", DateTime.dateToString(d));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    /** Only WBXML versions 0 to 2 and public ids 4, 5, 6 and 9 are decoded. */
    @Test
    public void decoderRefusesOtherTypes() {
        // Each header is refused by returning null rather than by throwing.
        assertNull(decode(new byte[] { 0x03, 0x05, 0x6a, 0x00, 0x05 }));
        assertNull(decode(new byte[] { 0x01, 0x07, 0x6a, 0x00, 0x05 }));
        assertNull(decode(new byte[] { 0x01, 0x05, 0x6a, 0x00, 0x7f }));
        // Only the compiled suffix is accepted; the textual .si suffix is not.
        assertTrue(PushDecoderFactory.isFileExtSupported("a.slc"));
        assertFalse(PushDecoderFactory.isFileExtSupported("a.si"));
        assertTrue(PushDecoderFactory.isTypeSupported(9));
        assertFalse(PushDecoderFactory.isTypeSupported(7));
    }

    /** The mains of PushDecoderFactory, SIBuilder and SLBuilder decode the built-in examples. */
    @Test
    public void mainsDecodeTheExamples() throws Exception {
        String out = output(new Runnable() {
            public void run() {
                PushDecoderFactory.main(new String[0]);
            }
        });
        // Any "Fail" in the output means one of the built-in examples did not decode.
        assertFalse(out, out.contains("Fail"));
        assertTrue(out, out.contains("[ID:12]\n[Date:1999-06-25T15:23:15Z]\n[Action:signal-medium]\n"
            + "[Message:You have 4 new e-mails] \n[Href:http://www.xyz.com/email/123/abc.wml]"));
        assertTrue(out, out.contains("[Action:execute-high]\n[Message:http://www.xyz.com/ppaid/123/abc.wml]"));

        // Each builder's example bytecode goes to a temporary file whose path is that main's only
        // argument; the paths are final so the anonymous Runnable can capture them.
        final String si = write("x.sic", SIBuilder.getExampleBytecode()).getPath();
        final String sl = write("x.slc", SLBuilder.getExampleBytecode()).getPath();
        out = output(new Runnable() {
            public void run() {
                SIBuilder.main(new String[] { si });
                SLBuilder.main(new String[] { sl });
            }
        });
        assertTrue(out, out.contains("*** Decoded OK ****\n[Pushed Content:][ID:12]"));
        // Where the SI output shows its id and date, the SL output prints the placeholders none
        // and null.
        assertTrue(out, out.contains("*** Decoded OK ****\n[Pushed Content:][ID:none]\n[Date:null]\n[Action:execute-high]"));
    }

    /** Each attribute of a tag is read by its own name, quoted or not. */
    @Test
    public void elementAttributesOnOneLine() throws Exception {
        // The search starts at offset 0 for an IMG tag whose attributes mix single-quoted and
        // unquoted values; the tag is self-closing, so it has no content and getContent returns
        // null.
        ElementNavigator e = ElementNavigator.nextElement(
            "<p><IMG src='b.gif' alt='Blue Cap' height=69 width=70/></p>", 0, "IMG");
        assertEquals("Blue Cap", e.getAttribute("alt"));
        assertEquals("b.gif", e.getAttribute("src"));
        assertEquals("70", e.getAttribute("width"));
        assertNull(e.getContent());
    }
}
