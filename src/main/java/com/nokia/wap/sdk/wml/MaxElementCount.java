package com.nokia.wap.sdk.wml;

/**
 *  A descendent applicator that finds the largest set of elements
 *  found as children of the element that it is applied against.
 ***/
final class MaxElementCount extends WMLElement.Applicator {
    
    // Constructor
    MaxElementCount(Object original) {
        super(original);
    }

    /**
     *  Raises the maximum tally if this element has more children.
     ***/
    public boolean apply(WMLElement element) {
        // The running value must start as an Integer. It keeps the largest getElementCount seen
        // among the elements visited.
        int maxCount = ((Integer)getValue()).intValue();
        putValue(new Integer(Math.max(maxCount, element.getElementCount())));
        return false;
    }
}
