/*
 * Compiles a fetched WMLScript text into binary and runs it in the browser. process rebuilds the
 * decoded lines with '\n', encodes them back in the response charset, compiles them with the
 * WMLScript encoder, and stores the binary in the response as application/vnd.wap.wmlscriptc. A
 * compile error offers to open the decoded source in an editor and then throws; an interrupt or an
 * empty result also throws before gotoScript is reached.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.EncoderManager;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JOptionPane;

final class WMLScriptHandler implements ContentTypeHandler
{
    public String getContentType() { return "text/vnd.wap.wmlscript"; }
    
    public void process(URLresponse inu, GoRequest go_req, InternalWMLBrowser browser) throws Exception
    {
        byte[] received_bytes;
        MessageWriters.StatusMsg.print(STATUS_MSG_COMPILINGWMLS + go_req.getUrl().toExternalForm());
        received_bytes = inu.getData();
        // This decoded copy is used only for the editor prompt.
        String source = new String(received_bytes, CharacterEncoding.findEncoding(inu.getCharSet()).getJavaName());

        try
        {
            // With no data nothing is compiled, and the empty bytes make the final check throw.
            if (inu.getDataLength() > 0)
            {
                BufferedReader rie = new BufferedReader(new StringReader(new String(received_bytes, inu.getCharSet())));
                StringBuffer wmlstxt = new StringBuffer();
                try
                {
                    String txt = rie.readLine();
                    while (txt != null)
                    {
                        wmlstxt.append(txt);
                        wmlstxt.append('\n');
                        // read next line
                        txt = rie.readLine();
                    }
                    // If reading fails before this line, the original bytes are compiled
                    // unchanged.
                    received_bytes = wmlstxt.toString().getBytes(inu.getCharSet());
                }
                catch (IOException ex) { }
                // encode
                received_bytes = EncoderManager.getWmlsEncoder().convertToBinary(go_req.getUrl(), inu.getCharSet(), received_bytes);
                inu.setData(received_bytes);
            }
            inu.setMimeType("application/vnd.wap.wmlscriptc");
        }
        catch (Exception ex)
        {
            String msg =
                "The following error occurred:\n" +
                ex.getMessage() +
                "\nDo you want to view the content in an editor?";
            
            if (JOptionPane.showConfirmDialog(null, msg, "Encoding Error ...", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                Toolkit.getToolkitUI().createNewEditor(null,new StringReader(source),"text/vnd.wap.wmlscript");
            // The exception carries no message; the reason was already shown in the dialog.
            throw new Exception();
        }
        
        MessageWriters.StatusMsg.print("Ready");
        
        if (Thread.currentThread().isInterrupted())
        {
            // Setting the flag again keeps the interrupt visible to the caller.
            Thread.currentThread().interrupt();
            throw new Exception();
        }
        
        // Null or empty compiler output is an error; otherwise the binary is passed to the browser
        // as a stream with the response charset.
        if (received_bytes == null || received_bytes.length == 0)
            throw new Exception();
        else
            browser.gotoScript(new ByteArrayInputStream(received_bytes), go_req, inu.getCharSet());
    }
}
