/*
 * Reads a jar: URL fully into memory and wraps the bytes in a URLresponse whose MIME type is
 * guessed from the entry's file name. Text types are decoded with the default CharacterEncoding,
 * rejoined line by line with '\n' and re-encoded, so "a\r\nb" becomes "a\nb\n", and the charset is
 * set to that encoding. Other types keep their bytes unchanged.
 */
package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class JarLoader implements MessageWriters {
    public URLresponse load(URLrequest request) throws Exception {
        try {
            byte[] filedata = null;
            URL url = request.getURL();
            // The cast makes any URL whose connection is not a JarURLConnection fail with
            // ClassCastException, which reaches the caller.
            URLConnection connection = (JarURLConnection) url.openConnection();
            connection.connect();
            InputStream stream = connection.getInputStream();
            filedata = URLutil.convertStream(stream);
            stream.close();
            String filename = UrlLibrary.getFileName(url);
            String mimeType = UrlLibrary.getMimeType(filename);
            URLresponse response;
            if (mimeType.startsWith("text/")) {
                CharacterEncoding defaultEncoding = CharacterEncoding.getDefault();
                StringReader textReader = new StringReader(new String(filedata, defaultEncoding.getJavaName()));
                BufferedReader bufReader = new BufferedReader(textReader);
                StringBuffer strText = new StringBuffer();
                for (String temp = bufReader.readLine(); temp != null; temp = bufReader.readLine()) {
                    strText.append(temp);
                    strText.append('\n');
                }
                response = new URLresponse(strText.toString().getBytes(defaultEncoding.getJavaName()));
                response.setCharSet(defaultEncoding.getMIMEName());
                response.setMimeType(mimeType);
            } else {
                response = new URLresponse(filedata);
                response.setMimeType(mimeType);
            }
            return response;
        } catch (Exception e) {
            throw e;
        }
    }
}
