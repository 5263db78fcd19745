/*
 * Builds a tree of WML elements from SAX 1 parser callbacks. The private handler returned by
 * getDocumentHandler is registered with a parser. For each start tag it creates an element through
 * createElement, converts each attribute name through createAttribute, and attaches the element
 * under the element that is currently open; each end tag moves back up to the parent. Character
 * data between tags is collected into content nodes. The first top-level wml element becomes the
 * root, which getWMLDeck returns after parsing; root is only set while it is null, so a builder
 * holds one document.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.util.MessageWriters;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class WMLDeckBuilder {

    /**
     * Created on first request and then cached; it writes into this builder's root field.
     */
    private DocumentHandler documentHandler = null;
    /**
     * Set by the handler only when it is still null and a top-level start tag produced a deck.
     */
    private WMLDeck root = null;

    /**
     * This is basically a constructor for WML attribute instances.
     *
     * @param name the name of the attribute to create.
     * @return the attribute named <code>name</code>.
     */
    private static WML.Attribute createAttribute(String name) {
        // Maps an attribute name to its shared constant with case-sensitive comparisons, so "HREF"
        // falls through to the unknown case; every unknown name gets a new UnknownAttribute
        // instance.
        WML.Attribute attrib = null;

        if (name == null) {
            // A null name is mapped to an unknown attribute with an empty name instead of failing
            // on equals.
            attrib = new WML.UnknownAttribute("");
        } else if (name.equals("accept-charset")) {
            attrib = WML.Attribute.ACCEPT_CHARSET;
        } else if (name.equals("accesskey")) {
            attrib = WML.Attribute.ACCESSKEY;
        } else if (name.equals("align")) {
            attrib = WML.Attribute.ALIGN;
        } else if (name.equals("alt")) {
            attrib = WML.Attribute.ALT;
        } else if (name.equals("class")) {
            attrib = WML.Attribute.CLASS;
        } else if (name.equals("colspan")) {
            attrib = WML.Attribute.COLSPAN;
        } else if (name.equals("columns")) {
            attrib = WML.Attribute.COLUMNS;
        } else if (name.equals("content")) {
            attrib = WML.Attribute.CONTENT;
        } else if (name.equals("domain")) {
            attrib = WML.Attribute.DOMAIN;
        } else if (name.equals("emptyok")) {
            attrib = WML.Attribute.EMPTYOK;
        } else if (name.equals("enctype")) {
            attrib = WML.Attribute.ENCTYPE;
        } else if (name.equals("format")) {
            attrib = WML.Attribute.FORMAT;
        } else if (name.equals("forua")) {
            attrib = WML.Attribute.FORUA;
        } else if (name.equals("height")) {
            attrib = WML.Attribute.HEIGHT;
        } else if (name.equals("href")) {
            attrib = WML.Attribute.HREF;
        } else if (name.equals("hspace")) {
            attrib = WML.Attribute.HSPACE;
        } else if (name.equals("http-equiv")) {
            attrib = WML.Attribute.HTTP_EQUIV;
        } else if (name.equals("id")) {
            attrib = WML.Attribute.ID;
        } else if (name.equals("iname")) {
            attrib = WML.Attribute.INAME;
        } else if (name.equals("ivalue")) {
            attrib = WML.Attribute.IVALUE;
        } else if (name.equals("label")) {
            attrib = WML.Attribute.LABEL;
        } else if (name.equals("localsrc")) {
            attrib = WML.Attribute.LOCALSRC;
        } else if (name.equals("maxlength")) {
            attrib = WML.Attribute.MAXLENGTH;
        } else if (name.equals("method")) {
            attrib = WML.Attribute.METHOD;
        } else if (name.equals("mode")) {
            attrib = WML.Attribute.MODE;
        } else if (name.equals("multiple")) {
            attrib = WML.Attribute.MULTIPLE;
        } else if (name.equals("name")) {
            attrib = WML.Attribute.NAME;
        } else if (name.equals("newcontext")) {
            attrib = WML.Attribute.NEWCONTEXT;
        } else if (name.equals("onenterbackward")) {
            attrib = WML.Attribute.ONENTERBACKWARD;
        } else if (name.equals("onenterforward")) {
            attrib = WML.Attribute.ONENTERFORWARD;
        } else if (name.equals("onpick")) {
            attrib = WML.Attribute.ONPICK;
        } else if (name.equals("ontimer")) {
            attrib = WML.Attribute.ONTIMER;
        } else if (name.equals("optional")) {
            attrib = WML.Attribute.OPTIONAL;
        } else if (name.equals("ordered")) {
            attrib = WML.Attribute.ORDERED;
        } else if (name.equals("path")) {
            attrib = WML.Attribute.PATH;
        } else if (name.equals("rowspan")) {
            attrib = WML.Attribute.ROWSPAN;
        } else if (name.equals("scheme")) {
            attrib = WML.Attribute.SCHEME;
        } else if (name.equals("sendreferer")) {
            attrib = WML.Attribute.SENDREFERER;
        } else if (name.equals("size")) {
            attrib = WML.Attribute.SIZE;
        } else if (name.equals("src")) {
            attrib = WML.Attribute.SRC;
        } else if (name.equals("tabindex")) {
            attrib = WML.Attribute.TABINDEX;
        } else if (name.equals("title")) {
            attrib = WML.Attribute.TITLE;
        } else if (name.equals("type")) {
            attrib = WML.Attribute.TYPE;
        } else if (name.equals("value")) {
            attrib = WML.Attribute.VALUE;
        } else if (name.equals("vspace")) {
            attrib = WML.Attribute.VSPACE;
        } else if (name.equals("width")) {
            attrib = WML.Attribute.WIDTH;
        } else if (name.equals("xml:lang")) {
            // Matched with its prefix, as the SAX 1 attribute list reports the full qualified
            // name.
            attrib = WML.Attribute.XML_LANG;
        } else {
            // Unrecognised names are kept, so the attribute and its value are not lost from the
            // element.
            attrib = new WML.UnknownAttribute(name);
        }
        return attrib;
    }

    /**
     * Create a new WMLElement of a specific type.
     *
     * @param tagname the type of the new element.
     * @return a new WMLElement of this type.
     */
    public static WMLElement createElement(String tagname) {
	// Same case-sensitive dispatch on tag names; several tags share one class that is told its
	// tag, and "setvar" yields a WMLVar.
	WMLElement element = null;

	if (tagname == null) {
	    // A null tag name yields a generic element with an empty unknown tag.
	    element =
		new WMLElement(new WML.UnknownTag("", true));
	} else if (tagname.equals("a")) {
	    element = new WMLAElement();
	} else if (tagname.equals("anchor")) {
	    element = new WMLAnchorElement();
	} else if (tagname.equals("access")) {
	    element = new WMLAccessElement();
	} else if (tagname.equals("b")) {
	    element = new WMLTextAttribute(WML.Tag.B);
	} else if (tagname.equals("big")) {
	    element = new WMLTextAttribute(WML.Tag.BIG);
	} else if (tagname.equals("br")) {
	    element = new WMLBreak();
	} else if (tagname.equals("card")) {
	    element = new WMLCard();
	} else if (tagname.equals("do")) {
	    element = new WMLDoElement();
	} else if (tagname.equals("em")) {
	    element = new WMLTextAttribute(WML.Tag.EM);
	} else if (tagname.equals("fieldset")) {
	    element = new WMLFieldSet();
	} else if (tagname.equals("go")) {
	    element = new WMLGo();
	} else if (tagname.equals("head")) {
	    element = new WMLHead();
	} else if (tagname.equals("i")) {
	    element = new WMLTextAttribute(WML.Tag.I);
	} else if (tagname.equals("img")) {
	    element = new WMLImage();
	} else if (tagname.equals("input")) {
	    element = new WMLInputElement();
	} else if (tagname.equals("meta")) {
	    element = new WMLMetaElement();
	} else if (tagname.equals("noop")) {
	    element = new WMLNoop();
	} else if (tagname.equals("onevent")) {
	    element = new WMLOnEvent();
	} else if (tagname.equals("optgroup")) {
	    element = new WMLOptionGroup();
	} else if (tagname.equals("option")) {
	    element = new WMLOptionElement();
	} else if (tagname.equals("p")) {
	    element = new WMLParagraph();
	} else if (tagname.equals("postfield")) {
	    element = new WMLPostfield();
	} else if (tagname.equals("pre")) {
	    element = new WMLPreElement();
	} else if (tagname.equals("prev")) {
	    element = new WMLPrevious();
	} else if (tagname.equals("refresh")) {
	    element = new WMLRefresh();
	} else if (tagname.equals("select")) {
	    element = new WMLSelection();
	} else if (tagname.equals("setvar")) {
	    element = new WMLVar();
	} else if (tagname.equals("small")) {
	    element = new WMLTextAttribute(WML.Tag.SMALL);
	} else if (tagname.equals("strong")) {
	    element = new WMLTextAttribute(WML.Tag.STRONG);
	} else if (tagname.equals("table")) {
	    element = new WMLTable();
	} else if (tagname.equals("td")) {
	    element = new WMLTableCell();
	} else if (tagname.equals("template")) {
	    element = new WMLTemplate();
	} else if (tagname.equals("timer")) {
	    element = new WMLTimer();
	} else if (tagname.equals("tr")) {
	    element = new WMLTableRow();
	} else if (tagname.equals("u")) {
	    element = new WMLTextAttribute(WML.Tag.U);
	} else if (tagname.equals("wml")) {
	    // The only case whose result startElement can make the builder's root.
	    element = new WMLDeck();
	} else {
	    // Unknown tags still become generic elements carrying their name, so their children are
	    // kept in the tree.
	    element =
		new WMLElement(new WML.UnknownTag(tagname, true));
	}
	return element;
    }

    /**
     * XML handler-compatible creation and retrieval of DocumentHandler for this BuilderObject.
     */
    public org.xml.sax.DocumentHandler getDocumentHandler() {
    	// The same handler is returned on every call, so its open-element and text state carries
    	// over between uses.
    	if (documentHandler == null) {
	        documentHandler = new DocumentHandler(this);
	}
        return documentHandler;
    }

    /**
     * Returns the WML deck built from the parsed document, or null if none.
     */
    public WMLDeck getWMLDeck() {
    	return root;
    }

    /**
     * Implementation of the SAX DocumentHandler callback interface.
     */
    private static class DocumentHandler extends HandlerBase {
    
        /**
         * Builder whose root field the handler fills in.
         */
        private final WMLDeckBuilder	owner;
        /**
         * Element that receives new children; null before the first start tag.
         */
        private WMLElement currElem;
	/**
	 * Content node of the current text run; it is cleared on every start and end tag, so
	 * "<p>a<b>x</b>c</p>" gives p the children content "a", b (holding "x") and content "c".
	 */
	private WMLContent currContent;
	private Locator locator;

	// ---- SAX DocumentHandler callback interface implementation -----

	DocumentHandler(WMLDeckBuilder owner) {
	    this.owner = owner;
	    currElem = null;
	    currContent = null;
	    locator = null;
	}

	public void characters(char ch[], int start, int length) throws SAXException {
	    // Text that arrives while no element is open is dropped.
	    if (currElem != null) {
		if ((ch != null)
		    && (length > 0)) {
		    // Just collect it!
		    if (currContent == null) {
			// A parser may split one run of text over several calls; appending to the same node
			// joins them, so "a" then "b" gives one content "ab".
			currContent = new WMLContent();
			currElem.addElement(currContent);
		    }
		    currContent.appendContent(new String(ch, start, length));
		}
	    }
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String name) throws SAXException {
	    if (currElem != null) {
		// Moves up one level so the next sibling attaches to the parent of the closed element.
		currElem = currElem.getParent();
	    }
	    if (currContent != null) {
		// Closing a tag ends the text run; text after it starts a new content node.
		currContent = null;
	    }
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	    // We do nothing here.
	}

	public void processingInstruction(String target, String data) throws SAXException {
	    // Processing instructions are only logged; they add nothing to the tree.
	    MessageWriters.DetailMsg.println("WMLDeckBuilder: processingInstruction(target=\"" + target + "\", data=\"" + data + "\")");
	}

	public void setDocumentLocator(Locator locator) {
	    this.locator = locator;
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(String name, AttributeList attrs) throws SAXException {
	    // The element is built and given its attributes before it is attached, so a parent's
	    // addElement sees the complete child.
	    WMLElement newElem = createElement(name);

	    // Fill attributes
	    if (attrs != null) {
		int attrCount = attrs.getLength();
		for (int i = 0; i < attrCount; i++) {
		    String aName = attrs.getName(i);
		    String aVal = attrs.getValue(i);
		    // Each name is converted to an attribute object; the value is stored as the parser
		    // gave it.
		    WML.Attribute aObj = createAttribute(aName);
		    newElem.putAttribute(aObj, aVal);
		}
	    }
	    
	    // Place node to appr location in the tree.
	    if (currElem != null) {
		// addElement is chosen at run time: when the parent is a deck, heads, templates and cards
		// go through the deck's own handling rather than plain child insertion.
		currElem.addElement(newElem);
	    }
	    else if ((owner.root == null) && (newElem instanceof WMLDeck)) {
		owner.root = (WMLDeck) newElem;
	    }
	    // The new element becomes the parent for the content and tags that follow until its end
	    // tag.
	    currElem = newElem;
	    if (currContent != null) {
		currContent = null;
	    }

	    // Summary of the element's attributes.
	    StringBuffer attrBuf = new StringBuffer();
	    // Builds a summary such as {id="c1",title="Hi"} for the attributes id=c1 and title=Hi, or
	    // {} when the list is null.
	    if (attrs != null) {
		attrBuf.append('{');
		for (int i = 0; i < attrs.getLength(); i++) {
		    if (i > 0)
			attrBuf.append(',');
		    attrBuf.append(attrs.getName(i));
		    attrBuf.append('=');
		    attrBuf.append('\"');
		    attrBuf.append(attrs.getValue(i));
		    attrBuf.append('\"');
		}
		attrBuf.append('}');
	    } else {
		attrBuf.append("{}");
	    }
	}
    }
}
