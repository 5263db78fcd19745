package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;

/**
 * Represents the &lt;do&gt; element, and thus also the bindings of tasks to "soft keys".
 * It implements the WMLTask interface.
 */
public class WMLDoElement extends WMLElement
	implements WMLTask {

    /**
     * Creates a &lt;do&gt; element.
     */
    WMLDoElement() {
	super(WML.Tag.DO);
    }

    /**
     * Retrieves the label attribute of the this do element.
     *
     * @return the value of the label attribute of this do element, or null if its label attribute has no value.
     */
    public String getLabel() {
	String label = getAttribute(WML.Attribute.LABEL);
	if (label != null) {
	    // Variables are expanded on every call from the shared browser context, so the label
	    // follows the current variable values.
	    label = BrowserContext.sharedInstance().getVariables().expandString(label);
	}
	return label;
    }

    /**
     * Retrieves the name of this do element.
     * If the name attribute is specified, then it is taken as the value of the name.
     * If the name attribute is not specified, then its value will be determined from the value of the
     * type attribute.
     *
     * @return the name of this do element, or the value of the type attribute if the name attribute is not specified.
     */
    private String getName() {
	String name = getNameAttr();
	// An empty name attribute counts as absent and falls back to the type attribute, which may be
	// null.
	return name.length() > 0 ? name : getTypeAttr();
    }
    /** Returns value of "name" attribute, or "" if none*/
    public String getNameAttr() {
	String name = getAttribute(WML.Attribute.NAME);
	return name != null ? name : "";
    }

    /** Returns value of "type" attribute, need not be non-null. */
    public String getTypeAttr() {
	return getAttribute(WML.Attribute.TYPE);
    }

    /**
     * Determines whether another do element is a match for this do element.
     * Do elements match if their names match.
     * The name of a do element is the value of its name attribute.
     * If that attribute is absent, then its name is the value of its type attribute.
     *
     * @param elem the do element to compare to.
     * @return true if the do elements have the same name, and false otherwise.
     */
    public boolean isMatch(WMLDoElement elem) {
	boolean isMatch = false;

	if (elem != null) {
	    // Case-sensitive: a named element matches an unnamed one whose type equals that name.
	    isMatch = this.getName() != null && this.getName().equals(elem.getName());
	}
	return isMatch;
    }

    /**
     * Tests whether this do element does nothing.
     *
     * @return true if the task of this do element is a noop, and false otherwise.
     * @see com.nokia.wap.sdk.wml.WMLTask#isNoop
     */
    public boolean isNoop() {
	// Delegates to the element's task; the do element itself holds no action.
	return getTask().isNoop();
    }

    /**
     * Performs the task of this do element.
     *
     * @see com.nokia.wap.sdk.wml.WMLTask#performTask
     */
    public void performTask() {
	getTask().performTask();
    }
}
