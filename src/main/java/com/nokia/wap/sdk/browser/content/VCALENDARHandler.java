/*
 * Reads the response body line by line and keeps every non-empty line, which it shows in a modal
 * dialog. The lines of the first event block alone are joined into a short summary, which is
 * passed to the browser's alert.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.InternalWMLBrowser;
import com.nokia.wap.sdk.http.URLresponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

class VCALENDARHandler implements ContentTypeHandler{

	public String getContentType(){
		return "text/x-vCalendar";
	}

	public void process(URLresponse response,GoRequest requestCtx,InternalWMLBrowser ui) throws Exception{
		// Set to 1 between the event's begin and end markers, otherwise 0.
		int insideEvent=0;
		// Becomes true at the first end marker, so later events do not add to the summary.
		boolean finished=false;
		StringBuffer calendar=new StringBuffer();
		StringBuffer readme=new StringBuffer();
		InputStream inputstream=response.getDataStream();
		// Rewinds the stream if it supports it; when it does not, reading starts from the current
		// position.
		try{
			inputstream.reset();
		}
		catch(IOException ioexception){
		}
		final BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(inputstream));
		String line;
		while((line=bufferedreader.readLine())!=null){
			if(line.length()>0){
				calendar=calendar.append(line).append("\n");
				if(!finished){
					// A marker counts only at the start of a line, in exact upper case or as the
					// lower-case form with a space.
					if(line.indexOf("BEGIN:VEVENT")==0||line.indexOf("begin: vevent")==0){
						insideEvent=1;
						continue;
					}
					if(line.indexOf("END:VEVENT")==0||line.indexOf("end: vevent")==0){
						insideEvent=0;
						finished=true;
						continue;
					}
					// For example, "BEGIN:VEVENT", "SUMMARY:Lunch", "END:VEVENT" gives the summary
					// "SUMMARY:Lunch    ".
					if(insideEvent!=0) readme=readme.append(line).append("    ");
				}
			}
		}
		JOptionPane.showMessageDialog(null,"A vCalendar object has been read:\n"+calendar.toString()+"\nPlease check the device for further details.");
		ui.alert(readme.toString());
		// Throwing here lets the caller's catch report the load as failed.
		if(Thread.currentThread().isInterrupted()){
			Thread.currentThread().interrupt();
			throw new Exception();
		}
	}
}
