/*
 * Tests NativeWMLEncoder both as a command-line tool and as an encoder object. Compiled output is
 * checked by decoding it back with the program's WBXMLParser into a compact string of element
 * names, id attributes and trimmed text. End tags and any other attributes are therefore not
 * compared. run drives main on a file in a temporary folder and returns what main printed to
 * System.out.
 */
package com.nokia.wap.sdk.browser;

import static org.junit.Assert.*;

import com.nokia.wap.sdk.browser.content.WBXMLParser;
import com.nokia.wap.sdk.browser.content.WMLTokenDictionary;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;

public class NativeWMLEncoderTest {

  static final String WML11 =
      "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Decodes WBXML with the program's parser: elements with their ids, then the trimmed text. */
  static String decode(byte[] wbxml, WBXMLParser p) throws Exception {
    final StringBuffer sb = new StringBuffer();
    // Gives the parser the WML token set to fall back on when the data names no known public ID.
    p.setDefaultPublicID(WMLTokenDictionary.getDefaultPublicID());
    p.setDocumentHandler(new HandlerBase() {
      public void startElement(String name, AttributeList atts) {
        // Appends only the id attribute, so '<card one>' means a card with id one, and elements
        // without an id show as just their name.
        sb.append('<').append(name).append(atts.getValue("id") == null ? "" : " " + atts.getValue("id")).append('>');
      }
      public void characters(char[] ch, int start, int length) {
        // Trimming each text chunk is why 'Hello ' and the link text join as 'Hello<a>next' in the
        // expected string.
        sb.append(new String(ch, start, length).trim());
      }
    });
    p.parse(new InputSource(new ByteArrayInputStream(wbxml)));
    return sb.toString();
  }

  static String run(String deck, File dir) throws Exception {
    File f = new File(dir, "deck.wml");
    Files.write(f.toPath(), deck.getBytes("UTF-8"));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer while main runs and restored in finally, so a throwing
    // main still leaves the real stream in place.
    System.setOut(new PrintStream(printed, true));
    try {
      NativeWMLEncoder.main(new String[] { f.getPath() });
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void mainWritesWmlcThatDecodesToTheSameDeck() throws Exception {
    run("<?xml version=\"1.0\"?>\n" + WML11 + "\n<wml><card id=\"one\" title=\"One\">"
        + "<p>Hello <a href=\"#two\">next</a></p></card><card id=\"two\"><p>World</p></card></wml>",
        tmp.getRoot());
    // main writes its result next to the input, under the same base name with the .wmlc extension.
    byte[] wmlc = Files.readAllBytes(new File(tmp.getRoot(), "deck.wmlc").toPath());
    assertEquals("<wml><card one><p>Hello<a>next<card two><p>World",
        decode(wmlc, new WBXMLParser()));
  }

  @Test
  public void mainReportsMalformedDeck() throws Exception {
    String printed = run("<wml><card><p>text</card></wml>", tmp.getRoot());
    // Both the failure line and the XML parser's reason must appear in what main printed.
    assertTrue(printed, printed.contains("Compilation failed")
        && printed.contains("Name of end-tag must match start-tag"));
    // A failed compilation must leave no output file behind.
    assertFalse(new File(tmp.getRoot(), "deck.wmlc").exists());
  }

  /** The DOCTYPE picks the tag set, a deck without one gets the default, the charset is read. */
  @Test
  public void tagSetAndCharset() throws Exception {
    NativeWMLEncoder e = new NativeWMLEncoder();
    e.init();
    URL url = new URL("http://127.0.0.1/deck.wml");
    WBXMLParser p = new WBXMLParser();
    // This deck has no DOCTYPE, so the default tag set applies and the version reads 1.1. The ä is
    // given as ISO-8859-1 bytes and must decode to the same character.
    byte[] wmlc = e.convertToBinary(url, "ISO-8859-1",
        "<wml><card><p>\u00e4</p></card></wml>".getBytes("ISO-8859-1"));
    assertEquals("<wml><card><p>\u00e4", decode(wmlc, p));
    assertEquals("1.1", p.getContentVersion());
    wmlc = e.convertToBinary(url, "UTF-8", ("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.2//EN\""
        + " \"http://www.wapforum.org/DTD/wml12.dtd\"><wml><card/></wml>").getBytes("UTF-8"));
    // The same parser object is reused, and this parse changes its content version to 1.2, taken
    // from the DOCTYPE's public ID.
    decode(wmlc, p);
    assertEquals("1.2", p.getContentVersion());
  }
}
