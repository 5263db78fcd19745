/*
 * Compiles a fetched WML text deck into WML binary and then shows it in the browser. process
 * decodes the response with its declared charset, trims leading whitespace, rejoins the lines with
 * '\n', re-encodes and compiles them, and stores the result in the response as
 * application/vnd.wap.wmlc. A WBXMLParser then reads that binary into a WMLDeckBuilder, and the
 * finished deck gets its version, bytes, encoding and source before the browser enters it and goes
 * to the requested card. Compile and parse errors offer to open the decoded source in an editor,
 * while an interrupt or missing binary is rethrown without that prompt.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.EncoderManager;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLDeck;
import com.nokia.wap.sdk.wml.WMLDeckBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JOptionPane;

import org.xml.sax.InputSource;

final class WMLHandler implements ContentTypeHandler
{
    public String getContentType() { return "text/vnd.wap.wml"; }
    
    public void process(URLresponse inu, GoRequest go_req, InternalWMLBrowser browser) throws Exception
    {
        // Stays true for compile and parse errors; it is set false just before the two deliberate
        // throws so the catch skips the editor prompt for them.
        boolean show_editor = true;
        MessageWriters.StatusMsg.print("Compiling WML source file: " + inu.getURL().toExternalForm());
        
        CharacterEncoding ce = CharacterEncoding.findEncoding(inu.getCharSet());
        MessageWriters.DetailMsg.println("WMLHandler.process: charset=" + inu.getCharSet() + " ("+ce+")");
        String wmltxt = ce.decodeString(inu.getData());
        
        try
        {
            // Empty decoded text skips compilation, so the response bytes are parsed as they were
            // received.
            if (wmltxt.length() > 0)
            {
                // skip leading whitespace
                int i = 0;
                while (i < wmltxt.length() && Character.isWhitespace(wmltxt.charAt(i))) ++i;
                // For example "\r\n <wml>" stops with i=3 and becomes "<wml>".
                if (0 < i) wmltxt = wmltxt.substring(i);
                // readLine splits on \n, \r or \r\n, so "a\r\nb" is rebuilt as "a\nb\n", with a
                // newline after the last line too.
                BufferedReader rie = new BufferedReader(new StringReader(wmltxt));
                StringBuffer wmlsrc = new StringBuffer();
                try
                {
                    String txt = rie.readLine();
                    while (txt != null)
                    {
                        wmlsrc.append(txt);
                        wmlsrc.append('\n');
                        // read next line
                        txt = rie.readLine();
                    }
                }
                catch (IOException ex) { }
                // encode
                inu.setData(EncoderManager.getWmlEncoder().convertToBinary(inu.getURL(), ce.getMIMEName(), ce.encodeString(wmlsrc.toString())));

            }

            inu.setMimeType("application/vnd.wap.wmlc");
            
            // Calling interrupt again keeps the interrupt flag set for the caller.
            if (Thread.currentThread().isInterrupted())
            {
                Thread.currentThread().interrupt();
                show_editor = false;
                throw new Exception();
            }
            MessageWriters.StatusMsg.print("Ready");
            
            // Without binary data there is nothing to parse, so this fails without the editor
            // prompt.
            if (inu.getData() == null)
            {
                show_editor = false;
                throw new Exception();
            }
            
            WBXMLParser p = new WBXMLParser();
            p.setDefaultPublicID(WMLTokenDictionary.getDefaultPublicID());
            
            InputSource in = new InputSource(new ByteArrayInputStream(inu.getData()));
            in.setSystemId(inu.getURL().toExternalForm());
            // The parser is given the same charset name that the compiler was given.
            in.setEncoding(ce.getMIMEName());
            
            WMLDeckBuilder db = new WMLDeckBuilder();
            
            p.setDocumentHandler(db.getDocumentHandler());
            
            p.parse(in);
            
            WMLDeck deck = db.getWMLDeck();
            
            // Without a deck the method returns without navigating and without an error.
            if (deck != null)
            {
                deck.setVersion(p.getContentVersion());
                deck.setContent(inu);
                deck.setByteCode(inu.getData());
                deck.setEncoding(p.getCharacterEncoding());
                // The stored source is the trimmed decoded text, not the newline-rebuilt copy that
                // was compiled.
                deck.setSource(wmltxt);
                
                deck.enterDeck(go_req.getUrl());
                browser.gotoCard(deck, go_req);
            }
            return;
        }
        catch (Exception ex)
        {
            // A failure is rethrown with the deck's URL and the reason, the two deliberate throws
            // as they are. Only errors other than those let the user open the decoded source first.
            if (show_editor)
            {
                String msg =
                    "The following error occurred:\n" +
                    ex.getMessage() +
                    "\nDo you want to view the content in an editor?";

                if (JOptionPane.showConfirmDialog(null, msg, "Encoding Error ...", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    Toolkit.getToolkitUI().createNewEditor(null,new StringReader(wmltxt),"text/vnd.wap.wml");
            }
            throw show_editor ? new Exception(inu.getURL().toExternalForm() + ": " + ex.getMessage()) : ex;
        }
    }
    
    /**
     * Formats a byte as two uppercase hex digits; masking first keeps negative bytes in range, so
     * (byte)0xA3 gives c0=10 and c1=3, which yields "A3".
     */
    private static String toString(byte b)
    {
        int c0 = (b & 0xf0) >>> 4;
        int c1 = (b & 0x0f);
        return new StringBuffer().append((c0 >= 10) ? (char)('A' + (c0 - 10)) : (char)('0' + c0)).append((c1 >= 10) ? (char)('A' + (c1 - 10)) : (char)('0' + c1)).toString();
    }
    
    /**
     * Joins the hex pairs in brackets, for example "[0A,FF]", or returns "null" for a null array.
     */
    private static String toString(byte[] b)
    {
        StringBuffer s = new StringBuffer();
        if (null != b)
        {
            s.append('[');
            for (int i = 0; i < b.length; ++i)
            {
                if (i > 0) s.append(',');
                s.append(toString(b[i]));
            }
            s.append(']');
        }
        else
            s.append("null");
        return s.toString();
    }
}
