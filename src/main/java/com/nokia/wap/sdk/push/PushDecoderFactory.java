/*
 * Turns pushed binary XML bytes into a PushContent. The first byte is a version, which must fall
 * in 0..2, and the second selects the builder: a WMLDeckBuilder for types 4 and 9, an SIBuilder
 * for 5, or an SLBuilder for 6. A WBXMLParser feeds that builder from the whole array, using the
 * message's charset. Any other type, a parse exception or an empty builder result gives null. On
 * success, the raw bytes and the type are stored on the result. Helper methods check file
 * extensions and type numbers against the same supported set.
 */
package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.browser.content.WBXMLParser;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLDeck;
import com.nokia.wap.sdk.wml.WMLDeckBuilder;

import java.io.ByteArrayInputStream;

import org.xml.sax.InputSource;

public final class PushDecoderFactory {
   /**
    * Attempt to parse the data, create and return an Object based on the content
    */
   public static PushContent decodePushMessage(byte[] data, PushMessage message) {
		PushContent push_content = null;
		// The data array needs at least two bytes; a shorter array throws before any check. Bytes
		// are signed, so a type byte of 0x84 reads as -124 and falls to the default case.
		int version = data[0] , accepted_type= data[1];
		// A version outside 0..2 returns null without logging anything.
		if (version < MIN_BXML_VERSION || version > MAX_BXML_VERSION)
			return null;
	  // Use the message's character set, defaulting to ISO-8859-1
		String charset = (message.getCharSet() == null) ? "ISO-8859-1" : message.getCharSet();
      switch (accepted_type)
      {
         case 4:
         case 9:
				try {
					WBXMLParser wbxml_parser = new WBXMLParser();
					WMLDeckBuilder deckBuilder = new WMLDeckBuilder();
					wbxml_parser.setDocumentHandler(deckBuilder.getDocumentHandler());
					InputSource is = new InputSource(new ByteArrayInputStream(data));
					is.setEncoding(charset);
					wbxml_parser.parse(is);
					WMLDeck wml_deck = deckBuilder.getWMLDeck();
					// Once parse returns, the deck takes its version and character encoding from
					// the parser and keeps the original bytes as its byte code.
					if (wml_deck != null) {
						wml_deck.setVersion(wbxml_parser.getContentVersion());
						wml_deck.setByteCode(data);
						wml_deck.setEncoding(wbxml_parser.getCharacterEncoding());
					}
					push_content = new WMLPushContent(wml_deck);
				} catch (Exception e) {
					MessageWriters.ErrorMsg.println("Error decoding WML deck: "+e.getMessage());
					return null;
				}
				break;
			case 5:
				try {
					WBXMLParser  wbxml_parser = new WBXMLParser();
					SIBuilder siBuilder = new SIBuilder();
					wbxml_parser.setDocumentHandler(siBuilder.getDocumentHandler());
					InputSource is = new InputSource(new ByteArrayInputStream(data));
					is.setEncoding(charset);
					wbxml_parser.parse(is);
					push_content = siBuilder.getMessage();
					// If the builder produced no message, the method returns null without logging.
					if (push_content == null)
						return null;
				} catch (Exception e) {
					MessageWriters.ErrorMsg.println("Error decoding SI: "+e.getMessage());
					return null;
				}
				break;
			case 6:
				try {
					WBXMLParser  wbxml_parser = new WBXMLParser();
					SLBuilder slBuilder = new SLBuilder();
					wbxml_parser.setDocumentHandler(slBuilder.getDocumentHandler());
					InputSource is = new InputSource(new ByteArrayInputStream(data));
					is.setEncoding(charset);
					wbxml_parser.parse(is);
					push_content = slBuilder.getMessage();
					if (push_content == null)
						return null;
				} catch (Exception e) {
					MessageWriters.ErrorMsg.println("Error decoding SL: "+e.getMessage());
					return null;
				}
				break;
         // These type numbers get a "not handled" message, while every other unlisted number is
         // reported as unknown.
         case 0:
         case 1:
         case 3:
         case 7:
         case 8:
				MessageWriters.ErrorMsg.println("Encoded Type "+ accepted_type +" not handled");
            return null;
         default:
				MessageWriters.ErrorMsg.println("Unknown WBXML encoding type: "+ accepted_type);
            return null;
      }
		// Control reaches this line only through the three decoding cases, each of which either
		// assigns push_content or returns.
		push_content.setData(data);
		push_content.setEncType(accepted_type);
		return push_content;
   }

   /**
    * @return true if the file extension denotes WBXML content
    */
   public static boolean isFileExtSupported(String str)	{
		// The suffix check is case-sensitive and includes the dot, so "news.SIC" and "newssic"
		// both return false.
		if (str == null || str.length() ==0)
			return false;
		if (str.endsWith(".sic"))
			return true;
		if (str.endsWith(".slc"))
			return true;
		if (str.endsWith(".wmlc"))
			return true;
		return false;
   }

   /**
    * @return true if the encoded type can be decoded
    */
   public static boolean isTypeSupported(int type)	{
      // This is a linear scan over supportedTypes.
      for (int i=0; i < supportedTypes.length; i++) {
       	if (supportedTypes[i] == type)
         	return true;
      }
      return false;
   }

   public static final int MAX_BXML_VERSION = 2;
   public static final int MIN_BXML_VERSION = 0;
   /**
    * This list holds the same four types that decodePushMessage decodes, so the two must change
    * together.
    */
   static final int[] supportedTypes =	{
		5,
		6,
		4,
		9
		};

	/**
	 * Decodes the example SI and SL bytecode using the default character encoding. It prints each
	 * result, or a failure line when decoding returns null.
	 */
	public static void main(String [] args) {
		byte[] source = null;
		PushMessage message = null;
		System.out.println("*** TESTING SI ***");
		source = SIBuilder.getExampleBytecode();
		message = new PushMessage();
		message.setCharSet(CharacterEncoding.getDefault().toString());
		PushContent pc = PushDecoderFactory.decodePushMessage(source, message);
		if (pc == null) {
			System.out.println("*** Decode of SI Failed!*** \n");
		} else {
			System.out.println(pc.toString());
		}
		System.out.println("*** TESTING SL ***");
		source = SLBuilder.getExampleBytecode();
		message = new PushMessage();
		message.setCharSet(CharacterEncoding.getDefault().toString());
		pc = PushDecoderFactory.decodePushMessage(source, message);
		if (pc == null) {
			System.out.println("Decode of SL Failed!\n");
		} else { System.out.println(pc.toString()); }
	}
} //End class
