package com.nokia.wap.sdk.wml;

/**
 *  The OptionDeselector applicator performs a descendent search
 *  for option elements and sets their selection status to false.
 ***/
final class OptionDeselector extends WMLElement.Applicator {

    // Constructor
    OptionDeselector() {
        super();
    }

    /**
     *  Sets the selected state of any option element to false.
     ***/
    public boolean apply(WMLElement element) {
        // Only the selected state of options changes; other elements are passed over.
        if(element.isType(WML.Tag.OPTION))
            ((WMLOptionElement)element).setSelected(false, false);
        return true;
    }
}
