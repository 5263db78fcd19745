/*
 * Represents a meta element in a deck head, giving access to its content attribute and to its
 * parent cast to WMLHead.
 */
package com.nokia.wap.sdk.wml;

public class WMLMetaElement extends WMLElement {
    // <meta name="Markup" content="WML 1.0" />

    ///////////////////////////////////////////////////////////////////////
    // public interface

    //
    // Constructor
    //
    WMLMetaElement() {
        super(WML.Tag.META);
    }

    // 
    // Query
    //
    public String getContent() {
	return getAttribute(WML.Attribute.CONTENT);
    } //getContent()
    public WMLHead getHead() {
	// The cast throws ClassCastException if the parent is not a WMLHead.
	return (WMLHead)getParent();
    }

} //WMLMetaElement
