/*
 * Appends the applicator's held target string to the caller's Vector once for every option element
 * whose value equals it, so two matching options add two entries.
 */
package com.nokia.wap.sdk.wml;

import java.util.Vector;

/**
 * Collects the given value for every option element whose value
 * matches it.
 */
final class ValueMatchAllCollector extends WMLElement.Applicator {
    private final Vector fValues;
    ValueMatchAllCollector(Vector values, Object value) {
        super(value);
        fValues = values;
    }

    public boolean apply(WMLElement element) {
        if(element.isType(WML.Tag.OPTION)) {
            WMLOptionElement optionElement = (WMLOptionElement)element;
            // Unlike the index-counting applicators, the held value here is the fixed target
            // string given at construction, never updated.
            String value = (String)getValue();
            if(value.equals(optionElement.getValue())) {
                fValues.addElement(value);
            }
        }
        return true;
    }
}
