package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.browser.content.WBXMLParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A <code>SIBuilder</code> constructs <code>ServiceIndication</code>
 * messages from a <code>org.xml.sax.DocumentHandler</code> (SAX) stream.
 *
 */
public class SIBuilder
{
    /**
     * Turns the SAX callbacks from the parser into calls on the owning builder. Character data
     * goes either to the current classed item or to the display text buffer. The builder creates
     * one handler and reuses it.
     */
    private static class DocumentHandler extends HandlerBase
    {
        private final SIBuilder builder;
        private StringBuffer displayTxtBuf;
        private Locator locator;

        /**
         * Creates a new <code>DocumentHandler</code> instance.
         *
         */
        DocumentHandler(SIBuilder _builder)
        {
            builder = _builder;
            displayTxtBuf = null;
            locator = null;
        }

        /**
         * Receive notification of character data. Text inside a classed
         * item becomes the item content, any other text is collected as
         * the display text.
         *
         * @param aChars The characters from the document.
         * @param aStart The start position in the character array.
         * @param aLength The number of characters to read from the array.
         * @exception SAXException Thrown on SAX error.
         */
        public void characters(char aChars[], int aStart, int aLength)
            throws SAXException
        {
            // A null array or an empty chunk returns before anything is recorded. If a document
            // yields no text, displayTxtBuf stays null and endDocument leaves the display message
            // unset.
            if ((aChars == null) || (aLength <= 0))
            {
                return;
            }
            String text = null;
            text = new String(aChars, aStart, aLength);
            builder.DebugOut("characters(\"" + text + "\")");

            // cur_item_class is non-null only between a class attribute and the end of the next
            // item element. While it is set, the text belongs to that item rather than to the
            // display message.
            if (builder.cur_item_class != null)
            {
                // the text of one item may arrive in several chunks, so join them.
                builder.cur_item_content = (builder.cur_item_content == null)
                    ? text : builder.cur_item_content + text;
            }
            else
            {
                // The buffer is created lazily, so null means no display text has been seen. This
                // is how endDocument tells "no text" apart from "empty text".
                if (displayTxtBuf == null)
                {
                    displayTxtBuf = new StringBuffer();
                }
                // Text outside classed items is appended across all elements with no separator.
                // Every such chunk in the document ends up in one display string.
                displayTxtBuf.append(text);
            }
        }

        /**
         * Receive notification of the end of the document.
         *
         * @exception SAXException Thrown on SAX error.
         */
        public void endDocument()
            throws SAXException
        {
            builder.DebugOut("endDocument()");

            // Assume the final display text is found in displayTxtBuf
            if (displayTxtBuf != null)
            {
                // The display message is set only here, once the whole document has been read.
                // cur_root must already hold the message, and only an si start element creates it.
                builder.cur_root.setDisplayMsg(displayTxtBuf.toString());
            }
        }

        /**
         * Receive notification of the end of an element.
         *
         * @param tag The element type name.
         * @exception SAXException Thrown on SAX error.
         */
        public void endElement(String tag)
            throws SAXException
        {
            builder.DebugOut("endElement(tag=\"" + tag + "\")");

            // Only the end of an item element matters. The item is stored only if a class
            // attribute was seen, and an item without one adds nothing.
            if (tag.equals("item"))
            {
                if (builder.cur_item_class != null)
                {
                    builder.DebugOut(
                        "adding InfoItem class=" + builder.cur_item_class + " -> " + builder.cur_item_content);
                    builder.cur_root.addItem(builder.cur_item_class, builder.cur_item_content);
                    // Clearing both fields sends any later character data back to the display
                    // text. It also keeps one item's class from leaking into the next item.
                    builder.cur_item_class = null;
                    builder.cur_item_content = null;
                }
            }
        }

        /**
         * Receive notification of some ignorable whitespace.
         *
         * @param aChars The characters from the XML document (<b>ignored</b>.)
         * @param aStart The start element in the character array.
         * @param aLength The number of characters to read from the array.
         * @exception SAXException Thrown on SAX error.
         */
        public void ignorableWhitespace(char[]aChars, int aStart, int aLength)
            throws SAXException
        {
            builder.DebugOut("ignorableWhitespace(\"" + new String(aChars, aStart, aLength) + "\")");
        }

        /**
         * Receive notification of a processing instruction.
         *
         * @param target The processing instruction target.
         * @param data The processing instruction data, or null if none.
         * @exception SAXException Thrown on SAX error.
         */
        public void processingInstruction(String target, String data)
            throws SAXException
        {
            builder.DebugOut("processingInstruction(target=\"" + target + "\", data=\"" + data + "\")");
        }

        /**
         * Receive a Locator object for document events.
         *
         * @param aLocator A locator for all SAX document events.
         */
        public void setDocumentLocator(Locator aLocator)
        {
            locator = aLocator;
        }

        /**
         * Receive notification of the beginning of the document.
         *
         * @exception SAXException Thrown on SAX error.
         */
        public void startDocument()
            throws SAXException
        {
            builder.DebugOut("startDocument()");
        }

        /**
         * Receive notification of the start of an element.
         *
         * @param tag The element type name.
         * @param attrs The attribute list for this element.
         * @exception SAXException Thrown on SAX error.
         */
        public void startElement(String tag, AttributeList attrs)
            throws SAXException
        {
            // The element is handled before its attributes. An si tag's own attributes then land
            // on the ServiceIndication just created, and an item's class is recorded before its
            // text arrives.
            builder.createElement(tag);
            if (attrs != null)
            {
                for (int i = 0; i < attrs.getLength(); i++)
                {
                    String name = null;
                    String value = null;
                    name = attrs.getName(i);
                    value = attrs.getValue(i);
                    builder.createAttribute(name, value);
                }
            }
            // This buffer only feeds the debug line below. It is built even when debugOn is false.
            StringBuffer buf = new StringBuffer();
            if (attrs != null)
            {
                buf.append('{');
                for (int i = 0; i < attrs.getLength(); i++)
                {
                    if (i > 0)
                    {
                        buf.append(',');
                    }
                    buf.append(attrs.getName(i));
                    buf.append('=');
                    buf.append('"');
                    buf.append(attrs.getValue(i));
                    buf.append('"');
                }
                buf.append('}');
            }
            else
            {
                // no attributes.
                buf.append("{}");
            }
            builder.DebugOut("startElement(tag=\"" + tag + "\", attrs=" + buf.toString() + ")");
        }
    }


    /**
     * Byte array. Contains the WBXML bytecode of an example
     * service indication document.
     *
     */
    private static byte[] example_bytecode =
    {
             0x00,
             0x05,                  // public id
             0x6A,                  // UTF-8
             0x00,                  // string table size = 0
             0x45,                  // <si> with content
               (byte) 0xC6,         // <indication> with attr & content
                 0x11,              // si-id=
                 0x03, '1', '2', 0x00, // "12" (inline string)
                 0x0D,              // href="http://www."
                 0x03, 'x', 'y', 'z', 0x00, // "xyz" (inline string)
                 (byte) 0x85,       // ".com/"
                 0x03, 'e', 'm', 'a', 'i', 'l', '/', '1', '2', '3', '/',
                       'a', 'b', 'c', '.', 'w', 'm', 'l', 0x00,
                                    // "email/123/abc.wml" (inline string)
               0x0A,
               (byte) 0xC3,
                 0x07,
                 0x19, (byte) 0x99,
                    0x06,
                    0x25, 0x15,
                    0x23, 0x15,
                    0x10,
                 (byte) 0xC3,
                   0x04,
                   0x19,
                     (byte) 0x99, 0x06,
                     0x30,
                     0x01,
                   0x03, 'Y', 'o', 'u', 0x20, 'h', 'a', 'v', 'e', 0x20, '4', 0x20,
                   'n', 'e', 'w', 0x20, 'e', '-', 'm', 'a', 'i', 'l', 's', 0x00,
                 0x01,
             0x01
    };

    /**
     * State variables. <b>Class private.</b> The semantics of <code>cur_root</code>
     * and <code>cur_item_content</code> depend on the current WBXML document
     * event.
     */
    private DocumentHandler documentHandler = null;
    /**
     * This stays null until an si start element is seen. Attribute handling and endDocument call
     * it without a null check, so an si element must come first.
     */
    private ServiceIndication cur_root = null;
    /**
     * Set by a class attribute on any element, not only on item. Reset to null when an item
     * element ends.
     */
    private String cur_item_class = null;
    /**
     * Holds the text of the current classed item. It stays null if the item had no text, and
     * addItem then receives null.
     */
    private String cur_item_content = null;

    /**
     * <code>debugOn</code> is true if debugging is activated.
     */
    private boolean debugOn = false;



    /**
     * Prints out a formatted debugging message to the console when
     * debugging is activated.
     */
    private void DebugOut(String pMsg)
    {
        if (debugOn)
        {
            System.out.println(new StringBuffer().append("SIBuilder: ").append(pMsg).toString());
        }
    }

    /**
     * Creates a new <code>SIBuilder</code> instance.
     *
     */
    public SIBuilder()
    {
        super();
    }



    /**
     * Returns the <code>org.xml.sax.DocumentHandler</code> to pass
     * to the <code>WBXMLParser</code>'s <code>setDocumentHandler</code> method.
     *
     * @return <code>DocumentHandler</code> instance to set in the
     * WBXMLParser's <code>setDocumentHandler</code> method.
     */
    public org.xml.sax.DocumentHandler getDocumentHandler()
    {
        // The handler is created once and reused. A second parse with the same builder shares the
        // same display text buffer, so earlier text is still in it.
        if (documentHandler == null)
        {
            documentHandler = new DocumentHandler(this);
        }
        return documentHandler;
    }

    /**
     * Returns the bytecode that corresponds to the example DOM.
     *
     * @return WBXML bytecode as a byte array.
     */
    public static byte[] getExampleBytecode()
    {
        // This hands out the static array itself, not a copy. Writing into it changes the example
        // for every later caller.
        return example_bytecode;
    }


    /**
     * Returns the constructed <code>ServiceIndication</code> message.
     *
     * @return <code>ServiceIndication</code> message.
     */
    public ServiceIndication getMessage()
    {
        // Returns null before parsing, or when the document had no si element.
        return cur_root;
    }


    //////////////////////////////////////////////////
    // direct API for WBXMLParser, excluding SAX

    /**
     * Creates an attribute for the DOM with the specified
     * <code>name</code> and <code>value</code> expressed as
     * strings.
     *
     * @param name String ;Name of the attribute.
     * @param value String ;Value of the attribute.
     */
    private void createAttribute(String name, String value)
    {
        // An attribute with a null name is logged and otherwise ignored.
        if (name == null)
        {
            // null attribute name (unallocated)
            DebugOut("Got null attr: value: " + value);
        }
        else if (name.equals("action"))
        {
            DebugOut("Got action value: " + value);
            try
            {
                // If setAction rejects the value with ParseException, the rejection is only
                // logged. The attribute is skipped and parsing goes on.
                cur_root.setAction(value);
            }
            catch (ParseException e)
            {
                // error
                DebugOut("Bad action value " + value);
            }
        }
        else if (name.equals("href"))
        {
            DebugOut("Got href value: " + value);
            URL _url = null;
            try
            {
                // A value that java.net.URL cannot parse returns early. setHref is then never
                // called and the href stays unset.
                _url = new URL(value);
            }
            catch (MalformedURLException e)
            {
                DebugOut("Bad URL");
                return;
            }
            cur_root.setHref(_url);
        }
        else if (name.equals("si-id"))
        {
            DebugOut("Got si-id value: " + value);
            cur_root.setID(value);
        }
        else if (name.equals("si-expires"))
        {
            DebugOut("Got si-expires value: " + value);
            Date _date = null;
            try
            {
                // If the date does not parse, setExpires is skipped and the expiry stays unset.
                _date = DateTime.stringToDate(value);
                cur_root.setExpires(_date);
            }
            catch (ParseException e)
            {
                DebugOut("Bad si-expires date");
            }
        }
        else if (name.equals("created"))
        {
            DebugOut("Got created value: " + value);
            Date _date = null;
            try
            {
                _date = DateTime.stringToDate(value);
                cur_root.setCreated(_date);
            }
            catch (ParseException e)
            {
                DebugOut("Bad created date");
            }
        }
        else if (name.equals("class"))
        {
            DebugOut("Got class value: " + value);
            // Only the class is recorded here. The item itself is added when its element ends,
            // paired with whatever text arrived in between.
            cur_item_class = value;
        }
        else
        {
            // Unimplemented attribute name
            DebugOut("Got Unrecognized tag: " + name);
        }

        // done
        return;
    }

    /**
     * Handles the start of an element. An <code>si</code> tag
     * creates a new <code>ServiceIndication</code>; the other
     * known tags are only logged.
     *
     * @param tag String naming the tag of the element.
     */
    private void createElement(String tag)
    {
        if (tag == null)
        {
            // null tag (unallocated)
            DebugOut("Null element tag");
        }
        else if (tag.equals("si"))
        {
            // Each si element replaces cur_root, so only the last one in a document is kept.
            DebugOut("Got si");

            // create a SI message.
            // all other tags require this tag, so we can safely get away with
            // this.
            cur_root = new ServiceIndication();
        }
        else if (tag.equals("indication"))
        {
            DebugOut("Got indication");
        }
        else if (tag.equals("info"))
        {
            DebugOut("Got info");
        }
        else if (tag.equals("item"))
        {
            DebugOut("Got item");
        }
        else
        {
            // Unimplemented element type
            DebugOut("Got Unrecognized tag: " + tag);
        }

        // done
        return;
    }

    //////////////////////////////////////////////////
    // Main entry point

    /**
     * The main entry point for this class. Parses the WBXML file
     * given as the first argument and prints the decoded message.
     *
     */
    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            System.out.println("Usage: SIBuilder < file>\n");
            System.exit(1);
        }

        // create wbxml parser
        WBXMLParser parser = new WBXMLParser();
        SIBuilder builder = new SIBuilder();
        // The handler must be installed before parse is called, or no events reach the builder.
        parser.setDocumentHandler(builder.getDocumentHandler());

        // parse the wbxml file
        try
        {
            // get File URL for file
            URL url = new File(args[0]).toURL();
            System.out.println("Parsing " + url.toString());

            // parse file
            parser.parse(url.toString());
        }
        catch (SAXParseException spe)
        {

            // Error generated by the parser
            System.err.println(
                "*** Parse error ***\n" +
                " col#=" + spe.getColumnNumber() +
                " line#=" + spe.getLineNumber() +
                " pubID=" + spe.getPublicId() +
                " sysID=" + spe.getSystemId());

            Exception x = spe;
            x.printStackTrace(System.err);
            System.exit(1);
        }
        catch (Exception e)
        {
            // Some other type of exception
            System.err.println("*** Exception: " + e);
            e.printStackTrace(System.err);
            System.exit(1);
        }



        // get message
        ServiceIndication msg = builder.getMessage();


        System.out.println("*** Decoded OK ****\n" + msg.toString());
    }

}
