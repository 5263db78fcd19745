package com.nokia.wap.sdk.wml;

import java.util.Vector;

/**
 * Collects the given value once if it matches the value of an option
 * element, skipping duplicates.
 */
final class ValueMatchCollector extends WMLElement.Applicator {
    private final Vector fValues;
    ValueMatchCollector(Vector values, Object value) {
        super(value);
        fValues = values;
    }

    /**
     * The value is added once at most, however many options carry it. The value must be non-null,
     * because equals is called on it.
     */
    public boolean apply(WMLElement element) {
        if(element.isType(WML.Tag.OPTION)) {
            WMLOptionElement optionElement = (WMLOptionElement)element;
            String value = (String)getValue();
            if(value.equals(optionElement.getValue()) && !fValues.contains(value)) {
                fValues.addElement(value);
            }
        }
        return true;
    }
}
