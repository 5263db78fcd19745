package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Loads file: URLs. The MIME type comes from the file name; text is taken to be in the default
 * encoding.
 */
public class FileLoader {
    private static PropertySet preferences = null;

    public FileLoader() {
    }

    static PropertySet getPreferences() {
        if (preferences == null) {
            preferences = new PropertySet();
        }
        return preferences;
    }

    public URLresponse load(URLrequest request) throws IOException {
        URL url = request.getURL();
        byte[] filedata = URLutil.convertStream(new FileInputStream(url.getPath()));
        URLresponse response = new URLresponse(filedata);
        String mimeType = UrlLibrary.getMimeType(UrlLibrary.getFileName(url));
        response.setMimeType(mimeType);
        if (mimeType.startsWith("text/")) {
            response.setCharSet(CharacterEncoding.getDefault().getMIMEName());
        }
        return response;
    }
}
