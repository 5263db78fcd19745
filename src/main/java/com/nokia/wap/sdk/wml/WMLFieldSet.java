package com.nokia.wap.sdk.wml;

/**
 * Represents a WML &lt;fieldset&gt; element.
 */

public class WMLFieldSet extends WMLElement {

    /**
     * Creates a &lt;fieldset&gt; element.
     *
     */
    WMLFieldSet() {
	// Adds no behaviour beyond its tag; children are handled by WMLElement.
	super(WML.Tag.FIELDSET);
    }
}
