/*
 * Holds one header's name and value, and splits the value into comma-separated HeaderValue
 * elements while keeping quoted commas inside their element.
 */
package com.nokia.wap.sdk.http;

import java.util.Vector;

/**
 * One HTTP header: a name and its value.
 */
public class Header {
    private String m_name;
    private String m_value;

    public Header(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public Header(String name, int value) {
        this(name, Integer.toString(value));
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * Splits the value at the commas that are outside quotes.
     * @return one HeaderValue per element
     */
    public Vector getHeaderValues() {
        Vector v = new Vector();
        boolean quoted = false;
        int start = 0;
        // The loop runs one index past the end so the last element is taken without a trailing
        // comma; for a, "b,c", d it yields a, "b,c" and d.
        for (int i = 0; i <= m_value.length(); i++) {
            if (i == m_value.length() || (m_value.charAt(i) == ',' && !quoted)) {
                String element = m_value.substring(start, i).trim();
                // Empty elements, as between the commas of "a,,b", are dropped.
                if (element.length() > 0) {
                    v.addElement(new HeaderValue(element));
                }
                // The next element starts after the comma; a leading space is removed by trim.
                start = i + 1;
            } else if (m_value.charAt(i) == '"') {
                quoted = !quoted;
            }
        }
        return v;
    }

    public String toString() {
        return m_name + ": " + m_value;
    }
}
