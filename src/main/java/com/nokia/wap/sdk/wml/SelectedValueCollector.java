package com.nokia.wap.sdk.wml;

/**
 *  The SelectedValueCollector applicator performs a descendent search
 *  for an option element at a specific index.  If a matching option
 *  is found, then its value is added to the growing string buffer.
 ***/
final class SelectedValueCollector extends WMLElement.Applicator {
    final private int[] selectedIndices;
    final private StringBuffer valueBuffer;

    /**
     *  Constructor.
     ***/
    SelectedValueCollector(int[] indices, StringBuffer buffer, Object original) {
        super(original);
        selectedIndices = indices;
        valueBuffer = buffer;
    }

    /**
     * Values are appended in document order, not in the order of the given indexes; {3,1} yields
     * option 1's value, then option 3's. Index 0 matches nothing, and options with empty values
     * add nothing.
     */
    public boolean apply(WMLElement element) {
        if(element.isType(WML.Tag.OPTION)) {
            int index = ((Integer)getValue()).intValue();
            putValue(new Integer(++index));
            WMLOptionElement optionElement = (WMLOptionElement)element;
            boolean match = false;
            for(int ii = 0; ii < selectedIndices.length && !match; ++ii) {
                if(selectedIndices[ii] == index) {
                    match = true;
                    break;
                }
            }
            if(match) {
                String value = optionElement.getValue();
                if(value != null && value.length() > 0) {
                    if(valueBuffer.length() > 0)
                        valueBuffer.append(";");
                    valueBuffer.append(value);
                }
            }
        }
        return true;
    }
}
