package com.nokia.wap.sdk.wml;

/**
 *  The OptionSelector applicator performs a descendent search for
 *  options having consecutive indexes so that it can set their
 *  selection attributes.
 ***/
final class OptionSelector extends WMLElement.Applicator {
    final private int[] selectedIndices;

    // Constructor
    OptionSelector(int[] indices, Object original) {
        super(original);
        selectedIndices = indices;
    }

    /**
     *  Sets the selected state on the option WML element that is
     *  of a consecutive index.
     ***/
    public boolean apply(WMLElement element) {
        // This only ever selects; options not listed keep their prior state, so callers deselect
        // first.
        if(element.isType(WML.Tag.OPTION)) {
            int index = ((Integer)getValue()).intValue();
            putValue(new Integer(++index));
            WMLOptionElement optionElement = (WMLOptionElement)element;
            for(int ii = 0; ii < selectedIndices.length; ++ii) {
				if(selectedIndices[ii] == index) {
				    optionElement.setSelected(true, false);
				    break;
				}
			}
        }
        return true;
    }
}
