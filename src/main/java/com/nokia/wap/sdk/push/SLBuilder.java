package com.nokia.wap.sdk.push;

import com.nokia.wap.sdk.browser.content.WBXMLParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds a ServiceLoading message from the SAX events produced by WBXMLParser. Only the sl element
 * and its action and href attributes are used. Character data is only logged.
 */
public class SLBuilder
{

    // ------------ Inner Class -------------- //
    private static class DocumentHandler extends HandlerBase
    {
        private final SLBuilder builder;
        private StringBuffer displayTxtBuf;
        private Locator locator;

        /**
         * Creates a new <code>DocumentHandler</code> instance.
         *
         */
        DocumentHandler(SLBuilder _builder)
        {
            builder = _builder;
            displayTxtBuf = null;
            locator = null;
        }

        /**
         * Receive notification of character data. The text is only logged.
         *
         * @param aChars The characters from the document.
         * @param aStart The start position in the character array.
         * @param aLength The number of characters to read from the array.
         * @exception SAXException Thrown on SAX error.
         */
        public void characters(char aChars[], int aStart, int aLength)
            throws SAXException
        {
            // A null array or an empty chunk is dropped before logging. Text never affects the
            // message in this builder.
            if ((aChars == null) || (aLength <= 0))
            {
                return;
            }
            String text = null;
            text = new String(aChars, aStart, aLength);
            builder.DebugOut("got characters(\"" + text + "\")");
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
            // The element is handled before its attributes. The sl element's action and href then
            // apply to the ServiceLoading created for it.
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
            // The attribute string is built only for the debug line. It is built even when debugOn
            // is false.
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

    // --------------- Member Variables ----------------- //
    /**
     * A byte array that contains the WBXML bytecode of an example
     * service loading document.
     *
     */
    private static byte[] example_bytecode =
    {
             0x00,
             0x06,                  // public id
             0x6A,                  // UTF-8
             0x00,                  // string table size = 0
             (byte) 0x85,           // <sl> with attributes, no content
                 0x06,              // action="execute-high"
                 0x0A,              // href="http://www."
                 0x03, 'x', 'y', 'z', 0x00, // "xyz" (inline string)
                 (byte) 0x85,       // ".com/"
                 0x03, 'p', 'p', 'a', 'i', 'd', '/', '1', '2', '3', '/',
                       'a', 'b', 'c', '.', 'w', 'm', 'l', 0x00,
                                    // "ppaid/123/abc.wml" (inline string)
             0x01                   // end of attributes
    };

    /**
     * <code>documentHandler</code> receives the SAX events
     * produced by the parser.
     *
     */
    private DocumentHandler documentHandler = null;

    /**
     * <code>cur_root</code> is the <code>ServiceLoading</code>
     * message being built.
     *
     */
    private ServiceLoading  cur_root = null;

    /**
     * <code>debugOn</code> is a flag. Set to true to output
     * debugging information.
     *
     */
    private boolean debugOn = false;

    // ---------------- Member Functions --------------------- //

    /**
     * <code>DebugOut</code> Prints out a formatted debugging
     * message to the console.
     * @param pMsg String ;String to print on the console.
     *
     */
    private void DebugOut(String pMsg)
    {
        if (debugOn)
        {
            System.out.println(new StringBuffer().append("SLBuilder: ").append(pMsg).toString());
        }
    }

    /**
     * <code>SLBuilder</code> Default constructor.
     *
     */
    public SLBuilder()
    {
        super();
    }

    /**
     * <code>getDocumentHandler</code> Returns the <code>org.xml.sax.DocumentHandler</code> to pass
     * to the <code>WBXMLParser</code>'s <code>setDocumentHandler</code> method.
     * @return SLBuilder$DocumentHandler instance to set in the
     * WBXMLParser's <code>setDocumentHandler</code> method.
     */
    public org.xml.sax.DocumentHandler getDocumentHandler()
    {
        // The handler is created once and then reused. Every call returns the same instance tied
        // to this builder.
        if (documentHandler == null)
        {
            documentHandler = new DocumentHandler(this);
        }
        return documentHandler;
    }

    /**
     * <code>getExampleBytecode</code> returns the bytecode that corresponds to the example DOM.
     * @return byte[];WBXML bytecode as a byte array.
     *
     */
    public static byte[] getExampleBytecode()
    {
        // This returns the static array itself, not a copy. Changes made by one caller are seen by
        // every later caller.
        return example_bytecode;
    }

    /**
     * <code>getMessage</code> Returns the constructed <code>ServiceLoading</code> message.
     * @return ServiceLoading;message.
     *
     */
    public ServiceLoading getMessage()
    {
        // Returns null before parsing, or when the document contained no sl element.
        return cur_root;
    }

    //////////////////////////////////////////////////
    // direct API for WBXMLParser, excluding SAX

    /**
     * <code>createAttribute</code> creates an attribute for the DOM with the specified
     * <code>name</code> and <code>value</code> expressed as
     * strings.
     * @param name String ; Name of the attribute.
     * @param value String ; Value of the attribute.
     *
     */
    private void createAttribute(String name, String value)
    {
        // cur_root must already be set. startElement calls createElement first, so an attribute on
        // the sl element itself finds its message.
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
                // An action that setAction rejects with ParseException is only logged. Parsing
                // continues and the action is not applied.
                cur_root.setAction(value);
            }
            catch (ParseException e)
            {
                DebugOut("Bad action value " + value);
            }
        }
        else if (name.equals("href"))
        {
            DebugOut("Got href value: " + value);
            URL _url = null;
            try
            {
                // setHref is inside the try. A malformed URL skips it and leaves any earlier href
                // unchanged.
                _url = new URL(value);
                cur_root.setHref(_url);
            }
            catch (MalformedURLException e)
            {
                DebugOut("Bad URL");
            }
        }
        else
        {
            // Any other attribute name is logged and ignored.
            DebugOut("Got Unrecognized tag: " + name);
        }
    }

    /**
     * <code>createElement</code> handles the start of an element. An
     * <code>sl</code> tag creates a new <code>ServiceLoading</code>
     * message; other tags are only logged.
     * @param tag String ;Tag of the element.
     *
     */
    private void createElement(String tag)
    {
        if (tag == null)
        {
            DebugOut("Null element tag");
        }
        else if (tag.equals("sl"))
        {
            // Each sl element replaces cur_root, so a document with several keeps only the last
            // one.
            DebugOut("Got sl");
            // create a SL message.
            // all other tags require this tag, so we can safely get away with
            // this.
            cur_root = new ServiceLoading();
        }
        else
        {
            DebugOut("Got Unrecognized tag: " + tag);
        }
    }

    // ------------------- Entry Function --------------------
    /**
     * <code>main</code> is the main entry point for this class. It parses
     * the WBXML file given as the first argument and prints the decoded message.
     * @param args Command line arguments; the first one names the file.
     *
     */
    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            System.out.println("Usage: SLBuilder < file>\n");
            // With no file argument, the program exits with status 1 before any parsing starts.
            System.exit(1);
        }

        // create wbxml parser
        WBXMLParser parser = new WBXMLParser();
        SLBuilder   builder = new SLBuilder();
        // The handler has to be set before parse is called so that the events reach this builder.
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
        ServiceLoading msg = builder.getMessage();

        // msg is null when the file contained no sl element.
        if (msg == null)
        {
            System.err.println("*** No sl element found ***");
            System.exit(1);
        }
        System.out.println("*** Decoded OK ****\n" + msg.toString());
    }
}
