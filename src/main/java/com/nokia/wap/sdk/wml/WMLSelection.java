package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 *  The WMLSelection class represents a WML selection element
 *
 */
public class WMLSelection extends WMLOptionGroup implements WMLRenderable {
    /**
     * Every selection reads and writes its name and iname variables through this one shared
     * browser context.
     */
    private static BrowserContext bc = BrowserContext.sharedInstance();
    /**
     *  Instantiates a new WMLSelection object.
     *
     */
    WMLSelection() {
        super(WML.Tag.SELECT);
    }

    /**
     *  Sets the selection state ond every child option to false.
     *
     ***/
    private void deselectAllOptions() {
        applyToDescendents(new OptionDeselector());
    }

    /**
     *  Constructs strings representing the current set of selected options,
     *  suitable for use in setting the value of some form field.
     *  <br>
     *  Multiple selected values, indices or labels are separated by a semicolon.
     *  If there are no options, the index list is set to "0".
     *
     * @param  values  The value of the selected option(s), if supplied.
     * @param  indices  A list (if required) of the index/indices selected, if supplied.
     * @param  labels  The label of the selected option(s), if supplied.
     * @return the number of child options.
     ***/
    private int gatherOptionSettings(StringBuffer values, StringBuffer indices, StringBuffer labels) {
        // Clears only the buffers that are supplied and non-empty, so callers can pass null for
        // outputs they do not want.
        if(values != null && values.length() > 0)
            values.delete(0, values.length());
        if(indices != null && indices.length() > 0)
            indices.delete(0, indices.length());
        if(labels != null && labels.length() > 0)
            labels.delete(0, labels.length());
        // The collector's running value starts at 0 and is bumped for every option, selected or
        // not. So the result is the total option count, and the indices it writes are 1-based
        // positions.
        int count = ((Integer)applyToDescendents(new SelectedOptionCollector(indices, labels, values, new Integer(0)))).intValue();
        // An empty selection still yields an index list of "0", the pseudo-index that matches no
        // option.
        if(count == 0 && indices != null) {
            indices.append("0");
        }
        return count;
    }

    /**
     * Returns the default index value specified by the "ivalue" attribute.
     * (that is, the value the associated variable should have when no options
     * are selected/supplied, e.g. "2").
     *
     * @return the default index value.
     */
    public String getDefaultIndexValue() {
        // Variable references in ivalue are expanded each time this is called, so the default
        // follows the current variable values.
        String value = getAttribute(WML.Attribute.IVALUE);
        if(value != null)
            value = bc.getVariables().expandString(value);
        return value;
    }

    /**
     * Returns the default value specified by the "value" attribute
     * (that is, the value the associated variable should have when no options
     * are selected/supplied, e.g. "24").
     *
     * @return the default value.
     */
    public String getDefaultValue() {
        String value = getAttribute(WML.Attribute.VALUE);
        if(value != null)
            value = bc.getVariables().expandString(value);
        return value;
    }

    /**
     * Returns the index name attribute (variable name associated with
     * this elements current set of selected options' indicies),
     * e.g. "ZIP_FR".
     *
     * @return the index name attribute.
     */
    private String getIndexNameAttr() {
        return getAttribute(WML.Attribute.INAME);
    }

    /**
     * Returns the name attribute (variable name associated with this
     * elements current set of selected options),
     *  e.g. "zip_code".
     *
     * @return the name attribute.
     */
    private String getNameAttr() {
        return getAttribute(WML.Attribute.NAME);
    }

    /**
     *  Returns the number of options that are a child of this selection
     *  object.
     *
     * @return  The number of child options.
     ***/
    private int getOptionCount() {
        return ((Integer)applyToDescendents(new OptionCounter(new Integer(0)))).intValue();
    }

    /**
     * Adds the renderable content for this object to the element specs
     * held by the applicator.
     *
     * @param applicator the current applicator.
     */
    public void getRenderableContent(WMLElement.Applicator applicator) {
        // Inline rendering is the default when there is no current device or its UI is not a
        // Phone.
        boolean showInline = true;
        WAPTerminal terminal = DeviceManager.getCurrentDevice();
        if(terminal != null) {
            WAPTerminalUI ui = terminal.getDeviceUI();
            if(ui instanceof Phone)
                showInline = ((Phone)ui).isWMLSelectionInlined();
        }
        // Option selected states must be synced from the variables before either rendering path
        // reads them.
        initializeOptions();
        if(showInline)
            applyToDescendents(applicator);
        else {
            Vector elements = (Vector) applicator.getValue();
            MutableAttributeSet as = new SimpleAttributeSet();
            as.addAttribute(StyleConstants.NameAttribute, this.getType());
            as.addAttribute(StyleConstants.ModelAttribute, this);
            as.addAttribute(WMLTextAttribute.ACTION, this);
            StringBuffer labels = new StringBuffer();
            // Only labels are gathered; selected labels are joined by ";".
            gatherOptionSettings(null, null, labels);
            String labelText = labels.toString();
            // A single space stands in for no selection, so the content element always has at
            // least one character.
            if(labelText == null || labelText.length() == 0)
                labelText = " ";
            elements.addElement(new DefaultStyledDocument.ElementSpec(as, DefaultStyledDocument.ElementSpec.ContentType, labelText.toString().toCharArray(), 0, labelText.length()));
            MutableAttributeSet as2 = new SimpleAttributeSet();
            as2.addAttribute(StyleConstants.NameAttribute, WML.Tag.BR_IMPLIED);
            elements.addElement(new DefaultStyledDocument.ElementSpec(as2, DefaultStyledDocument.ElementSpec.ContentType, new char[] {'\n'}, 0, 1));
        }
    }

    /**
     * Returns the tabindex value for this field, for use during field focus
     * navigation.
     *
     * @return the tab index.
     */
    public int getTabIndex() {
        // A missing or non-numeric tabindex falls back to 0.
        int tabIndex = 0;
        String indexString = getAttribute(WML.Attribute.TABINDEX);
        if(indexString != null && indexString.length() > 0) {
            try {
                tabIndex = Integer.valueOf(indexString).intValue();
            } catch(NumberFormatException e) {
            }
        }
        return tabIndex;
    }

    /**
     *  Ensures that this element is ready for browsing (i.e. that its
     *  'selected' attributes are set in accordance with the values specified
     *  by its associated 'name' and/or 'iname).
     ***/
    private void initializeOptions() {
        boolean hasNameVar = WMLVariables.isValidVariableName(getNameAttr());
        boolean hasIndexVar = WMLVariables.isValidVariableName(getIndexNameAttr());
        int[] selectedIndexes = new int[0];
        String[] selectedValues = new String[0];
        // If the index value has been set already, go with it.
        if(hasIndexVar) {
            String indexList = bc.getVariables().get(getIndexNameAttr());
            // If the value is exactly equal to the empty string, assume
            // that it is unset.
            if(indexList != null && indexList.length() == 0)
                indexList = null;
            // An invalid index list yields an empty array, which then falls through to the
            // defaults below.
            selectedIndexes = validateSelectedIndices(indexList);
        } else if(hasNameVar) {  // Ok, try the field value.
            String valueList = bc.getVariables().get(getNameAttr());
            if(valueList != null && valueList.length() == 0)
                valueList = null;
            selectedValues = validateSelectedValues(valueList);
        }
        // If the current values are null or empty, or they are any or them
        // wrong, default to the default values.
        if(selectedIndexes.length == 0 && selectedValues.length == 0)
            selectedIndexes = validateSelectedIndices(getDefaultIndexValue());
        // Values from the name variable are turned into indexes here. When both variables exist
        // but iname gave nothing, the name variable is read again, because the earlier branch
        // skipped it.
        if(selectedIndexes.length == 0 || selectedValues.length > 0) {
            if(hasNameVar && hasIndexVar)
                selectedValues = validateSelectedValues(bc.getVariables().get(getNameAttr()));
            if(selectedValues.length == 0)
                selectedValues = validateSelectedValues(getDefaultValue());
            if(selectedValues.length > 0) {
                selectedIndexes = new int[selectedValues.length];
                for(int ii = 0; ii < selectedValues.length; ++ii) {
                    String value = selectedValues[ii];
                    // Each validated value matches some option, so the finder stops at the 1-based
                    // position of the first option with that value.
                    selectedIndexes[ii] = ((Integer)applyToDescendents(new OptionIndexFinder(value, new Integer(0)))).intValue();
                }
            }
        }
        // In any event, if the selected indices vector is still
        // empty, select the first option of a single selection.
        // (Otherwise 0 is set as a pseudo index)
        if(selectedIndexes.length == 0) {
            if(!isMultiple() && getOptionCount() != 0)
                selectedIndexes = new int[] { 1 };
            else
                selectedIndexes = new int[]{ 0 } ;
        }
        // Writes the name variable back from the final indexes, for example values "a;c" for
        // indexes {1,3}. Options with empty values are skipped.
        if(hasNameVar) {
            StringBuffer selectedValueList = new StringBuffer();
            applyToDescendents(new SelectedValueCollector(selectedIndexes, selectedValueList, new Integer(0)));
            setValue(selectedValueList.toString());
        }
        if(hasIndexVar) {
            StringBuffer indexBuffer = new StringBuffer();
            // For example, {2,4} is written as "2;4".
            for(int ii = 0; ii < selectedIndexes.length; ++ii) {
                if(ii > 0)
                    indexBuffer.append(";");
                indexBuffer.append(Integer.toString(selectedIndexes[ii]));
            }
            setIndexValue(indexBuffer.toString());
        }
        // This order is required, because OptionSelector only sets options to selected and never
        // clears them.
        deselectAllOptions();  // just in case
        applyToDescendents(new OptionSelector(selectedIndexes, new Integer(0)));
    }

    /**
     * Returns true if this selection is configured to allow multiple
     * responses; false otherwise.
     *
     * @return if multiple responses are expected.
     */
    public boolean isMultiple() {
        // Only a "true" attribute, in any letter case, enables multiple selection. A missing
        // attribute means single.
        return "TRUE".equalsIgnoreCase(getAttribute(WML.Attribute.MULTIPLE));
    }

    /**
     * Processes a selection action: the current card of the deck
     * containing this element is left, then the phone UI (if any)
     * is directed to show the screen for this element.
     */
    public void performTask() {
        // The current card is left before the element screen is shown.
        WMLDeck containingDeck = WMLDeck.getDeckContaining(this);
        containingDeck.getCurrentCard().leaveCard();
        WAPTerminal terminal = DeviceManager.getCurrentDevice();
        if(terminal != null) {
            WAPTerminalUI ui = terminal.getDeviceUI();
            if(ui instanceof Phone)
                ((Phone)ui).showWMLElementScreen(this);
        }
    }

    /**
     *  Updates the selection state of the this object in association with
     *  the WML context, if appropriate.
     ***/
    void selectionChanged(WMLOptionElement option) {
        // Recomputes both variables from the options' current selected states. The option argument
        // is not consulted.
        StringBuffer values = new StringBuffer();
        StringBuffer indices = new StringBuffer();
        gatherOptionSettings(values, indices, null);
        setValue(values.toString());
        setIndexValue(indices.toString());
        WAPTerminal terminal = DeviceManager.getCurrentDevice();
        if(terminal != null) {
            WAPTerminalUI ui = terminal.getDeviceUI();
            if(ui instanceof Phone)
                ((Phone)ui).refreshDisplay();
        }
    }

    /**
     * Sets the value of the index variable associated with this object.
     *
     * @param value the value to set.
     */
    void setIndexValue(String value) {
        String indexName = getIndexNameAttr();
        if(WMLVariables.isValidVariableName(indexName)) {
            String oldValue = bc.getVariables().get(indexName);
            // An empty old value is treated as unset for the comparison. For example, changing
            // from "" to null fires no change event.
            if(oldValue != null && oldValue.length() == 0)
                oldValue = null;
            bc.getVariables().set(indexName, value);
            if((value != null && !value.equals(oldValue)) || (value == null && oldValue != null))
                this.fireStateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Sets the value of the named variable associated with this object.
     *
     * @param value the value to set.
     */
    void setValue(String value) {
        String name = getNameAttr();
        if(WMLVariables.isValidVariableName(name)) {
            String oldValue = bc.getVariables().get(name);
            // Same empty-as-unset comparison as setIndexValue: a change event fires only when the
            // stored value differs.
            if(oldValue != null && oldValue.length() == 0)
                oldValue = null;
            bc.getVariables().set(name, value);
            if((value != null && !value.equals(oldValue)) || (value == null && oldValue != null))
                this.fireStateChanged(new ChangeEvent(this));
        }
    }

    /**
     *  Converts the given list (which may contain a series of index values
     *  separated by semicolons).
     *
     * @param  indexList  The String containing the list of index values.
     * @return            An array of ints describing the validated
     *      index settings.
     ***/
    private int[] validateSelectedIndices(String indexList) {
        // Indexes must lie in 1..option count. For multiple selection, tokens are split on ";",
        // and non-numeric, out-of-range and duplicate tokens are dropped in order. With 4 options,
        // "3;x;3;9" gives {3}.
        Vector intArray = new Vector();
        int optionCount = getOptionCount();
        if(indexList != null && indexList.length() > 0) {
            if(isMultiple()) {
                StringTokenizer st = new StringTokenizer(indexList, ";");
                while(st.hasMoreTokens()) {
                    try {
                        Integer index = Integer.valueOf(st.nextToken());
                        if(index.intValue() >= 1 && index.intValue() <= optionCount && !intArray.contains(index))
                            intArray.addElement(index);
                    } catch(NumberFormatException e) {
                    }
                }
            } else {
                // A single selection needs the whole string to be one integer, so "2;3" or " 2"
                // gives an empty result.
                try {
                    Integer index = Integer.valueOf(indexList);
                    if(index.intValue() >= 1 && index.intValue() <= optionCount)
                        intArray.addElement(index);
                } catch(NumberFormatException e) {
                }
            }
        }
        int[] result = new int[intArray.size()];
        for(int ii = 0; ii < intArray.size(); ++ii)
            result[ii] = ((Integer) intArray.elementAt(ii)).intValue();
        return result;
    }

    /**
     *  Converts the given list (which contains a series of option values separated
     *  by semicolons) into an array of strings, eliminating any duplicates and values
     *  that do not match the value of any child option.
     *
     * @param  valueList  The String containing the list of option values.
     * @return            A String array containing the validated settings.
     ***/
    private String[] validateSelectedValues(String valueList) {
        Vector valueArray = new Vector();
        if(valueList != null && valueList.length() > 0) {
            // For multiple selection, each ";" token is kept at most once and only if some option
            // has exactly that value.
            if(isMultiple()) {
                StringTokenizer st = new StringTokenizer(valueList, ";");
                while(st.hasMoreTokens()) {
                    String value = st.nextToken();
                    if(value == null || value.length() > 0)
                        applyToDescendents(new ValueMatchCollector(valueArray, value));
                }
            } else
                applyToDescendents(new ValueMatchAllCollector(valueArray, valueList));
        }
        String[] result = new String[valueArray.size()];
        if(valueArray.size() > 0)
            valueArray.copyInto(result);
        return result;
    }

}
