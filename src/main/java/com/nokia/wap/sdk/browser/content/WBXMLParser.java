/*
 * Decodes a WBXML byte stream into SAX 1 events for the registered DocumentHandler. parse reads
 * the whole input into memory. parseDocument then reads the header, picks the character encoding
 * and the token dictionary, and walks the body token by token, with readAttributes and readValue
 * decoding attributes and text. All readers share one cursor, pos, over the data array, and string
 * table offsets are relative to stringTableStart. Open element names are kept on a stack so that
 * END tokens, or the end of the data, can close them.
 */
package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.push.WMLToken;
import com.nokia.wap.sdk.util.CharacterEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Stack;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * A SAX 1 parser for WAP binary XML (WBXML 1.0 to 1.3) documents of the types that
 * {@link WMLTokenDictionary} knows: WML 1.1-1.3, SI 1.0 and SL 1.0. WML variable references
 * come out as <code>$(name:e)</code>, <code>$(name:u)</code> and <code>$(name)</code>; opaque
 * SI dates as <code>yyyy-MM-ddTHH:mm:ssZ</code>. The end of the data closes all open elements.
 * The locator's column number is the byte offset.
 */
public class WBXMLParser implements Parser {

    /**
     * Receives the SAX events; the default HandlerBase ignores them until setDocumentHandler
     * replaces it.
     */
    private DocumentHandler documentHandler = new HandlerBase();
    /**
     * Used only when the document's own public ID finds no dictionary.
     */
    private int defaultPublicID = WMLToken.DOCTYPE_UNKNOWN;

    /**
     * Both are null until a parse gets past the header; the getters report the last document
     * parsed.
     */
    private WMLTokenDictionary dictionary = null;
    private CharacterEncoding encoding = null;

    /**
     * The whole document. pos is the next byte to read and, through the locator, the reported
     * column; the string table occupies the bytes from stringTableStart up to but not including
     * stringTableEnd.
     */
    private byte[] data;
    private int pos;
    private int stringTableStart;
    private int stringTableEnd;
    private String systemId;
    private String publicId;

    /**
     * Reads the live fields, so a handler asking during a callback sees the offset just after the
     * token being reported.
     */
    private final Locator locator = new Locator() {
        public String getPublicId() {
            return publicId;
        }

        public String getSystemId() {
            return systemId;
        }

        public int getLineNumber() {
            return -1;
        }

        public int getColumnNumber() {
            return pos;
        }
    };

    public WBXMLParser() {
    }

    /**
     * Set the public ID whose dictionary decodes documents with an unknown or unrecognised
     * public ID.
     */
    public void setDefaultPublicID(int publicID) {
        defaultPublicID = publicID;
    }

    /**
     * Return the version of the parsed document's type, e.g. "1.1" for WML 1.1, or null.
     */
    public String getContentVersion() {
        return dictionary != null ? dictionary.getVersion() : null;
    }

    /**
     * Return the character encoding of the parsed document, or null.
     */
    public CharacterEncoding getCharacterEncoding() {
        return encoding;
    }

    public void setLocale(Locale locale) throws SAXException {
    }

    public void setEntityResolver(EntityResolver resolver) {
    }

    public void setDTDHandler(DTDHandler handler) {
    }

    public void setDocumentHandler(DocumentHandler handler) {
        documentHandler = handler;
    }

    public void setErrorHandler(ErrorHandler handler) {
    }

    public void parse(String systemId) throws SAXException, IOException {
        parse(new InputSource(systemId));
    }

    /**
     * Each parse clears the results of the previous one first, so a parse that fails early leaves
     * no stale public ID, dictionary or encoding behind.
     */
    public void parse(InputSource source) throws SAXException, IOException {
        systemId = source.getSystemId();
        publicId = null;
        dictionary = null;
        encoding = null;
        InputStream in = source.getByteStream();
        // Without a byte stream the system ID is opened as a URL; a character stream in the source
        // is not read.
        if (in == null) {
            in = new URL(systemId).openStream();
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        try {
            // Reads until read stops returning bytes, and closes the stream even when reading
            // fails.
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        data = buf.toByteArray();
        pos = 0;
        parseDocument(source.getEncoding());
    }

    private void parseDocument(String fallbackEncoding) throws SAXException {
        // The header is version, public ID, charset and string table length, each after the first
        // an mb_u_int32. A public ID of 0 means the next integer is the offset of the ID string in
        // the string table.
        readByte(); // WBXML version
        int id = readInt();
        int idIndex = id == 0 ? readInt() : -1;
        int mib = readInt();
        stringTableEnd = readInt();
        // Example: a table length of 10 read when pos is 5 puts the table at bytes 5 to 14, and
        // the body starts at 15. A length beyond the remaining bytes is rejected before anything
        // is read from the table.
        if (stringTableEnd > data.length - pos) {
            throw error("Unexpected end of data");
        }
        stringTableStart = pos;
        stringTableEnd += pos;
        pos = stringTableEnd;

        // The encoding must be settled before the public ID string is read from the table, since
        // tableString decodes with it. A MIB of 0 falls through to the source's encoding, then to
        // the platform default.
        encoding = mib != 0 ? CharacterEncoding.findEncoding(mib) : null;
        if (encoding == null) {
            encoding = CharacterEncoding.findEncoding(fallbackEncoding);
        }
        if (encoding == null) {
            encoding = CharacterEncoding.getDefault();
        }
        if (idIndex >= 0) {
            publicId = tableString(idIndex);
            dictionary = WMLTokenDictionary.getDictionary(publicId);
        } else {
            dictionary = WMLTokenDictionary.getDictionary(id);
        }
        if (dictionary == null) {
            dictionary = WMLTokenDictionary.getDictionary(defaultPublicID);
        }
        if (dictionary == null) {
            throw error("Unknown document type " + (publicId != null ? publicId : String.valueOf(id)));
        }

        documentHandler.setDocumentLocator(locator);
        documentHandler.startDocument();
        Stack open = new Stack();
        int page = 0;
        // Tag tokens read while page is nonzero have no dictionary names and are rejected; the
        // global tokens listed below act on any page.
        while (pos < data.length) {
            int token = readByte();
            switch (token) {
            case WMLToken.GT_SWITCH_PAGE:
                page = readByte();
                break;
            case WMLToken.GT_END:
                if (open.isEmpty()) {
                    throw error("END outside an element");
                }
                documentHandler.endElement((String) open.pop());
                break;
            case WMLToken.GT_ENTITY:
            case WMLToken.GT_STR_I:
            case WMLToken.GT_STR_T:
            case WMLToken.GT_EXT_I_0:
            case WMLToken.GT_EXT_I_1:
            case WMLToken.GT_EXT_I_2:
            case WMLToken.GT_EXT_T_0:
            case WMLToken.GT_EXT_T_1:
            case WMLToken.GT_EXT_T_2:
            case WMLToken.GT_EXT_0:
            case WMLToken.GT_EXT_1:
            case WMLToken.GT_EXT_2:
            case WMLToken.GT_OPAQUE:
                // Each text token gives its own characters call, so adjacent strings arrive as
                // separate calls.
                char[] text = readValue(token, false).toCharArray();
                documentHandler.characters(text, 0, text.length);
                break;
            case WMLToken.GT_PI:
                // A processing instruction is encoded like an attribute list: its first attribute
                // gives the target and the data.
                AttributeListImpl pi = new AttributeListImpl();
                readAttributes(pi);
                documentHandler.processingInstruction(pi.getName(0), pi.getValue(0));
                break;
            default:
                // The low six bits name the tag, bit 0x80 says attributes follow and bit 0x40 says
                // content follows. A LITERAL tag takes its name from the string table.
                String name = (token & 0x3F) == WMLToken.GT_LITERAL ? tableString(readInt())
                        : page == 0 ? dictionary.getTag(token & 0x3F) : null;
                if (name == null) {
                    throw error("Unknown tag token 0x" + Integer.toHexString(token));
                }
                AttributeListImpl attrs = new AttributeListImpl();
                if ((token & 0x80) != 0) {
                    readAttributes(attrs);
                }
                documentHandler.startElement(name, attrs);
                // An element without content is ended at once; one with content stays open until
                // its END token.
                if ((token & 0x40) != 0) {
                    open.push(name);
                } else {
                    documentHandler.endElement(name);
                }
            }
        }
        // Data that ends inside elements still yields balanced start and end events.
        while (!open.isEmpty()) {
            documentHandler.endElement((String) open.pop());
        }
        documentHandler.endDocument();
    }

    /**
     * Reads attributes up to their END token into the list.
     */
    private void readAttributes(AttributeListImpl attrs) throws SAXException {
        // name and value hold the attribute being built. It is added only when the next attribute
        // start or the closing END arrives, because value tokens may keep extending it.
        String name = null;
        StringBuffer value = new StringBuffer();
        int page = 0;
        for (int token = readByte(); token != WMLToken.GT_END; token = readByte()) {
            if (token == WMLToken.GT_SWITCH_PAGE) {
                page = readByte();
            } else if (token == WMLToken.GT_LITERAL || (token < 0x80 && token > WMLToken.GT_LITERAL
                    && token != WMLToken.GT_EXT_I_0 && token != WMLToken.GT_EXT_I_1
                    && token != WMLToken.GT_EXT_I_2)) {
                // Tokens below 0x80 above LITERAL, other than the EXT_I ones, start a new
                // attribute; the dictionary's start entry may already carry a value prefix.
                if (name != null) {
                    attrs.addAttribute(name, "CDATA", value.toString());
                }
                String[] start;
                if (token == WMLToken.GT_LITERAL) {
                    String s = tableString(readInt());
                    int eq = s.indexOf('=');
                    // A literal start may hold name=prefix; without '=' the whole string is the
                    // name and the value starts empty.
                    start = eq < 0 ? new String[] { s, "" } : new String[] { s.substring(0, eq), s.substring(eq + 1) };
                } else {
                    start = page == 0 ? dictionary.getAttributeStart(token) : null;
                }
                if (start == null) {
                    throw error("Unknown attribute token 0x" + Integer.toHexString(token));
                }
                name = start[0];
                value.setLength(0);
                value.append(start[1]);
            } else if (name == null) {
                throw error("Attribute value without an attribute");
            } else if ((token >= 0x85 && token < 0xC0) || token >= 0xC5) {
                String s = page == 0 ? dictionary.getAttributeValue(token) : null;
                if (s == null) {
                    throw error("Unknown attribute value token 0x" + Integer.toHexString(token));
                }
                value.append(s);
            } else {
                value.append(readValue(token, true));
            }
        }
        if (name != null) {
            attrs.addAttribute(name, "CDATA", value.toString());
        }
    }

    /**
     * Reads the text a global token stands for: a string, an entity, a variable or opaque data.
     */
    private String readValue(int token, boolean inAttribute) throws SAXException {
        // Each case leaves pos after the token's operands, so the caller's loop can read the next
        // token directly.
        switch (token) {
        case WMLToken.GT_ENTITY:
            // The entity operand is a Unicode code point, which becomes one or two chars.
            return new String(Character.toChars(readInt()));
        case WMLToken.GT_STR_I:
            return inlineString();
        case WMLToken.GT_STR_T:
            return tableString(readInt());
        case WMLToken.GT_EXT_I_0:
            return "$(" + inlineString() + ":e)";
        case WMLToken.GT_EXT_I_1:
            return "$(" + inlineString() + ":u)";
        case WMLToken.GT_EXT_I_2:
            return "$(" + inlineString() + ")";
        case WMLToken.GT_EXT_T_0:
            return "$(" + tableString(readInt()) + ":e)";
        case WMLToken.GT_EXT_T_1:
            return "$(" + tableString(readInt()) + ":u)";
        case WMLToken.GT_EXT_T_2:
            return "$(" + tableString(readInt()) + ")";
        case WMLToken.GT_OPAQUE:
            int length = readInt();
            // Checked before copying, so a length past the end of the data raises a parse error
            // rather than an array exception.
            if (pos + length > data.length) {
                throw error("Unexpected end of data");
            }
            byte[] opaque = new byte[length];
            System.arraycopy(data, pos, opaque, 0, length);
            pos += length;
            // Only attribute values in SI documents are read as dates; opaque data elsewhere is
            // decoded as text.
            if (inAttribute && dictionary.getPublicID() == WMLToken.DOCTYPE_SI_1_0) {
                return opaqueDate(opaque);
            }
            return encoding.decodeString(opaque);
        default: // EXT_0, EXT_1, EXT_2 carry nothing
            return "";
        }
    }

    /**
     * Turns a packed BCD date (up to 7 bytes, yyyyMMddHHmmss, trailing zero bytes left out)
     * into "yyyy-MM-ddTHH:mm:ssZ".
     */
    private static String opaqueDate(byte[] bcd) {
        // Each byte gives two digits, high nibble first. Example: three bytes give six digits, and
        // eight '0' characters pad them to the 14 digits the format needs.
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < bcd.length; i++) {
            digits.append((char) ('0' + ((bcd[i] >> 4) & 0x0F))).append((char) ('0' + (bcd[i] & 0x0F)));
        }
        while (digits.length() < 14) {
            digits.append('0');
        }
        String d = digits.toString();
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + "T"
                + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14) + "Z";
    }

    private String inlineString() throws SAXException {
        // The string runs to its null terminator; pos ends past the terminator, which is one or
        // two bytes depending on the encoding.
        int start = pos;
        pos = stringEnd(start, data.length);
        String s = encoding.decodeString(copy(start, pos));
        pos += terminatorLength();
        return s;
    }

    private String tableString(int offset) throws SAXException {
        int start = stringTableStart + offset;
        // The offset must point inside the table, and the scan for the terminator stops at the
        // table's end.
        if (offset < 0 || start >= stringTableEnd) {
            throw error("Bad string table offset " + offset);
        }
        return encoding.decodeString(copy(start, stringEnd(start, stringTableEnd)));
    }

    /**
     * Return the index of the terminating null character of the string at start.
     */
    private int stringEnd(int start, int limit) throws SAXException {
        int width = terminatorLength();
        // In a two-byte encoding the scan steps by two from start, so only an aligned pair of zero
        // bytes ends the string.
        for (int i = start; i + width <= limit; i += width) {
            if (data[i] == 0 && data[i + width - 1] == 0) {
                return i;
            }
        }
        throw error("Unterminated string");
    }

    /**
     * The null character is two bytes in UCS-2/UTF-16, else one.
     */
    private int terminatorLength() {
        // Decided by the encoding's Java name, so any UTF-16 variant uses two-byte terminators.
        return encoding.getJavaName().startsWith("UTF-16") ? 2 : 1;
    }

    private byte[] copy(int start, int end) {
        byte[] b = new byte[end - start];
        System.arraycopy(data, start, b, 0, b.length);
        return b;
    }

    private int readByte() throws SAXException {
        if (pos >= data.length) {
            throw error("Unexpected end of data");
        }
        // The mask gives 0 to 255 rather than a signed byte; running past the end throws instead
        // of returning a sentinel.
        return data[pos++] & 0xFF;
    }

    /**
     * Reads a multi-byte unsigned integer (mb_u_int32).
     */
    private int readInt() throws SAXException {
        // Seven bits per byte, most significant first, continuing while the high bit is set.
        // Example: bytes 0x81 0x20 give 1, then (1 << 7) | 0x20 = 160.
        int value = 0;
        int b;
        do {
            b = readByte();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    private SAXParseException error(String message) {
        // Errors carry the locator, so whoever catches one can see the byte offset where decoding
        // stopped.
        return new SAXParseException(message, locator);
    }
}
