/*
 * Tests WBXMLParser on hand-built WBXML byte arrays. Decks become WML element trees through
 * WMLDeckBuilder's SAX document handler, while other documents are recorded as SAX events by
 * Recorder and compared as text. The first test also dumps the decoded deck as WML, parses that
 * with the platform's XML parser, and compares both trees through tree, so decoding and dumping
 * must agree.
 */
package com.nokia.wap.sdk.browser.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.wap.sdk.wml.WML;
import com.nokia.wap.sdk.wml.WMLCard;
import com.nokia.wap.sdk.wml.WMLContent;
import com.nokia.wap.sdk.wml.WMLDeck;
import com.nokia.wap.sdk.wml.WMLDeckBuilder;
import com.nokia.wap.sdk.wml.WMLElement;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class WBXMLParserTest {

    /** A WBXML 1.1, WML 1.1 deck, UTF-8, string table "c2". */
    static final byte[] DECK = bytes(
        0x01, 0x04, 0x6A, 0x03, 'c', '2', 0,
        0x7F,                                            // <wml>
        0xE7, 0x55, 0x03, 'c', '1', 0, 0x36, 0x03, 'F', 'i', 'r', 's', 't', 0, 0x01, // <card id title>
        0xE0, 0x07, 0x01,                                // <p align="center">
        0x03, 'H', 'e', 'l', 'l', 'o', ' ', 0,
        0x40, 'u', 's', 'e', 'r', 0,                     // $(user:e)
        0x02, 0x26,                                      // &
        0xDC, 0x4B, 0xA1, 0x03, 'e', 'x', 0, 0x85, 0x01, // <a href="http://www.ex.com/">
        0x03, 'g', 'o', 0, 0x01, 0x01, 0x01,             // go</a></p></card>
        0xE7, 0x55, 0x83, 0x00, 0x01,                    // <card id="c2">
        0x60, 0x03, 'B', 'y', 'e', 0, 0x01, 0x01,        // <p>Bye</p></card>
        0x01);                                           // </wml>

    /**
     * Takes ints so that values above 0x7F can be written without casts. Each value is narrowed to
     * its low byte.
     */
    static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    static WMLDeck decode(WBXMLParser p, byte[] data) throws Exception {
        WMLDeckBuilder builder = new WMLDeckBuilder();
        // The builder's handler receives the parser's events, and getWMLDeck is read only after
        // parse has returned the complete tree.
        p.setDocumentHandler(builder.getDocumentHandler());
        p.parse(new InputSource(new ByteArrayInputStream(data)));
        return builder.getWMLDeck();
    }

    /** The tree as text, leaving out whitespace-only text. */
    static String tree(WMLElement e) {
        if (e instanceof WMLContent) {
            String s = ((WMLContent) e).getRawContent();
            // Whitespace-only text gives an empty string, so the two trees can differ in such text
            // nodes and still compare equal.
            return s.trim().length() == 0 ? "" : "'" + s + "'";
        }
        // Each element is written as its getAsText form, then its children in order, then '</>'.
        // Text content is quoted.
        StringBuilder sb = new StringBuilder(e.getAsText());
        for (int i = 0; i < e.getElementCount(); i++) sb.append(tree(e.getElementAt(i)));
        return sb.append("</>").toString();
    }

    @Test
    public void wmlcDeckDecodesAndDumpsBackAsWml() throws Exception {
        WBXMLParser p = new WBXMLParser();
        WMLDeck deck = decode(p, DECK);
        // The version and charset come from the WBXML header, which is read during parse.
        assertEquals("1.1", p.getContentVersion());
        assertEquals("UTF-8", p.getCharacterEncoding().getMIMEName());
        assertEquals(2, deck.getCardCount());
        WMLCard c1 = deck.getCardAt(0);
        assertEquals("c1", c1.getId());
        assertEquals("First", c1.getAttribute(WML.Attribute.TITLE));
        assertTrue(deck.getCard("c2") != null);
        WMLElement para = c1.getElementAt(0);
        assertEquals("center", para.getAttribute(WML.Attribute.ALIGN));
        // The raw content keeps the variable reference unexpanded, with its :e suffix, and the &
        // entity ends up in the same text node.
        assertEquals("Hello $(user:e)&", ((WMLContent) para.getElementAt(0)).getRawContent());
        assertEquals("http://www.ex.com/", para.getElementAt(1).getAttribute(WML.Attribute.HREF));

        StringWriter w = new StringWriter();
        deck.dumpElement(new PrintWriter(w));
        String text = w.toString();
        // The dump escapes & back to &amp;, so the WML it writes parses again.
        assertTrue(text, text.contains("<p align=\"center\">Hello $(user:e)&amp;<a href=\"http://www.ex.com/\">go</a></p>"));

        // XMLReaderAdapter presents the JAXP reader through the SAX1 Parser interface, which is
        // the one that WMLDeckBuilder's document handler plugs into.
        XMLReaderAdapter sax = new XMLReaderAdapter(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
        WMLDeckBuilder again = new WMLDeckBuilder();
        sax.setDocumentHandler(again.getDocumentHandler());
        sax.parse(new InputSource(new StringReader(text)));
        assertEquals(tree(deck), tree(again.getWMLDeck()));
    }

    /** Records SAX events as text. */
    static class Recorder extends HandlerBase {
        StringBuilder events = new StringBuilder();
        public void startElement(String name, AttributeList attrs) {
            events.append('<').append(name);
            // Attributes are written as name=value without quotes, in the order the list gives
            // them.
            for (int i = 0; i < attrs.getLength(); i++) events.append(' ').append(attrs.getName(i)).append('=').append(attrs.getValue(i));
            events.append('>');
        }
        public void endElement(String name) { events.append("</").append(name).append('>'); }
        /**
         * Text is appended as delivered, so adjacent chunks run together.
         */
        public void characters(char[] ch, int start, int length) { events.append(ch, start, length); }
        public void processingInstruction(String target, String data) { events.append("<?").append(target).append(' ').append(data).append("?>"); }
    }

    @Test
    public void siOpaqueDatesAndEndOfDataClosingElements() throws Exception {
        WBXMLParser p = new WBXMLParser();
        Recorder r = new Recorder();
        p.setDocumentHandler(r);
        p.parse(new InputSource(new ByteArrayInputStream(bytes(
            0x00, 0x05, 0x6A, 0x00, 0x45,
            0xC6, 0x0A, 0xC3, 0x07, 0x19, 0x99, 0x06, 0x25, 0x15, 0x23, 0x15,
            0x10, 0xC3, 0x04, 0x19, 0x99, 0x06, 0x30, 0x01,
            0x03, 'H', 'i', 0))));
        // This document's header gives content version 1.0.
        assertEquals("1.0", p.getContentVersion());
        // The expected events include both end tags at the close, so the parser must emit end
        // events for elements still open when the data ends. The opaque date values come out as
        // timestamps.
        assertEquals("<si><indication created=1999-06-25T15:23:15Z si-expires=1999-06-30T00:00:00Z>Hi</indication></si>",
                     r.events.toString());
    }

    @Test
    public void publicIdsLiteralsVariablesAndBadTokens() throws Exception {
        // string-table public ID, PI, literal tag and attribute, unescaped and direct variables
        WBXMLParser p = new WBXMLParser();
        Recorder r = new Recorder();
        p.setDocumentHandler(r);
        byte[] pid = "-//WAPFORUM//DTD WML 1.3//EN".getBytes("US-ASCII");
        // The last header byte is the string table length. It counts the public ID plus the three
        // bytes that open body, so the 'x' entry directly follows the ID in the table.
        byte[] head = bytes(0x03, 0x00, 0x00, 0x6A, pid.length + 3);
        byte[] body = bytes(0, 'x', 0,
            0x43, 0x04, 0x1D, 0x03, 'd', 0, 0x01,   // <?x d?>
            0xC4, 0x1D, 0x04, 0x1D, 0x41, 'v', 0, 0x01, // <x x="$(v:u)">
            0x82, 0x1D, 0x01);                      // $(x)</x>
        // Head, public ID and body are copied end to end into one buffer, so the string table lies
        // between the header and the first token.
        byte[] data = new byte[head.length + pid.length + body.length];
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(pid, 0, data, head.length, pid.length);
        System.arraycopy(body, 0, data, head.length + pid.length, body.length);
        p.parse(new InputSource(new ByteArrayInputStream(data)));
        // The version comes from the public ID read out of the string table.
        assertEquals("1.3", p.getContentVersion());
        assertEquals("<?x d?><x x=$(v:u)>$(x)</x>", r.events.toString());

        // unknown public ID falls back to the default; an unknown tag token is an error
        p.setDefaultPublicID(WMLTokenDictionary.getDefaultPublicID());
        try {
            // Five bytes in all, and the parse fails on the last one.
            p.parse(new InputSource(new ByteArrayInputStream(bytes(0x03, 0x01, 0x6A, 0x00, 0x3A))));
            fail();
        } catch (SAXParseException ex) {
            // The version is 1.1 from the default ID, although the parse failed. Column 5 is the
            // position of the fifth byte.
            assertEquals("1.1", p.getContentVersion());
            assertEquals(5, ex.getColumnNumber());
        }
    }
}
