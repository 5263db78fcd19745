package com.nokia.wap.sdk.wml;

/**
 *  The SelectedOptionCollector class is responsible for gathering the value,
 *  index and label data for all currently selected option elements, while
 *  counting all option elements.
 ***/
final class SelectedOptionCollector extends WMLElement.Applicator {

    private final StringBuffer fIndices;
    private final StringBuffer fLabels;
    private final StringBuffer fValues;
    /**
     *  Constructor.
     *
     * @param  indices  The output for the option indices.
     * @param  labels  The output for the option labels.
     * @param  values  The output for the option values.
     * @param  original  The initial value of this applicator.
     ***/
    SelectedOptionCollector(StringBuffer indices, StringBuffer labels, StringBuffer values, Object original) {
        super(original);
        fIndices = indices;
        fLabels = labels;
        fValues = values;
    }

    /**
     * The counter is bumped before the selection check, so recorded indexes are 1-based positions
     * among all options. Empty values are left out of the value list, but every selected option
     * contributes an index and a label. Each output is ";"-separated.
     */
    public boolean apply(WMLElement element) {
        if(element.isType(WML.Tag.OPTION)) {
            WMLOptionElement optionElement = (WMLOptionElement)element;
            int index = ((Integer)getValue()).intValue();
            putValue(new Integer(++index));
            if(optionElement.isSelected()) {
                if(fValues != null) {
                    String value = optionElement.getValue();
                    if(value != null && value.length() > 0) {
                        if(fValues.length() > 0)
                            fValues.append(";");
                        fValues.append(value);
                    }
                }
                if(fIndices != null) {
                    if(fIndices.length() > 0)
                        fIndices.append(";");
                    fIndices.append(Integer.toString(index));
                }

                if(fLabels != null) {
                    String label = optionElement.getLabel();
                    if(fLabels.length() > 0)
                        fLabels.append(";");
                    fLabels.append(label);
                }
            }
        }
        return true;
    }
}
