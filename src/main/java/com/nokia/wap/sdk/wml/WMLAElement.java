/*
 * Models a link element: activating it expands its href with browser variables, resolves a
 * non-absolute result against the containing deck's URL, leaves the deck's current card and hands
 * the browser a threaded go request that sends no referrer. For display it adds itself as the
 * ACTION text attribute plus underlining. When it has no children it renders its title as one
 * styled text run; otherwise its children render themselves. Variables and the browser come from
 * the shared BrowserContext instance held in a static field.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * <p>
 * A {@link WMLElement} which refers to other resources, much like a hyperlink.
 * </p>
 *
 */
public class WMLAElement extends WMLTextAttribute implements WMLTask,
        WMLRenderable {

    // //////////////////////////////////////////////////////////////////////////
    //
    // static members
    //
    // //////////////////////////////////////////////////////////////////////////
    private static BrowserContext bc = BrowserContext.sharedInstance();

    // //////////////////////////////////////////////////////////////////////////
    //
    // constructors
    //
    // //////////////////////////////////////////////////////////////////////////
    WMLAElement() {
        super(WML.Tag.A);
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // instance members
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Return the accesskey attribute of this element, already variable expanded.
     *
     */
    public String getAccessKey() {
        // Expanded without the ESCAPE mode that getURL uses for the href; the attribute value is
        // passed straight to expandString even when it is missing.
        return bc.getVariables().expandString(getAttribute(WML.Attribute.ACCESSKEY));
    }

    /**
     * Return the href of this element (unexpanded). This does not apply
     * variable substitutions.
     *
     */
    public String getHref() {
        return getAttribute(WML.Attribute.HREF);
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLTextAttribute#getRenderableAttributes
     */
    public void getRenderableAttributes(MutableAttributeSet attrs) {
        if (attrs != null) {
            // Stores this element itself under ACTION, so code reading the attribute set of a
            // rendered run gets back the task to perform.
            attrs.addAttribute(WMLTextAttribute.ACTION, this);

            // - render the anchor content underlined
            StyleConstants.setUnderline(attrs, true);
        }
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLRenderable#getRenderableContent
     */
    public void getRenderableContent(Applicator applicator) {
        // The applicator's value must be the caller's Vector of ElementSpec objects; the specs
        // from this element or from its children are appended to it.
        Vector vect = (Vector) applicator.getValue();

        MutableAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(StyleConstants.NameAttribute, this.getType());
        attrs.addAttribute(StyleConstants.ModelAttribute, this);

        // - add anchors contents
        if (this.getElementCount() == 0) {
            // A childless link shows its title instead, and a missing title becomes the
            // placeholder "[?]". With children, the same applicator is passed down so each child
            // appends its own specs to the shared vector.
            String title = this.getTitle();

            if (title == null) {
                title = "[?]";
            }

            // The walk starts at this element, so its own ACTION and underline are always
            // included, and each WMLTextAttribute ancestor adds its styling to the same attribute
            // set.
            this.applyToSelfAndAncestors(new Applicator(attrs)
            {
                public boolean apply(WMLElement element)
                {
                    MutableAttributeSet attrs = (MutableAttributeSet) this
                            .getValue();

                    if (element instanceof WMLTextAttribute)
                    {
                        // - compute element's contributions
                        ((WMLTextAttribute) element)
                                .getRenderableAttributes(attrs);
                    }

                    return true;
                }
            });

            // One content spec covers the whole title, from offset 0 for title.length()
            // characters.
            vect.addElement(new DefaultStyledDocument.ElementSpec(attrs,
                    DefaultStyledDocument.ElementSpec.ContentType,
                    title.toString().toCharArray(), 0, title.length()));
        } else {
            // - add contents
            this.applyToDescendents(applicator);
        }
    }

    /**
     * Return the title attribute of this element, already variable expanded.
     *
     */
    public String getTitle() {
        String title = getAttribute(WML.Attribute.TITLE);

        if (title != null) {
            // Only a present title is expanded, so null comes back when the attribute is missing
            // and the renderer substitutes the placeholder.
            title = bc.getVariables().expandString(title);
        }

        return title;
    }

    /**
     * Get the url which this <code>&lt;a&gt;</code> element references,
     * properly variable expanded and resolved for a relative link.
     *
     */
    private URL getURL() {
        URL url = null;
        // Expansion here uses the ESCAPE mode, unlike the accesskey and title getters.
        String href = bc.getVariables().expandString(getHref(),
                WMLVariables.ESCAPE);

        if (href != null) {
            try {
                // An absolute href parses directly. One such as "next.wml" has no protocol, so new
                // URL throws and the href is resolved against the URL of the deck containing this
                // element.
                url = new URL(href);
            } catch (MalformedURLException e) {
                // assume relative url
                URL base = WMLDeck.getDeckContaining(this).getURL();
                try {
                    href = UrlLibrary.expandRelativeURL(href, base);
                    url = new URL(href);
                } catch (MalformedURLException e2) {
                    // If resolution also fails, the error is logged and null is returned, which
                    // makes performTask do nothing.
                    MessageWriters.ErrorMsg.println("MalformedURLException: "
                            + href);
                }
            }
        } else {
            MessageWriters.ErrorMsg.println("The <a> element in \""
                    + bc.getBrowser().getCurrentCard()
                    + "\" does not contain a href element.");
        }

        return url;
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLTask#isNoop
     */
    public boolean isNoop() {
        // A link is never a no-op, whatever its href.
        return false;
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLElement#isTextAttrSet
     */
    public boolean isTextAttrSet(BitSet attrBits) {
        // Tests bit 10, the same bit setTextAttr sets; a null set counts as not set.
        return attrBits != null ? attrBits.get(10)
                : false;
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLTask#performTask
     */
    public void performTask() {
        URL url = getURL();

        if (url != null) {
            // The deck's current card is left first, which halts its timer with commit, before the
            // go request is issued.
            WMLDeck.getDeckContaining(this).getCurrentCard().leaveCard();

            GoRequest req = new GoRequest(url);

            // - <a> elements are always requested from a separate thread,
            // - the referrer should not be sent.
            req.setThreading(true);
            req.setSendReferrer(false);

            bc.getBrowser().go(req);
        }
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLElement#setTextAttr
     */
    public void setTextAttr(BitSet attrBits) {
        if (attrBits != null) {
            // Besides bit 10, the U tag's bit is set, so the bit set also records underlining.
            attrBits.set(10);

            // - render anchors underlined
            attrBits.set(WML.Tag.U.getBitIndex());
        }
    }
}
