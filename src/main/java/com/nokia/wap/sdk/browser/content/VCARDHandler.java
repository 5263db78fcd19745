/*
 * Reads the vCard body line by line and shows every non-empty line in a dialog. It also builds an
 * alert from the name and all TEL lines.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.MessageWriters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

class VCARDHandler implements ContentTypeHandler{

	public String getContentType(){
		return "text/x-vCard";
	}

	public void process(URLresponse response,GoRequest requestCtx,InternalWMLBrowser ui) throws Exception{
		// Each matching TEL line is appended whole and followed by a newline.
		String phones="";
		String shortName="";
		String fullName="";
		StringBuffer vcard=new StringBuffer();
		InputStream inputstream = response.getDataStream();
		try{
			inputstream.reset();
		}
		catch(IOException ioexception){
		}
		final BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(inputstream));
		String line;
		while((line=bufferedreader.readLine())!=null){
			if(line.length()>0){
				vcard=vcard.append(line).append("\n");
				if(line.indexOf("TEL;")==0||line.indexOf("tel;")==0) phones=phones+line.substring(0)+"\n";
				// Upper- and lower-case prefixes are both accepted. A later N: or FN: line
				// overwrites an earlier one.
				if(line.indexOf("N:")==0||line.indexOf("n:")==0) shortName=line.substring(2);
				if(line.indexOf("FN:")==0||line.indexOf("fn:")==0) fullName=line.substring(3);
			}
		}
		// FN takes priority. With no FN, "N:Doe;Jo" plus "TEL;CELL:12" gives "Doe;Jo
		// TEL;CELL:12\n".
		String readme=(fullName.equals("")?shortName:fullName)+"     "+phones;
		JOptionPane.showMessageDialog(null,"A vCard document was read:\n"+vcard.toString()+"\nPlease check the device for further details.");
		ui.alert(readme);
		MessageWriters.StatusMsg.print("Ready");
		// Throwing makes ContentTypeExtension log a warning and set the status to "Loading
		// failed".
		if(Thread.currentThread().isInterrupted()){
			Thread.currentThread().interrupt();
			throw new Exception();
		}
	}
}
