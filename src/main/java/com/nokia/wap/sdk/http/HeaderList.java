package com.nokia.wap.sdk.http;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An ordered list of headers. Names are compared without regard to case.
 */
public class HeaderList {
    private Vector m_headers = new Vector();

    public HeaderList() {
    }

    /**
     * Parses "Name:value" lines.
     * @exception ParseException if a line has no ':'
     */
    public HeaderList(String text) throws ParseException {
        StringTokenizer lines = new StringTokenizer(text, "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new ParseException("Not a header line: " + line, 0);
            }
            append(new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
        }
    }

    public void append(Header header) {
        m_headers.addElement(header);
    }

    /**
     * Replaces the first header of the same name, else appends.
     */
    public void replace(Header header) {
        for (int i = 0; i < m_headers.size(); i++) {
            if (((Header) m_headers.elementAt(i)).getName().equalsIgnoreCase(header.getName())) {
                m_headers.setElementAt(header, i);
                return;
            }
        }
        append(header);
    }

    public boolean hasHeader(String name) {
        return getHeader(name) != null;
    }

    /**
     * @return the first header of that name, or null
     */
    public Header getHeader(String name) {
        for (int i = 0; i < m_headers.size(); i++) {
            Header h = (Header) m_headers.elementAt(i);
            if (h.getName().equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }

    public Enumeration elements() {
        return m_headers.elements();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_headers.size(); i++) {
            sb.append(m_headers.elementAt(i)).append('\n');
        }
        return sb.toString();
    }
}
