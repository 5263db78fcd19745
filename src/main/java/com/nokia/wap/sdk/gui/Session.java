/*
 * Listens as a change listener on the URLloader singleton and turns each change into three
 * property-change events: URL, MIME type and data size. Each event's source is cast to
 * URLresponse; a null source fires nothing.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.AbstractBean;

import java.net.URL;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A class which holds changing information
 * about the Browser's current state.
 */
public class Session extends AbstractBean implements ChangeListener {

	public final static String URL_NAME = "URL";
	public final static String MIME_TYPE_NAME = "MIME-Type";
	public final static String SIZE_NAME = "Size";

	public Session() {
		super();
		// listen to the Loader.
		URLloader.getInstance().addChangeListener(this);
	}

	public void stateChanged(ChangeEvent ev) {
		URLresponse response = (URLresponse) ev.getSource();
		if (response == null) {
			return;
		}
		URL url = response.getURL();
		if ( url == null)	{
			// A null URL is reported as the text "The URL is Unknown"; in every call the value
			// goes as the second argument with null as the third.
			this.firePropertyChange(URL_NAME, "The URL is Unknown" , null);
		} else {
			this.firePropertyChange(URL_NAME, url.toExternalForm() , null);
		}
		this.firePropertyChange(MIME_TYPE_NAME, response.getMimeType() , null);
		int size = response.getDataLength();
		this.firePropertyChange(SIZE_NAME, new Integer(size) , null);
	}
}
