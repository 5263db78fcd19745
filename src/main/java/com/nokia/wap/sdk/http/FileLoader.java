package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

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
        String path = url.getPath();
        // A raw path ("file:///" + name, File.toURL) is used as it is; an encoded one
        // (File.toURI().toURL()) is decoded.
        if (!new File(path).exists()) {
            try {
                path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException e) {
                // a stray '%' in a raw path: FileInputStream reports the file missing
            }
        }
        byte[] filedata = URLutil.convertStream(new FileInputStream(path));
        URLresponse response = new URLresponse(filedata);
        String mimeType = UrlLibrary.getMimeType(UrlLibrary.getFileName(url));
        response.setMimeType(mimeType);
        if (mimeType.startsWith("text/")) {
            response.setCharSet(CharacterEncoding.getDefault().getMIMEName());
        }
        return response;
    }
}
