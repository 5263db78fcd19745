package com.nokia.wap.sdk.wml;

/**
 * Escapes text for WML source.
 */
public class WMLStringEncoder {

    private WMLStringEncoder() {
    }

    /**
     * Replaces the markup characters with entities, and non-breaking space, soft hyphen and
     * other characters outside ASCII with character references, so the text reads back the
     * same in any document encoding.
     *
     * @param s the text, may be null.
     * @return the encoded text, "" for null.
     */
    public static String encodeEntities(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            int ch = s.codePointAt(i);
            switch (ch) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                if (ch > 0x7E || (ch < 0x20 && ch != '\n' && ch != '\r' && ch != '\t')) {
                    sb.append("&#").append(ch).append(';');
                } else {
                    sb.append((char) ch);
                }
            }
        }
        return sb.toString();
    }
}
