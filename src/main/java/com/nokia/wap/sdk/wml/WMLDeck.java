package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.CharacterEncoding;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Class variables:
 * currentCard == currently selected card in this deck.
 */
public class WMLDeck extends WMLElement {

    //---- Class constants: --------------------

    public static final String CURRENT_DECK_PROPERTY = "currentDeck";
    /**
     * Both property names are fired through one class-wide support, so a listener registered once
     * hears the card changes of every deck, not just of one instance.
     */
    public static final String CURRENT_CARD_PROPERTY = "currentCard";

    //---- Class variables: --------------------

    /**
     * The property change support for the class.
     */
    private static PropertyChangeSupport propChange = null;

    /** WMLVERSION:
    * The doctype headers; the one returned is chosen by the deck's WML version.
    */
    private static final String DOCTYPE_WML_1_1 = "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">";
    private static final String DOCTYPE_WML_1_2 = "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.2//EN\" \"http://www.wapforum.org/DTD/wml12.dtd\">";
    /**
     * Returned for any version other than "1.1" or "1.2"; a deck with no version set never gets
     * it, because getVersion defaults to "1.1".
     */
    private static final String DOCTYPE_WML_UNKNOWN = "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML ?.?//EN\" \"http://www.wapforum.org/DTD/wml??.dtd\">";

    /**
     * The browser context.
     */
    private static BrowserContext bc = BrowserContext.sharedInstance();

    /**
     * The current deck being displayed.
     */
    private static WMLDeck currentDeck = null;

    /**
     * Cached class object used as the source of property change events.
     */
    static Class deckClass;

    //---- Instance variables: --------------

    /**
     * The current card in this deck.
     */
    private transient WMLCard currentCard = null;

    /** 
     * The tree model of this deck.
     */
    private transient TreeModel treeModel = null;

    /**
     * The URL of the deck.
     */
    private URL url = null;

    /**
     * The head of this wml deck.
     */
    private WMLHead head = null;

    /**
     * The template for this wml deck.
     */
    private WMLTemplate template = null;

    /**
     * The cardset in this wml deck.
     */
    private Vector cards = null;

    /** Non-content (non-markup, i.e. response header normally)*/
    private URLresponse urlResponse = null;

    /** The text part of the deck */
    private String sourceText = null;

    /**
     * The binary (bytecode) part of the deck.
     * Accessed through the synchronized byte code methods in this class.
     */
    private byte[] byteCode = null;

    /**
     * The character encoding of the deck.
     */
    private CharacterEncoding encoding = null;

    /** WMLVERSION: the WML version of this deck, "1.1" if not set. */
    private String wmlVersionString;

    /**
     * Creates an empty deck.
     */
    public WMLDeck() {
	// The WML tag is what getDeckContaining looks for when climbing the parent chain, so a deck
	// must keep this tag.
	super(WML.Tag.WML);
	url = null;
    }

    /**
     * Add a card to this deck. This method may be overridden
     * in subclasses in order to handle cards differently from
     * other elements.
     *
     * @param card the card to be added to this deck.
     */
    public void addCard(WMLCard card) {
	if (card != null) {
	    // The card also goes into the generic child list, so tree walks and containsElement see
	    // it; the cards vector keeps card-only order for getCardAt and getCardIndex and does not
	    // reject a card added twice.
	    super.addElement(card);
	    if (cards == null)
		cards = new Vector();
	    cards.addElement(card);
	}
    }

    /**
     * Add an element to this deck. This method handles heads,
     * cards, and templates specially. Things that are not in
     * templates, heads, or cards are added as if by addElement() in WMLElement.
     *
     * @param element the element to be added to this deck.
     */
    public void addElement(WMLElement element) {
	// A head or template replaces any earlier one instead of being added next to it, so a second
	// head in the source displaces the first.
	if (element instanceof WMLHead)
	    setHead((WMLHead)element);
	else if (element instanceof WMLTemplate)
	    setTemplate((WMLTemplate)element);
	else if (element instanceof WMLCard)
	    addCard((WMLCard)element);
	else
	    super.addElement(element);
    }

    /**
     * Add a PropertyChangeListener to the listeners for this class.
     *
     * @param listener the PropertyChangeListener to be added.
     */
    public static void addPropertyChangeListener(PropertyChangeListener listener) {
	if (listener != null) {
	    // Created on the first listener only; until then setCurrentCard and setCurrentDeck fire
	    // nothing. The event source is the Class object because the support is static and shared
	    // by all decks.
	    if (propChange == null) {
		propChange =
		    new PropertyChangeSupport(deckClass != null ?
					      deckClass :
					      (deckClass = classForName("com.nokia.wap.sdk.wml.WMLDeck")));
	    }
	    propChange.addPropertyChangeListener(listener);
	}
    }

    /**
     * Retrieve an enumeration of the cards in this deck.
     *
     * @return an enumeration of the cards in this deck.
     */
    public Enumeration cards() {
	// Creates the vector on demand so callers always get an enumeration, empty when no card was
	// added.
	if (cards == null)
	    cards = new Vector();
	return cards.elements();
    }

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    // A missing class is turned into an Error, so callers need not handle a checked exception.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

        public void enterDeck(URL _url) throws Exception{
              // The URL is recorded before the access check, so it stays set even when the check
              // throws.
              setURL(_url);
              // Must run before gotoCard makes this deck current: the referrer is taken from the
              // deck current at call time, and afterwards that would be this deck itself.
              WMLAccessElement accessRule=this.hasHead() ? getHead().getAccessElement(): null;
            // The current deck at this point is the referring deck
              if (accessRule !=null) {
                  // The referrer is null when no deck has been shown yet.
                  URL referer=(this.getCurrentDeck()==null ? null: this.getCurrentDeck().getURL());
                  try {
                      accessRule.validateReferrer(referer);
                  }
                  catch (Exception ex) {
                      // Without both URLs the detailed message cannot be built, so only the short
                      // form is thrown.
                      if (_url==null || referer==null) throw new Exception("ACCESS error: " + ex.getMessage());
                      // An absent domain or path is shown as a single space in the message.
                      String domain=accessRule.getAttribute(WML.Attribute.DOMAIN)==null ? " ": accessRule.getAttribute(WML.Attribute.DOMAIN);
                      String path=accessRule.getAttribute(WML.Attribute.PATH)==null ? " ": accessRule.getAttribute(WML.Attribute.PATH);
                      throw new Exception("Deck \"" + _url.toExternalForm() + "\"\n" +
                "cannot be loaded because its ACCESS rule is violated by the referring deck:\n" +
                                      "\"" + referer.toExternalForm() + "\"\n" +
                "Domain=" + domain + " Path=" + path + "\n" +
		"(" +
                ex.getMessage() +
                ")" +
                "\"\n");            
                  }
                         
              }
          }

    /**
     * Return the number of bytes in the byte code.
     *
     * @return the number of bytes in the byte code.
     */
    public int getBinarySize() {
	// 0 both when no byte code was set and when an empty array was set.
	return byteCode != null ? byteCode.length : 0;
    }

    /**
     * Synchronized access to the byte code of this deck.
     *
     * @return the byte code of this deck.
     * @see #setByteCode
     */
    public synchronized byte[] getByteCode() {
	return byteCode;
    }

    /**
     * Retrieve a specific card by its id. The id must match the id
     * attribute of a card in the card set.
     *
     * @param id the id of the card to retrieve.
     * @return the card corresponding to id, or null if it cannot be found.
     */
    public WMLCard getCard(String id) {
	WMLCard c = null;
	// Stops at the first match in insertion order; cards without an id never match, and a null id
	// matches nothing because equals(null) is false.
	for (Enumeration e = cards(); e.hasMoreElements() && c == null; ) {
	    c = (WMLCard)e.nextElement();
	    if (null != c) {
		if (null == c.getId()) {
		    c = null;
		} else if (!c.getId().equals(id)) {
		    c = null;
		}
	    }
	    if (c != null)
		return c;
	}
	return null;
    }

    /**
     * Retrieve a specific card by its position.
     *
     * @param cardno the position of the card to retrieve.
     * @return the card at position <code>cardno</code>.
     */
    public WMLCard getCardAt(int cardno)
    {
	// Null only while the vector has not been created; once it exists, an index outside 0..count-1
	// throws ArrayIndexOutOfBoundsException.
	return cards != null ? (WMLCard)cards.elementAt(cardno) : null;
    }

    /**
     * Return the number of cards in this deck.
     *
     * @return the number of cards in this deck.
     */
    public int getCardCount()
    {
	return cards != null ? cards.size() : 0;
    }

    /**
     * Return the index of the specified card.
     *
     * @param card the card to find.
     * @return the index of <code>card</code> in this deck, or -1 if <code>card</code> cannot be found.
     */
    public int getCardIndex(WMLCard card)
    {
	// indexOf compares with equals, not identity.
	return cards != null ? cards.indexOf(card) : -1;
    }

    /**
     * Synchronized access to the response info provided with the deck.
     * May include HTTP response info (headers etc).
     * @return the response attributes of this deck.
     */
    public synchronized URLresponse getContent() {
	return urlResponse;
    }

    /**
     * Get the current card in this deck.
     *
     * @return the current card in this deck.
     */
    public WMLCard getCurrentCard() {
	return currentCard;
    }

    /**
     * Get the current deck.
     *
     * @return the current deck, or null if there is none.
     */
    public static WMLDeck getCurrentDeck() {
	return currentDeck;
    }

    /**
     * Find the deck that contains the specified element by looking in the parent chain.
     *
     * @param elem an element in a deck.
     * @return the deck containing this element, or null if no containing deck can be found.
     */
    static WMLDeck getDeckContaining(WMLElement elem) {
	WMLDeck deck = null;

	if (elem != null) {
	    // The cast relies on only WMLDeck carrying the WML tag; createElement builds a WMLDeck for
	    // "wml".
	    deck = (WMLDeck)elem.applyToSelfAndAncestors(
		    new WMLElement.Applicator() { public boolean apply(WMLElement e) {
			if (e.isType(WML.Tag.WML)) {
			    putValue(e);
			    setBreak(true);
			}
			return true;
		    }
		});
	}
	return deck;
    }

    /** Synchronized access for the doctype string. Depends on the deck's WML version. */
    public synchronized String getDoctypeString() {
        String doctypeString=null;
        // getVersion never returns null, so a deck with no version set gets the 1.1 header.
        if ("1.1".equals(this.getVersion())){
            doctypeString=DOCTYPE_WML_1_1;
        }
        else if ("1.2".equals(this.getVersion())){
            doctypeString=DOCTYPE_WML_1_2;
        }
        else {
            doctypeString=DOCTYPE_WML_UNKNOWN;
        }
        return doctypeString;
    }

    /**
     * Synchronized access to the character encoding of this deck.
     *
     * @return the encoding (=character set) of the source string of this deck.
     * @see #setEncoding
     */
    public synchronized CharacterEncoding getEncoding() {
	return encoding;
    }

    /**
     * Return the head of this deck.
     *
     * @return the head of this deck, if any, or null if it does not have one.
     */
    public WMLHead getHead() {
	return head;
    }

    /**
     * The source of the text part of the deck.
     *
     * @return the raw source (text) part of the deck.
     */
    public synchronized String getSource() {
	return sourceText;
    }

    /**
     * Return the number of characters in the text part of the deck.
     *
     * @return the number of characters in the text part of the deck.
     */
    public int getSourceSize() {
	return sourceText!=null ? sourceText.length() : 0;
    }

    /**
     * Return the template of this deck.
     *
     * @return the template of this deck, or null if it does not have one.
     */
    public WMLTemplate getTemplate() {
	return template;
    }

    /**
     * Return the tree model for this deck.
     */
    public TreeModel getTreeModel() {
	if (treeModel == null) {
	    // Built once and cached. Listener registration and value edits are ignored, so a tree view
	    // is not told when children change.
	    treeModel =
		new TreeModel() {
		    public void addTreeModelListener(TreeModelListener l) {
		    }

		    public Object getChild(Object o1, int i) {
			if (o1 instanceof WMLElement) {
			    WMLElement e = ((WMLElement)o1).getElementAt(i);
			    return e;
			} else {
			    return null;
			}
		    }

		    public int getChildCount(Object o1) {
			if (o1 instanceof WMLElement) {
			    return ((WMLElement)o1).getElementCount();
			} else {
			    return 0;
			}
		    }

		    public int getIndexOfChild(Object parent, Object child) {
			if (child instanceof WMLElement) {
			    return ((WMLElement)child).getElementIndex();
			} else {
			    return 0;
			}
		    }

		    public Object getRoot() {
			return WMLDeck.this;
		    }

		    public boolean isLeaf(Object o1) {
			if (o1 instanceof WMLElement) {
			    // Only text content nodes are leaves; an element with no children is still not a
			    // leaf.
			    return o1 instanceof WMLContent;
			} else {
			    return true;
			}
		    }

		    public void removeTreeModelListener(TreeModelListener l) {
		    }

		    public void valueForPathChanged(TreePath path, Object o) {
		    }
		};
	}
	return treeModel;
    }

    /**
     * Return the URL of this deck.
     *
     * @return the URL of this deck.
     */
    public URL getURL() {
	return url;
    }

    /** WMLVERSION */
    public synchronized String getVersion(){
        // The default is stored on first read, so a setVersion(null) reads back as "1.1".
        if (wmlVersionString==null) wmlVersionString="1.1";
        return wmlVersionString;
    }

    /**
     * Selects a card and makes it the current card, if applicable, and
     * leaves the currently selected card. If it is on another deck, then
     * mark this as the current deck. 
     *
     * @param card the card to select.
     * @param req the go task performing the navigation.
     */
    public void gotoCard(WMLCard card, GoRequest req) {
	// A card that is not a child of this deck is ignored without any effect.
	if (containsElement(card)) {
	    /**
	     * We have to check:
	     * 1) current card
	     * 2) whether it's a refresh
	     * 3) whether we're staying on this deck
	     */
	    // A refresh that loaded the deck again switches to the new copy like any other go.
	    if (!req.isRefresh() || getCurrentDeck() != this) {
		// Set the current deck:
		WMLDeck actDeck = getCurrentDeck();
		// Order on a deck switch: the old deck's current card leaves, then this deck becomes
		// current, then the new card is entered.
		if (actDeck != this) {
		    if (actDeck != null) {
			// Leave current card:
			WMLCard actCard = actDeck.getCurrentCard();
			if (actCard != null) {
			    actCard.leaveCard();
			}
		    }
		    setCurrentDeck(this);
		}
		else {
		    WMLCard actCard = getCurrentCard();
		    // Going to the card that is already current does not leave it; only enterCard runs
		    // again.
		    if ((actCard != null) && (actCard != card)) {
			actCard.leaveCard();
		    }
		}
	    }
	    else {
		// On a refresh of the current deck the target card leaves and re-enters.
		card.leaveCard();
	    }
	    // Enter the new card
	    card.enterCard(req);
	}
    }

    /**
     * Returns whether this deck has a head.
     *
     * @return true if this deck has a head, and false otherwise.
     */
    public boolean hasHead() {
	return head != null;
    }

    /**
     * Returns whether this deck has a template.
     *
     * @return true if this deck has a template, and false otherwise.
     */
    public boolean hasTemplate() {
	return template != null;
    }

    /**
     * Instruct current card to leave.
     */
    public void leaveCurrentCard() {
	if (currentCard != null) {
	    currentCard.leaveCard();
	}
    }

    /** See also enterDeck of this class*/
    private void leaveDeck() {
	// Currently nothing to do..
    }

    /**
     * Remove a {@link PropertyChangeListener} from
     * this class's listeners.
     *
     * @param listener the {@link PropertyChangeListener} to remove.
     */
    public static void removePropertyChangeListener(PropertyChangeListener listener) {
	if (listener != null && propChange != null) {
	    propChange.removePropertyChangeListener(listener);
	}
    }

    /**
     * Synchronized access to the byte code of this deck.
     *
     * @param b the code (in binary format) of this deck.
     * @see #getByteCode
     */
    public synchronized void setByteCode(byte[] b) {
	byteCode = b;
    }

    /**
     * Synchronized setting of response info for the deck.
     * May include HTTP response headers.
     */
    public synchronized void setContent(URLresponse urlResponse) {
	this.urlResponse=urlResponse;
    }

    /**
     * Sets the current card in this deck.
     *
     * @param card the card to make current in this deck.
     */
    void setCurrentCard(WMLCard card) {
	WMLCard oldValue = currentCard;
	currentCard = card;
	if (propChange != null) {
	    // PropertyChangeSupport drops the event when the old and new values are equal and
	    // non-null.
	    propChange.firePropertyChange(CURRENT_CARD_PROPERTY, oldValue, currentCard);
	}
    }

    /**
     * Sets the current deck. This should only be done when
     * leaving the old deck.
     *
     * @param deck the deck.
     * @see #leaveCurrentCard
     */
    private static void setCurrentDeck(WMLDeck deck) {
	// Setting the same deck again fires no event.
	if (deck != currentDeck) {
	    WMLDeck oldDeck = currentDeck;
	    currentDeck = deck;
	    if (propChange != null) {
		propChange.firePropertyChange(CURRENT_DECK_PROPERTY, oldDeck, currentDeck);
	    }
	}
    }

    /**
     * Synchronized setting of character encoding for the deck.
     *
     * @param enc the encoding of this deck. See {@link CharacterEncoding} for some explanations.
     * @see #getEncoding
     */
    public synchronized void setEncoding(CharacterEncoding enc) {
	encoding = enc;
    }

    /**
     * Sets the head of this document.
     *
     * @param head the new header for this document.
     */
    void setHead(WMLHead head) {
	// The old head is removed from the children before the new one is added, so this path keeps at
	// most one head; passing null just clears it.
	if (this.head != null)
	    super.removeElement(this.head);
	if (head != null)
	    super.addElement(head);
	this.head = head;
    }

    /**
     * Store the text part of the source into this deck.
     *
     * @param source the text part of the source
     * @see #getSource
     */
    public synchronized void setSource(String source) {
	sourceText = source;
    }

    /**
     * Sets the template of this document.
     *
     * @param template the new template for this document.
     */
    void setTemplate(WMLTemplate template) {
	if (this.template != null)
	    super.removeElement(this.template);
	if (template != null)
	    super.addElement(template);
	this.template = template;
    }

    /**
     * Set the URL of the deck.
     *
     * @param url the URL of the deck.
     */
    private void setURL(URL url) {
	// Private: only enterDeck sets the URL.
	this.url = url;
    }

    /** WMLVERSION */
    public synchronized void setVersion(String version){
        // Null is accepted; the next read turns it back into "1.1".
        wmlVersionString=version;
    }
}
