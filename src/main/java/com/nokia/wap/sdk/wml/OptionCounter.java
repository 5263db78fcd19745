package com.nokia.wap.sdk.wml;

/**
 *  A descendent applicator that totals the number of option elements
 *  encountered as it tree-traversal occurs.
 ***/
final class OptionCounter extends WMLElement.Applicator {

    // Constructor
    OptionCounter(Object original) {
        // The running value must start as an Integer, normally 0. It ends as the number of option
        // elements visited.
        super(original);
    }

    /**
     *  Increment the counter.
     ***/
    public boolean apply(WMLElement element) {
        if(element.isType(WML.Tag.OPTION)) {
            int count = ((Integer)getValue()).intValue();
            putValue(new Integer(++count));
        }
        return true;
    }
}
