/*
 * Models an anchor whose action is its child task rather than an href: isNoop and performTask both
 * delegate to the task returned by getTask, and with no task performTask does nothing. Rendering
 * matches the link element: it registers itself as the ACTION text attribute with underlining.
 * With no children it emits its variable-expanded title as one styled text run; otherwise its
 * children add their own runs.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;

import java.util.BitSet;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * <p>
 * A {@link WMLElement} which is very similar to a <code>&lt;a&gt;</code>
 * element, except it performs its child {@link WMLTask} instead of
 * following an href.
 * </p>
 *
 */
public class WMLAnchorElement extends WMLTextAttribute implements WMLTask, WMLRenderable 
{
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
    WMLAnchorElement()
    {
        super(WML.Tag.ANCHOR);
    }
    
    // //////////////////////////////////////////////////////////////////////////
    //
    // instance members
    // 
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Return the accesskey attribute of this element, already variable expanded.
     */
    public String getAccessKey()
        { return bc.getVariables().expandString(getAttribute(WML.Attribute.ACCESSKEY)); }

    /**
     * @see com.nokia.wap.sdk.wml.WMLTextAttribute#getRenderableAttributes
     */
    public void getRenderableAttributes(MutableAttributeSet attrs)
    {
        if (attrs != null)
        {
            // Putting this element under ACTION lets whoever reads a run's attributes find the
            // task to perform for it.
            attrs.addAttribute(WMLTextAttribute.ACTION, this);
            
            // - render the anchor content underlined
            StyleConstants.setUnderline(attrs, true);
        }
    }
    
    /**
     * @see com.nokia.wap.sdk.wml.WMLRenderable#getRenderableContent
     */
    public void getRenderableContent(Applicator applicator)
    {
        // Expects the caller's Vector of ElementSpec objects as the applicator value; the cast
        // throws on anything else.
        Vector vect = (Vector) applicator.getValue();

        MutableAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(StyleConstants.NameAttribute, this.getType());
        attrs.addAttribute(StyleConstants.ModelAttribute, this);

        // - add anchors contents
        if (this.getElementCount() == 0)
        {
            // With no children the title is the visible text, and a missing title becomes "[?]".
            // With children, the applicator is handed on so each child appends to the same vector.
            String title = this.getTitle();
            
            if (title == null)
            {
                title = "[?]";
            }

            // The walk starts at this element, so its own ACTION and underline are always
            // included, and each WMLTextAttribute ancestor adds its styling to the same attribute
            // set.
            this.applyToSelfAndAncestors(new Applicator(attrs)
            {
                public boolean apply(WMLElement element)
                {
                    MutableAttributeSet attrs = (MutableAttributeSet) this.getValue();
                    
                    if (element instanceof WMLTextAttribute)
                    {
                        // - compute element's contributions
                        ((WMLTextAttribute) element).getRenderableAttributes(attrs);
                    }            
                    
                    return true;
                }
            });
        
            // One content spec covers the whole title, from offset 0 for title.length()
            // characters.
            vect.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.ContentType, 
                                            title.toString().toCharArray(), 0, title.length()));
        }
        else
        {
            // - add contents
            this.applyToDescendents(applicator);
        }        
    }        

    /**
     * Return the title attribute of this element, already variable expanded.
     */
    public String getTitle()
    { 
        String title = getAttribute(WML.Attribute.TITLE);
        
        if (title != null)
        {
            // Only a present title is expanded, so null comes back when the attribute is missing
            // and the renderer substitutes the placeholder.
            title = bc.getVariables().expandString(title);
        }
        
        return title;
    }
    
    /**
     * @see com.nokia.wap.sdk.wml.WMLTask#isNoop
     */
    public boolean isNoop()
    {
        WMLTask task = this.getTask();
        
        // Without a child task the result is false.
        return task != null ? task.isNoop() : false;
    }
    
    /**
     * @see com.nokia.wap.sdk.wml.WMLElement#isTextAttrSet
     */
    public boolean isTextAttrSet(BitSet attrBits)
        { return attrBits != null ? attrBits.get(10) : false; }

    /**
     * @see com.nokia.wap.sdk.wml.WMLTask#performTask
     */
    public void performTask() 
    {
        WMLTask task = this.getTask();
        
        if (task != null)
        {
            // Runs the child task directly, with no threading or card leaving of its own; any such
            // steps belong to the task.
            task.performTask();
        }        
    }

    /**
     * @see com.nokia.wap.sdk.wml.WMLElement#setTextAttr
     */
    public void setTextAttr(BitSet attrBits)
    {
        if (attrBits != null)
        {
            // Sets the same bit 10 that isTextAttrSet tests, plus the U tag's bit for underlining.
            attrBits.set(10);
            
            // - render 'anchors' underlined
            attrBits.set(WML.Tag.U.getBitIndex());
        }        
    }
}
