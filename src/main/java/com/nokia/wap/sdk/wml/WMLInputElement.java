/*
 * Models a WML input field whose text is stored in the browser variable named by its name
 * attribute. The field's text is checked against a format mask, one Format per input position, and
 * against length limits taken from the format, maxlength and emptyok attributes. getFormatAt
 * compiles the format string once into a cached array. isValid walks that array together with
 * getMinLength and getMaxLength, and getCurrentValue and initializeValue use isValid to choose
 * between the variable's value and the default. getRenderableContent emits the chosen text as
 * styled-document element specs, setNameValue notifies ChangeListeners when the variable changes,
 * and performTask leaves the current card and opens the device's input screen.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Instances are built only inside this package, and all of them share one static BrowserContext
 * for reading, writing and expanding variables.
 */
public class WMLInputElement extends WMLElement
                             implements WMLTask, WMLRenderable {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Package scoped constructor.
    //
    WMLInputElement() {
        super(WML.Tag.INPUT);
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // State Listener Support
    //
    public void addChangeListener(ChangeListener listener) {
        // A null listener is ignored. The list is created on the first registration, so
        // fireStateChanged and removeChangeListener must allow it to still be null.
        if (listener != null) {
            if (listenerList == null) {
                listenerList = new EventListenerList();
            }
            // EventListenerList stores (class, listener) pairs. The ChangeListener Class object is
            // looked up once and kept in the static changeListenerClass, and fireStateChanged
            // compares against that same object.
            listenerList.add(
                changeListenerClass != null
                  ? changeListenerClass
                  : (changeListenerClass = classForName("javax.swing.event.ChangeListener")),
                listener );
        }
    } //addChangeListener()
    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } //classForName()
    protected void fireStateChanged(ChangeEvent e) {
        if (listenerList != null) {
            Object[] listeners = listenerList.getListenerList();
            // The array alternates class and listener, so the loop steps by two and notifies, in
            // registration order, only the entries whose class slot is the ChangeListener class.
            for (int i=0; i<listeners.length; i+=2) {
                if (listeners[i] ==
                      (changeListenerClass != null
                         ? changeListenerClass
                         : (changeListenerClass = classForName("javax.swing.event.ChangeListener"))) ) {
                    ((ChangeListener)listeners[i+1]).stateChanged(e);
                }
            }
        }
    } //fireStateChanged()


    ///////////////////////////////////////////////////////////////////////
    //
    // Public Interface
    //

    //
    // Accessors
    //
    public String getAccessKey() {
        // The accesskey attribute is passed through the shared variables' expandString before it
        // is returned.
        return browserContext.getVariables()
                 .expandString( getAttribute(WML.Attribute.ACCESSKEY) );
    }
    /**
     * Falls back in three steps: the variable's value if it passes isValid, else the default if
     * valid, else the empty string. For example, with format NN and the variable holding "7", the
     * minimum length is 2, so "7" fails and a default of "42" is returned instead.
     */
    public String getCurrentValue() {
        String nameValue = getNameValue();
        if (  nameValue == null || ! isValid(nameValue) ) {
            nameValue = getDefaultValue();
            if (  nameValue == null || ! isValid(nameValue) ) {
                nameValue = "";
            }
        }
        return (nameValue != null ? nameValue : "");
    } //getCurrentValue()
    public String getDefaultValue() {
        // The value attribute is expanded against the browser variables. A result that fails
        // isValid becomes null, which sends getCurrentValue on to the empty string.
        String defaultValue = getAttribute(WML.Attribute.VALUE);
        if (defaultValue != null) {
            defaultValue = browserContext.getVariables()
                             .expandString(defaultValue);
        }
        return isValid(defaultValue) ? defaultValue : null;
    } //getDefaultValue()
    public Format getFormatAt(int index) {
		// The format is compiled only on the first call; every later call reuses the cached
		// fmtArray.
		if (fmtArray == null) {
            String formatString = getFormatString();
	        Vector fmtVector = new Vector();
	    	// repeat is the count for the next mask character. A digit 1-9 sets it, '*' sets it to
	    	// fmtArray_MaxSize, and it returns to 1 after any other character.
	    	int repeat = 1;
            // For example, the format NN\-3n compiles to LOOSE_NUMERIC, LOOSE_NUMERIC, a Literal
            // for '-', and then three STRICT_NUMERIC entries, six in all.
            for (int i=0; i<formatString.length(); i++) {
                switch (formatString.charAt(i)) {
                // Repeat counters (apply to the following mask)
                case '*': repeat = fmtArray_MaxSize;    continue;
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // A digit's char code minus '0' gives its count, so '3' gives 3. continue
                    // skips the reset at the bottom of the loop, so the count carries over to the
                    // next character.
                    repeat = formatString.charAt(i) - '0';
                    continue;
                // Formatters
                case 'A': while (repeat-- > 0) { fmtVector.addElement(UALPHA);         }            break;
                case 'a': while (repeat-- > 0) { fmtVector.addElement(LALPHA);         }            break;
                case 'N': while (repeat-- > 0) { fmtVector.addElement(LOOSE_NUMERIC);  }            break;
                case 'n': while (repeat-- > 0) { fmtVector.addElement(STRICT_NUMERIC); }            break;
                case 'X': while (repeat-- > 0) { fmtVector.addElement(UANY);           }            break;
                case 'x': while (repeat-- > 0) { fmtVector.addElement(LANY);           }            break;
                case 'M': while (repeat-- > 0) { fmtVector.addElement(UMIXED);         }            break;
                case 'm': while (repeat-- > 0) { fmtVector.addElement(LMIXED);         }            break;
                // An escaped literal is added once
                case '\\':
                    // getFormatString only returns strings that passed isValidFormat, which
                    // rejects a trailing backslash, so charAt(++i) stays in range and skips the
                    // escaped character.
                    fmtVector.addElement( new Literal(formatString.charAt(++i)) );
                    break;
                }
                // Reached after every mask or literal, since the repeat cases continue past it.
                repeat = 1;
            }
            // The list is reconciled with getMaxLength: a limit of zero or less keeps every entry,
            // a smaller limit truncates the list, and a larger one keeps the list's size. With the
            // default *M, the '*' yields 100 UMIXED entries. maxlength=10 cuts them to 10, while
            // maxlength=150 keeps 100, and the open-format branch below serves positions 100 to
            // 149.
            int maxLength = getMaxLength();
                if (maxLength <= 0) {
                    maxLength = fmtVector.size();
                } else if (maxLength < fmtVector.size()) {
                    fmtVector.setSize(maxLength);
                } else {
                    maxLength = fmtVector.size();
                }
            fmtArray = new Format[maxLength];
            fmtVector.copyInto(fmtArray);
		}
        // Past the built entries an open format repeats its last ('*') mask up to getMaxLength.
        if (index >= fmtArray.length && fmtArray.length > 0 && isOpenFormat() && index < getMaxLength())
            return fmtArray[fmtArray.length - 1];
        // A negative index, or one past the array that the open-format case does not cover,
        // returns null.
        return (index >= 0 && index < fmtArray.length)
                 ? fmtArray[index]
                 : null;
	} //getFormatAt()
    public String getFormatString() {
        // A missing, empty or malformed format attribute falls back to FORMAT_DEFAULT, so callers
        // always receive a string that isValidFormat accepts.
        String formatString = getAttribute(WML.Attribute.FORMAT);
        if (  formatString == null || formatString.length() == 0
              || ! isValidFormat(formatString)  ) {
            formatString = FORMAT_DEFAULT;
        }
        return formatString;
    } //getFormatString()
    public int getMaxLength() {
        // -1 marks an absent or unparsable attribute; only a positive parsed value counts as a
        // limit below.
        int maxLength = -1;
        String maxLengthStr = getAttribute(WML.Attribute.MAXLENGTH);
        if (  maxLengthStr != null && maxLengthStr.length() > 0  ) {
            try {
                maxLength = Integer.valueOf(maxLengthStr).intValue();
            } catch (NumberFormatException e) { }
        }
        // A closed format fixes the length, so a positive maxlength gives way to the format's own
        // count. An open format takes the larger of the attribute and its fixed prefix; for
        // example, NN*n with maxlength=1 gives max(1, 2) = 2.
        if (  maxLength > 0  ) {
            maxLength = (  isOpenFormat()
                             ? Math.max(maxLength, getMinLengthFromFormat())
                             : getMinLengthFromFormat()  );
        } else {
            // Without a positive maxlength, an open format is capped at MAXLENGTH_DEFAULT_OPEN
            // (100) and a closed one at its fixed count.
            maxLength =
                isOpenFormat()
                  ? MAXLENGTH_DEFAULT_OPEN
                  : getMinLengthFromFormat();
        }
        return maxLength;
    } //getMaxLength()
    public int getMinLength() {
        getMinLengthFromFormat();
        // emptyok="true" allows zero characters. Otherwise at least one character is required, or
        // the format's fixed count if that is larger.
        return isEmptyOK()
                 ? 0
                 : Math.max( getMinLengthFromFormat(), 1 );
    } //getMinLength()
        /**
         * Counts the characters a format fixes before any '*'. Each mask and each escaped literal
         * counts one. A trailing digit repeat adds its value only in a deck of version 1.1;
         * otherwise the digit and its mask add nothing. For example, NN3n has four characters, the
         * '3' subtracts two to give 2, and a 1.1 deck adds 3 to give 5. A free format such as *M
         * counts 0.
         */
        private int getMinLengthFromFormat() {
            int minLength = 0;
            if (  ! isFreeFormat()  ) {
                String formatString = getFormatString();
                // Only the part before '*' is fixed; without a '*', the whole string counts.
                int formatLen = formatString.indexOf("*");
                    if (formatLen < 0) {
                        formatLen = formatString.length();
                    }
                minLength = formatLen;
                String repeatStr = "123456789";
                for (int i=0; i<formatLen; i++) {
                    char tmp = formatString.charAt(i);
                    // A backslash and the character it escapes are two format characters but one
                    // input position, so one is subtracted and the escaped character is skipped.
                    if (  tmp == '\\'  ) {
                        minLength--;
                        i++;
                    } else if (  repeatStr.indexOf(tmp) >= 0  ) {
                        int repeatCnt = repeatStr.indexOf(tmp) + 1;
                        	minLength -= 2;
                        // The version is read from the deck that contains this element.
                        if (  "1.1".equals(WMLDeck.getDeckContaining(this).getVersion())  ) {
	                        minLength += repeatCnt;
	                    }
                    }
                }
            }
            return minLength;
    	}
    public String getNameAttr() {
        return getAttribute(WML.Attribute.NAME);
    } //getNameAttr()
    public String getNameValue() {
        // An empty string in the variable is reported as null, so callers treat the variable as
        // unset.
        String nameValue = browserContext.getVariables()
                             .get(getNameAttr());
        return (  nameValue != null && nameValue.length() == 0  )
                 ? null
                 : nameValue;
    }
    public void getRenderableContent(WMLElement.Applicator applicator) {
        // initializeValue may first store the default in the variable, which can fire a change
        // event, before the text is rendered.
        String  content     = initializeValue();
        if (content == null || content.length() == 0) {
            // An empty value is shown as a single space, so the content run always holds one
            // character.
            content = " ";
        }

        // Display Content ...
        Vector contentInsn = (Vector)applicator.getValue();
        // The content run carries this element as both the model and the action attribute, so code
        // reading the rendered text's attributes can reach this input.
        MutableAttributeSet elementAttrs;
        elementAttrs = new SimpleAttributeSet();
        elementAttrs.addAttribute(
            StyleConstants.NameAttribute,
            this.getType()
            );
        elementAttrs.addAttribute(
            StyleConstants.ModelAttribute, this
            );
        elementAttrs.addAttribute(
            WMLTextAttribute.ACTION, this
            );
        contentInsn.addElement(
                new DefaultStyledDocument.ElementSpec(
                        elementAttrs,
                        DefaultStyledDocument.ElementSpec.ContentType,
                        content.toString().toCharArray(),
                        0, content.length()
                        )
                );
        // A second one-character run, tagged BR_IMPLIED, ends the line after the field.
        elementAttrs = new SimpleAttributeSet();
        elementAttrs.addAttribute(
            StyleConstants.NameAttribute,
            WML.Tag.BR_IMPLIED
            );
        contentInsn.addElement(
            new DefaultStyledDocument.ElementSpec(
                    elementAttrs,
                    DefaultStyledDocument.ElementSpec.ContentType,
                    new char[]{'\n'},
                    0,1
                    )
            );
    } //getRenderableContent()
    public int getSize() {
        // Returns -1 when the size attribute is missing or is not an integer.
        int size = -1;
        String sizeStr = getAttribute(WML.Attribute.SIZE);
        if (  sizeStr != null && sizeStr.length() > 0  ) {
            try {
                size = Integer.valueOf(sizeStr).intValue();
            } catch (NumberFormatException e) { }
        }
        return size;
    } //getSize()
    public int getTabIndex() {
        // Defaults to 0 when tabindex is missing or unparsable.
        int tabIndex = 0;
        String tabIndexStr = getAttribute(WML.Attribute.TABINDEX);
        if (  tabIndexStr != null && tabIndexStr.length() > 0  ) {
            try {
                tabIndex = Integer.valueOf(tabIndexStr).intValue();
            } catch (NumberFormatException e) { }
        }
        return tabIndex;
    }
    public String getTitle() {
        String title = getAttribute(WML.Attribute.TITLE);
        // Only a non-empty title is expanded; a null or empty title is returned as is.
        if ( title != null && title.length() > 0 ) {
            title = browserContext.getVariables()
                      .expandString(title);
        }
        return title;
    } //getTitle()
    /**
     * Prepares the displayed text. If the variable lacks a valid value but the default is valid,
     * the default is written through setNameValue, which notifies listeners, and then
     * getCurrentValue picks the value to show.
     */
    private String initializeValue() {
        boolean nameValid  = (  getNameValue() != null && isValid(getNameValue())  );
        boolean valueValid = (  getDefaultValue() != null && isValid(getDefaultValue())  );
        if (  valueValid && ! nameValid  ) {
            // Fall back to the default value when the variable holds no valid value
            setNameValue( getDefaultValue() );
        }
        String result = getCurrentValue();
        // A password is masked character for character, so the shown text keeps the value's
        // length; "abc" displays as "***".
        if (  isPassword()  ) {
            StringBuffer s = new StringBuffer(result);
            for (int i=0; i<s.length(); i++) {
                s.setCharAt(i,'*');
            }
            result = s.toString();
        }
        return result;
    } //initializeValue()

    //
    // Queries
    //
    public boolean isEmptyOK() {
        // Only "true", in any case, enables empty input; any other value, or none, leaves it
        // disabled.
        return  "true".equalsIgnoreCase( getAttribute(WML.Attribute.EMPTYOK) );
    } //isEmptyOK()
    public boolean isFreeFormat() {
        String formatString = getFormatString();
        // True only for a two-character format that starts with '*', such as the default *M, which
        // fixes no prefix.
        return formatString.startsWith("*") && formatString.length() == 2;
    } //isFreeFormat()
    public boolean isMandatoryLowerCaseFormat() {
        // getFormatAt(0) is called first so that fmtArray exists before its length is read. Every
        // non-literal entry must be a mandatory-case lowercase mask (LALPHA or LANY), and an empty
        // array gives true.
        Format tmp = getFormatAt(0);
        for (int i=0; i<fmtArray.length; i++) {
            tmp = getFormatAt(i);
            if (  ! (tmp.isLowerCase() && tmp.isMandatoryCase())
                  &&
                  ! tmp.isLiteral()  ) {
                return false;
            }
        }
        return true;
    } //isMandatoryLowerCaseFormat()
    public boolean isMandatoryNumericFormat() {
        // Every non-literal entry must be numeric, either LOOSE_NUMERIC or STRICT_NUMERIC;
        // literals are skipped.
        Format tmp = getFormatAt(0);
        for (int i=0; i<fmtArray.length; i++) {
            tmp = getFormatAt(i);
            if (  ! tmp.isNumeric()  && ! tmp.isLiteral()  ) {
                return false;
            }
        }
        return true;
    } //isMandatoryNumericFormat()
    public boolean isMandatoryUpperCaseFormat() {
        // Every non-literal entry must be a mandatory-case uppercase mask, either UALPHA or UANY.
        Format tmp = getFormatAt(0);
        for (int i=0; i<fmtArray.length; i++) {
            tmp = getFormatAt(i);
            if (  ! (tmp.isUpperCase() && tmp.isMandatoryCase())
                  &&
                  ! tmp.isLiteral()  ) {
                return false;
            }
        }
        return true;
    } //isMandatoryUpperCaseFormat()
    public boolean isNoop() {
        return false;
    }
    public boolean isOpenFormat() {
        // Any '*' makes the format open, so its last mask may repeat up to the maximum length.
        return getFormatString().indexOf("*") >= 0;
    }
    public boolean isPassword() {
        // Matches type="password" in any case; this drives the masking in initializeValue.
        return "password".equalsIgnoreCase( getAttribute(WML.Attribute.TYPE) );
    } //isPassword()

    /**
     * Checks the length range first and then each character against its mask. A null value counts
     * as length zero and passes only when the minimum length is zero.
     */
    public boolean isValid(String value) {
        boolean result = true;
        int valueLen = (value != null ? value.length() : 0);
        int  maxLength = getMaxLength();
        // A maximum of zero or less is replaced by the value's own length, so the upper bound
        // check always passes.
        if (maxLength <= 0) {
            maxLength = valueLen;
        }
        if (  valueLen < getMinLength() || valueLen > maxLength  ) {
            result = false;
        } else if (  value == null  ) {
            ;
        } else {
            for (int i=0; i<value.length(); i++) {
                Format tmp = getFormatAt(i);
                char   c   = value.charAt(i);
                // filter returns '\0' to reject a character. A literal passes only its own
                // character, and a mandatory-case mask rejects any character its filter would
                // change. With format AA, "ab" fails because UALPHA maps 'a' to 'A', while "AB"
                // passes.
                char   f   = tmp.filter(c);
                if (  f == '\0'  ) {
                    result = false; break;
                } else if (  tmp.isLiteral() && f != c  ) {
                    result = false; break;
                } else if (  tmp.isMandatoryCase() && f != c  ) {
                    result = false; break;
                }
            }
        }
        return result;
    } //isValid()
    /**
     * Accepts only the mask letters AaNnXxMm, backslash escapes that are followed by a character,
     * and at most one repeat marker ('*' or 1-9), which must be second to last and followed by a
     * mask. NN*n and \-3n pass; *MN fails because its '*' is not second to last.
     */
    private static boolean isValidFormat(String format) {
        boolean result = true;
            if (  format == null || format.length() == 0  ) {
                result = false;
            } else {
                String maskChars   = "AaNnXxMm";
                String repeatChars = "*123456789";
                for (int i=0; i<format.length(); i++) {
                    char tmp = format.charAt(i);
                    if (  tmp == '\\'  ) {
                        if (  i+1 >= format.length()  ) {
                            result = false; break;
                        }
                        i++;
                    } else if (  repeatChars.indexOf(tmp) >= 0  ) {
                        // indexOf and lastIndexOf scan the whole string, so an escaped copy of the
                        // same character elsewhere also fails this check.
                        if (  format.indexOf(tmp) != format.lastIndexOf(tmp)  ) {
                            // the same repeat character may not appear twice in a format spec
                            result = false; break;
                        } else if (  i != format.length()-2  ) {
                            // must be the last repeat and second from last char
                            result = false; break;
                        } else if (  maskChars.indexOf(format.charAt(i+1)) < 0  ) {
                            result = false; break;
                        } else {
                            i++; // skip next char, which is by definition a valid mask
                        }
                    } else if (  maskChars.indexOf(tmp) < 0   ) {
                        result = false; break;
                    }
                }
            }
        return result;
    } //isValidFormat()

    //
    // Actions
    //
    public void performTask() {
        // The current card is left before the input screen is shown. Nothing is shown when no
        // device is active or its UI is not a Phone.
        WMLDeck.getDeckContaining(this).getCurrentCard().leaveCard();
        WAPTerminal activeDevice = DeviceManager.getCurrentDevice();
        if (activeDevice != null) {
            WAPTerminalUI activeDeviceUI = activeDevice.getDeviceUI();
            if (activeDeviceUI instanceof Phone) {
                ((Phone)activeDeviceUI).showWMLElementScreen(this);
            }
        }
    } //performTask()

    public void removeChangeListener(ChangeListener listener) {
        if (listenerList != null) {
            listenerList.remove(
                changeListenerClass != null
                  ? changeListenerClass
                  : (changeListenerClass = classForName("javax.swing.event.ChangeListener")),
                listener );
        }
    } //removeChangeListener()

    /**
     * Does nothing unless the name attribute is a valid variable name. The variable is set before
     * listeners run, so they read the new value. An empty old value counts as unset, and no event
     * fires when the new value equals the old one.
     */
    public void setNameValue(String value) {
        String varName = getNameAttr();
        if (  WMLVariables.isValidVariableName(varName)  ) {
            String oldVal = browserContext.getVariables().get(varName);
            if (  oldVal != null && oldVal.length() == 0  ) {
                oldVal = null;
            }
            browserContext.getVariables().set(varName, value);
            if (   (value != null && ! value.equals(oldVal))
                || (value == null && oldVal != null)  ) {
                fireStateChanged(new ChangeEvent(this));
            }
        }
    } //setNameValue()


    ///////////////////////////////////////////////////////////////////////////
    //
    // Helper Classes
    //
    // WMLInputElement.Format
    //
    public static class Format extends com.nokia.wap.sdk.util.Enum {
        /**
         * Each Format passes its display name to the Enum base and keeps the mask character it
         * stands for.
         */
        protected Format(String name, char value) {
            super(name);
            this.value = value;
        } //constructor()

        /**
         * Only another Format can be equal; the comparison itself is left to the Enum base.
         */
        public final boolean equals(Object o) {
            return o instanceof Format
                     ? super.equals(o)
                     : false;
        }
        /**
         * The base filter returns the character unchanged; subclasses return '\0' to reject a
         * character or a case-converted one to accept it.
         */
        public char filter(char c) { return c; }
        public char getValue()     { return value; }
        public boolean isLiteral()       { return false; }
        public boolean isLowerCase()     { return false; }
        public boolean isMandatoryCase() { return false; }
        public boolean isNumeric()       { return false; }
        /**
         * Punctuation by Unicode category: connector, dash, start and end marks, and the two quote
         * kinds.
         */
        private static boolean isPunctuation(char c) {
            switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.START_PUNCTUATION:
                return true;
            default:
                return false;
            }
    	} //isPunctuation()
        /**
         * Symbols by Unicode category: currency, math, modifier and other symbols.
         */
        private static boolean isSymbol(char c) {
            switch (Character.getType(c)) {
            case Character.CURRENCY_SYMBOL:
            case Character.MATH_SYMBOL:
            case Character.MODIFIER_SYMBOL:
            case Character.OTHER_SYMBOL:
                return true;
            default:
                return false;
            }
        } //isSymbol()
        public boolean isUpperCase() { return false; }
        /**
         * Appends the mask character in quotes to the base name.
         */
        public String toString() {
            return super.toString() + "('" + value + "')";
        }

            private char value;

    } //Format

    ///////////////////////////////////////////////////////////////////////////
    //
    // WMLInputElement.Literal
    //
    public static class Literal extends Format {
        /**
         * A new Literal is created for each escaped character rather than shared like the mask
         * constants.
         */
        Literal(char c) {
            super("LITERAL", c);
        }
        /**
         * Always returns its own character, so isValid accepts an input character here only when
         * it equals the literal.
         */
        public char filter(char c) {
            return getValue();
        }
        public boolean isLiteral() {
            return true;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // Member Data
    //
    private transient EventListenerList listenerList; static Class changeListenerClass;

    /**
     * Repeat count for '*': an open format's last mask is first expanded to this many copies, and
     * then the list is cut to getMaxLength.
     */
    private final static int fmtArray_MaxSize       = 100;  // matters not to clients

    /**
     * Used whenever the format attribute is absent or invalid; it allows any characters, up to
     * MAXLENGTH_DEFAULT_OPEN of them.
     */
    private static final String FORMAT_DEFAULT = "*M";
    private static final int    MAXLENGTH_DEFAULT_OPEN = 100;

    /**
     * Compiled masks, one per input position; null until the first getFormatAt call and reused
     * after that.
     */
    private Format[] fmtArray;

    /**
     * Shared by all instances and set once when the class loads.
     */
    private static BrowserContext    browserContext;
    static {
        browserContext = BrowserContext.sharedInstance();
    }

    //
    // Input Formats and Format Validation
    //

    public static final Format UALPHA         = new Format("UALPHA",'A') { // = letter or symbol or punctuation, uppercase
                                                    // Letters, symbols and punctuation pass, converted
                                                    // to uppercase. Because the case is mandatory,
                                                    // isValid rejects a lowercase letter at this
                                                    // position.
                                                    public char filter(char c) { return (Character.isLetter(c) || Format.isSymbol(c) || Format.isPunctuation(c)) ? Character.toUpperCase(c) : '\0'; }
                                                    public boolean isUpperCase()      { return true; }
                                                    public boolean isMandatoryCase()  { return true; }
                                                };
    public static final Format LALPHA         = new Format("LALPHA",'a') { // = letter or symbol or punctuation, lowercase
                                                    public char filter(char c) { return (Character.isLetter(c) || Format.isSymbol(c) || Format.isPunctuation(c)) ? Character.toLowerCase(c) : '\0'; }
                                                    public boolean isLowerCase()      { return true; }
                                                    public boolean isMandatoryCase()  { return true; }
                                                };
    public static final Format LOOSE_NUMERIC  = new Format("LOOSE_NUMERIC",'N') { // digit or symbol or punctuation
                                                    // Digits, symbols and punctuation pass unchanged, so
                                                    // a value such as "+1-2" fits NNNN.
                                                    public char filter(char c) { return (Character.isDigit(c) || Format.isSymbol(c) || Format.isPunctuation(c)) ? c : '\0'; }
                                                    public boolean isNumeric() { return true; }
                                                };
    public static final Format STRICT_NUMERIC = new Format("STRICT_NUMERIC",'n') { // digit
                                                    // Only digits pass.
                                                    public char filter(char c) { return Character.isDigit(c) ? c : '\0'; }
                                                    public boolean isNumeric() { return true; }
                                                };
    public static final Format UANY           = new Format("UANY",'X') { // = letter or digit or symbol or punctuation, uppercase
                                                    // Like UALPHA with digits added: accepted characters
                                                    // are uppercased, and a lowercase letter fails
                                                    // isValid.
                                                    public char filter(char c) { return (Character.isLetter(c) || Character.isDigit(c) || Format.isSymbol(c) || Format.isPunctuation(c)) ? Character.toUpperCase(c) : '\0'; }
                                                    public boolean isUpperCase()      { return true; }
                                                    public boolean isMandatoryCase()  { return true; }
                                                };
    public static final Format LANY           = new Format("LANY",'x') { // = letter or digit or symbol or punctuation, lowercase
                                                    public char filter(char c) { return (Character.isLetter(c) || Character.isDigit(c) || Format.isSymbol(c) || Format.isPunctuation(c)) ? Character.toLowerCase(c) : '\0'; }
                                                    public boolean isLowerCase()      { return true; }
                                                    public boolean isMandatoryCase()  { return true; }
                                                };
    public static final Format UMIXED         = new Format("UMIXED",'M') { // = any
                                                    // Any defined character passes as typed. With no
                                                    // mandatory case, the case flags of M and m never
                                                    // satisfy the isMandatory*Format queries.
                                                    public char filter(char c) { return Character.isDefined(c) ? c : '\0'; }
                                                    public boolean isUpperCase()      { return true; }
                                                };
    public static final Format LMIXED         = new Format("LMIXED",'m') { // = any
                                                    public char filter(char c) { return Character.isDefined(c) ? c : '\0'; }
                                                    public boolean isLowerCase()      { return true; }
                                                };

} //WMLInputElement
