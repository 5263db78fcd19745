package com.nokia.wap.sdk.wml;

/**
 *  The OptionIndexFinder applicator performs a descendent search for
 *  an option element with a specific value.  The traversal stops at the
 *  first matching option.
 ***/
final class OptionIndexFinder extends WMLElement.Applicator {
    final private String targetValue;

    // Constructor
    OptionIndexFinder(String value, Object original) {
        super(original);
        targetValue = value;
    }

    /**
     *  Determines if the given element is an option element
     *  matching the target value.
     ***/
    public boolean apply(WMLElement element) {
        // The value ends at the 1-based position of the first option whose value equals the
        // target. If none matches, it ends at the total option count.
        if(element.isType(WML.Tag.OPTION)) {
            int index = ((Integer)getValue()).intValue();
            putValue(new Integer(++index));
            WMLOptionElement optionElement = (WMLOptionElement)element;
            if(targetValue.equals(optionElement.getValue()))
                setBreak(true);
        }
        return true;
    }
}
