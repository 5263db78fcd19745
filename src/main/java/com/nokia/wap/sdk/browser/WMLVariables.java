package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Manager class for WML variables.
 * Objects of this class manage a collection of
 * variables associated with a WML browser.  The function of the
 * WMLVariables object is to store and supply variable information
 * for use while viewing WML decks.
 *
 * @see            WMLBrowser
 */
public class WMLVariables extends AbstractBean implements MessageWriters
{
    /**
     * Reference to escape method "escape" for expanding variable references.
     */
    public static final EscapeMode ESCAPE = new EscapeMode("ESCAPE","escape")
                            {
                                boolean matchesEscapeMethod( String method )
                                {
                                    // Accepts "escape" in any case, or the single letter "e" in
                                    // either case.
                                    boolean matches = escapeMethod.equals(method);
                                    if (!matches)
                                    {
                                        matches = (escapeMethod.equalsIgnoreCase(method) || // Java is case sensitive
                                                   "e".equalsIgnoreCase(method));           // WML is NOT
                                    }
                                    return matches;
                                }
                            };

    /**
     * Reference to escape method "unesc" for expanding variable references.
     */
    public static final EscapeMode UNESCAPE = new EscapeMode("UNESCAPE","unesc")
                            {
                                boolean matchesEscapeMethod( String method )
                                {   
                                    // Accepts "unesc" in any case, or the single letter "u" in
                                    // either case.
                                    boolean matches = escapeMethod.equals(method);
                                    if (!matches)
                                    {
                                        matches = (escapeMethod.equalsIgnoreCase(method) || // Java is case sensitive
                                                   "u".equalsIgnoreCase(method));           // WML is NOT

                                    }
                                    return matches;
                                }
                            };


    /**
     * Reference to escape method "noesc" for expanding variable references.
     */
    public static final EscapeMode NOESCAPE = new EscapeMode("NOESCAPE","noesc")
                            {
                                boolean matchesEscapeMethod( String method )
                                {
                                    // Accepts "noesc" in any case, or the single letter "n" in
                                    // either case.
                                    boolean matches = escapeMethod.equals(method);
                                    if (!matches)
                                    {
                                        matches = (escapeMethod.equalsIgnoreCase(method) || // Java is case sensitive
                                                   "n".equalsIgnoreCase(method));           // WML is NOT
                                    }
                                    return matches;
                                }
                            };

    /**
     * Holds no method name, so it uses the plain EscapeMode matching, which accepts only null, and
     * its suffix is ")".
     */
    public static final EscapeMode DEFAULT_ESCAPE = new EscapeMode("NOESCAPE", null);

    /**
     * Reference to "editable" property of the WMLVariables
     */
    public static final String EDITABLE_PROPERTY = "editable";

    /**
     * varNames and varValues are parallel: the value for varNames[i] is varValues[i]. Every
     * insertion or removal must touch both vectors at the same index. Stored values are never
     * null; see set.
     */
    private Vector varNames;

    private Vector varValues;

    private boolean editable;

    /**
     * When true, an empty or null value is stored as "" instead of removing the variable.
     */
    private boolean emptyOK;

    WMLVariables()
    {
        this(false);
    }

    WMLVariables(boolean emptyOK)
    {
        varNames = new Vector(5);
        varValues = new Vector(5);
        this.emptyOK = emptyOK;
        // New sets start editable; only setEditable changes this.
        editable = true;
    }

    /**
     * Clear all variables.
     */
    public synchronized void clear()
    {
        // Always fires, even if the set was already empty.
        varNames.removeAllElements();
        varValues.removeAllElements();
        firePropertyChange(null, null, null);
    }

    /**
     * Copy the entries in the current variable set into the specified
     * variable WMLVariables.
     * Any entries present in the specified context prior to copying
     * are <strong>not</strong> removed.
     *
     * @param  variables
     *         the WMLVariables object to copy variable entries into.
     */
    public synchronized void copyInto( WMLVariables variables )
    {
        if (variables != null)
        {
            Enumeration names = varNames.elements();
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                // This goes through the target's set, so the target's validation and emptyOK rule
                // apply. Copying "" into a target without emptyOK removes that name there.
                variables.set(name,get(name));
            }
        }
    }

    /**
     * Expands all variable reference sequences in a string.
     * Variable references to all variables defined in the
     * WMLVariables set are expanded.
     * If all variables referenced are known and their values are not
     * <code>null</code>, the result of expanding the references in
     * the string is a string containing the entire string in which
     * the resolution of all variable references are <em>substituted</em>
     * in place of the reference itself.  Expanding all variable
     * references to unknown variables or variables whose values are
     * <code>null</code> results in the string with all variable
     * reference sequences (including substutition of all special
     * character sequences) substitued with an empty string.
     * If the string contains a malformed reference, it is returned
     * unchanged.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @param  string
     *         the string to be expanded.
     * @see    #expandString(String string, WMLVariables.EscapeMode mode)
     */
    public synchronized String expandString(String string)
    {
        // Uses NOESCAPE, so references without their own mode are inserted as stored.
        return expandString(string, NOESCAPE);
    }

    /**
     * Expands all variable reference sequences in a string.
     * Variable references to all variables defined in the
     * WMLVariables set are expanded.
     * If all variables referenced are known and their values are not
     * <code>null</code>, the result of expanding the references in
     * the string is a string containing the entire string in which
     * the resolution of all variable references are <em>substituted</em>
     * in place of the reference itself.  Expanding all variable
     * references to unknown variables or variables whose values are
     * <code>null</code> results in the string with all variable
     * reference sequences (including substutition of all special
     * character sequences) substitued with an empty string.
     * If the string contains a malformed reference, it is returned
     * unchanged.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @param  string
     *         the string to be expanded.
     * @param  escapeMode
     *         the WMLScript escape mode to be used during expandsion.
     * @see    #expandString(String string)
     */
    public synchronized String expandString( String string, EscapeMode escapeMode )
    {
        String expandedString = string;
        EscapeMode origEscapeMode = escapeMode;

        // Null and empty strings are returned as given.
        if ((string != null) && (string.length() > 0))
        {
            StringBuffer expanded = new StringBuffer();
            int subStringStart = 0;
            boolean error = false;


            // The forms handled here are "$$" for a literal dollar, "$name", "$(name)" and
            // "$(name:mode)". Any syntax error or exception stops the scan and is logged, and the
            // original string is returned unchanged rather than a partial expansion. For example,
            // with x = "5", "cost $$$(x)" becomes "cost $5".
            scan:
            while (subStringStart < string.length())
            {
                int dollarLocation = string.indexOf("$", subStringStart);
                if (dollarLocation < 0)
                {
                    expanded.append(string.substring(subStringStart,string.length()));
                    break;
                }
                else
                {
                    if (dollarLocation > subStringStart) 
                    {
                        expanded.append(string.substring(subStringStart,dollarLocation));
                    }
                    // A lone trailing dollar has nothing after it to escape or name, so it is an
                    // error.
                    if ((dollarLocation + 1) == string.length())
                    {
                        ErrorMsg.println("Bad variable reference syntax in " + quoteString(string));
                        error = true;
                        break;
                    }
                    else
                    {
                        switch (string.charAt(dollarLocation + 1))
                        {
                            case '$' :
                                expanded.append("$");
                                subStringStart = dollarLocation + 2;
                            break;

                            case '(' :
                                // "$(" must be followed by a letter or underscore. "$(" at the end
                                // of the string, or "$(1x)", is an error.
                                if (((dollarLocation + 2) >= string.length()) ||
                                    !isValidVariableStartCharacter(string.charAt(dollarLocation + 2)))
                                {
                                    ErrorMsg.println("Bad variable reference syntax in " + quoteString(string));
                                    error = true;
                                    break scan;
                                }
                                else
                                {
                                    int variableNameEnd = dollarLocation + 3;
                                    int variableNameLength = 1; // include first characrter
                                    int closeDapperLocation, colonLocation;
                                    String variableName;

                                    while ((variableNameEnd < string.length()) && isValidVariableCharacter(string.charAt(variableNameEnd)))
                                    {
                                        variableNameEnd++;
                                        variableNameLength++;
                                    }
                                    // This is the same index the loop stopped at: the first
                                    // character after the name.
                                    variableNameEnd = dollarLocation + 2 + variableNameLength;

                                    variableName = string.substring(dollarLocation + 2, variableNameEnd);
                                    closeDapperLocation = string.indexOf(')',variableNameEnd);
                                    colonLocation = string.indexOf(':',variableNameEnd);

                                    // The colon counts as a mode separator only when it directly
                                    // follows the name and at least one character sits before the
                                    // closing parenthesis, as in "$(x:e)". "$(x:)" falls through
                                    // to the error branch with the empty-mode message.
                                    if ((colonLocation == variableNameEnd) && (closeDapperLocation > colonLocation + 1))
                                        // have an escaping specification
                                    {
                                        String escape = string.substring(colonLocation + 1,closeDapperLocation);
                                        EscapeMode newEscapeMode = origEscapeMode;

                                        try
                                        {
                                            // The mode named in the reference overrides the
                                            // caller's mode for this reference only. Later
                                            // references still use origEscapeMode. An unknown mode
                                            // name throws and aborts the whole expansion.
                                            newEscapeMode = getEscapeMethod(escape,origEscapeMode);
                                        }
                                        catch (Exception e)
                                        {
                                            ErrorMsg.println("Exception while expanding variable escape method in " + quoteString(string) + "\n" + e);
                                            error = true;
                                            break scan;
                                        }

                                        try
                                        {
                                            expanded.append(getExpandedValue(variableName,newEscapeMode));
                                        }
                                        catch (Exception e)
                                        {
                                            ErrorMsg.println("Exception while expanding variable value in " + quoteString(string) + "\n" + e);
                                            error = true;
                                            break scan;
                                        }
                                    } // end have an escaping specified
                                    else if (closeDapperLocation == variableNameEnd)
                                    {
                                        try
                                        {
                                            expanded.append(getExpandedValue(variableName, origEscapeMode));
                                        }
                                        catch (Exception e)
                                        {
                                            ErrorMsg.println("Exception while expanding variable value in "+ quoteString(string) + "\n" + e);
                                            error = true;
                                            break scan;
                                        }

                                    } // end have no escaping specified
                                    else
                                    {
                                        String moreInfo = "";

                                        if (closeDapperLocation < 0)
                                        { moreInfo = "\nMissing closing parenthesis"; }
                                        else if ((closeDapperLocation - colonLocation) <= 1)
                                        { moreInfo = "\nEmpty escape mode string"; }

                                        ErrorMsg.println("Bad variable reference syntax in " + quoteString(string) + moreInfo);
                                        error = true;
                                        break scan;
                                    }
                                    // Scanning resumes right after the closing parenthesis.
                                    subStringStart = closeDapperLocation + 1;
                                }
                                break;

                            default :
                                // In the unparenthesized form the name runs to the first character
                                // that cannot appear in a name. So "$ab-c" references "ab" and
                                // keeps "-c" as text.
                                if (isValidVariableStartCharacter(string.charAt(dollarLocation + 1)))
                                {
                                    int variableNameEnd = dollarLocation + 2;
                                    int variableNameLength = 1; // include first characrter
                                    while ((variableNameEnd < string.length()) && isValidVariableCharacter(string.charAt(variableNameEnd)))
                                    {
                                        variableNameEnd++;
                                        variableNameLength++;
                                    }

                                    String variableName = string.substring(dollarLocation + 1, dollarLocation + 1 + variableNameLength);
                                    try
                                    {
                                        expanded.append(getExpandedValue(variableName, origEscapeMode));
                                    }
                                    catch (Exception e)
                                    {
                                        ErrorMsg.println("Exception while expanding variable value in "+ quoteString(string) + "\n" + e);
                                        error = true;
                                        break scan;
                                    }

                                    subStringStart = dollarLocation + 1 + variableNameLength;
                                }
                                else
                                {
                                    ErrorMsg.println("Bad variable reference syntax in " + quoteString(string));
                                    error = true;
                                    break scan;
                                }
                        }
                    }
                }
            }

            if (!error)
            { expandedString = expanded.toString(); }
        }


        return expandedString;
    }

    /**
     * Get a named variable value.
     * If the WMLVariables contains a variable corresponding to the
     * specified variable name, the variable's value is returned
     * as the result of the method call.  If no WMLV variable
     * corresponding to the variable name argument exists, then a
     * null string is returned.  If a <code>null</code> is passed to
     * the method, or a String cannot be a WML variable name, then a
     * <code>null</code> object is returned.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @param  name
     *         the name of the variable to be looked up and returned.
     * @return The String value of the requested variable, a null string if the variable does not exist, or a <code>null</code> object if the requested variable name does not specify a valid WML variable name.
     */
    public synchronized String get(String name)
    {
        String value = null;
        // A valid but undefined name reads as "". Only an invalid name gives null, because set
        // never stores null.
        if (isValidVariableName(name))
        {
            if (varNames.contains(name))
            {
                value = (String) varValues.elementAt(varNames.indexOf(name));
            }
            else
            {
                value = "";
            }
        }

        return value;
    }


    private EscapeMode getEscapeMethod( String name, EscapeMode defaultEscapeMethod )
    throws Exception
    {
        EscapeMode escapeMethod = defaultEscapeMethod != null ? defaultEscapeMethod : NOESCAPE;
        boolean defined = false;
        // The modes are checked in this order and the first match wins. A match is the full method
        // name in any case or its first letter, so "E", "Unesc" and "n" all match. A null or
        // unknown name throws.
        EscapeMode[] defined_escapes = { NOESCAPE, ESCAPE, UNESCAPE };

        for ( int i = 0; i < defined_escapes.length; i++ )
        {
            if (defined_escapes[i].matchesEscapeMethod(name))
            {
                escapeMethod = defined_escapes[i];
                defined = true;
                break;
            }
        }

        if (!defined)
        { throw new Exception("Unknown escape method " + quoteString(name)); }

 
        return escapeMethod;
    }

    private String getExpandedValue(String name, EscapeMode escapeMode) throws Exception
    {
        String value = "";
        // An invalid name expands to "", not null.
        if (isValidVariableName(name))
        {
            value = get(name);

            if (value == null)
            {
                value = "";
            }
            else
            {
                // A mode equal to ESCAPE URL-encodes the value and one equal to UNESCAPE decodes
                // it; any other mode leaves the value unchanged. A decoding failure propagates, so
                // expandString aborts and returns its input.
                if (ESCAPE.equals(escapeMode) )
                {
                    value = UrlLibrary.encodeString(value);
                }
                else if ( UNESCAPE.equals(escapeMode) )
                {
                    try
                    {
                        value = UrlLibrary.decodeString(value);
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Verify that the variable set is editable.
     * If {@link #set(String name, String value) setVariable} may be called with the
     * WMLVariables instance to modify the current set of variables,
     * <code>isEditable</code> returns <code>true</code>.  If
     * modification of the variable set is prohibited by the implementation
     * of WMLVariables, <code>false</code> is returned.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @return <code>true</code> if the variable set may be modified, <code>false</code> otherwise.
     * @see    #set(String name, String value)
     */
    public synchronized boolean isEditable()
    {
        return editable;
    }

    private static boolean isValidVariableCharacter(char character)
    {
        return (isValidVariableStartCharacter(character) || ((character >= '0') && (character <= '9')));
    }

    /**
     * Determines if a string is a valid variable name.
     * Any string whose first character is a letter (upper
     * or lower case) or an underscore and all remaining characters
     * are letters, underscores, or numeric digits can be used as a
     * valid name to specify variables in the variable reference
     * syntax.  The method checks if the specified string is valid and
     * returns the result.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @return <code>true</code> if the specified String is a valid variable name, <code>false</code> otherwise
     * @see    #isValidVariableValue(String value)
     */
    public static boolean isValidVariableName(String varName)
    {
        boolean valid = false;
        if ((varName != null) && (varName.length() > 0))
        {
            char curChar;
            valid = true;
            for (int i = 0; i < varName.length();i++)
            {
                curChar = varName.charAt(i);
                // Letters and underscore are allowed anywhere, but digits only after the first
                // character. So "_a1" is valid, while "1a" and "" are not. Only ASCII letters
                // count.
                if ((curChar != '_') &&
                    !((curChar >= 'a') && (curChar <= 'z')) &&
                    !((curChar >= 'A') && (curChar <= 'Z')))
                {
                    valid = ((i > 0) && ((curChar >= '0') && (curChar <= '9')));
                    if (!valid)
                    { break; }                    
                }
            }
        }
        return valid;
    }

    private static boolean isValidVariableStartCharacter(char character)
    {
        return ((character == '_') ||
                ((character >= 'a') && (character <= 'z')) ||
                ((character >= 'A') && (character <= 'Z')));

    }

    /**
     * Determines if a string is a valid variable value.
     * This method determines if a string is a valid WML variable
     * value.  "Valid" as used in the method refers to the String
     * contents only and not it's relative merit as legal or sensical
     * content.  The string is checked for legal character usage and
     * no sensical interpretation is made.  A <code>null</code> or
     * empty string is valid.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @return <code>true</code> if the specified String is a valid variable value, <code>false</code> otherwise
     * @see    #isValidVariableName(String varName)
     */
    public static boolean isValidVariableValue(String varVal)
    {
        boolean valid = true;
        if ((varVal != null) && (varVal.length() > 0))
        {
            char curChar;

            // allowed: #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD]
            for (int i = 0; i < varVal.length();i++)
            {
                curChar = varVal.charAt(i);
                // Each char is one UTF-16 unit. Surrogate units 0xD800-0xDFFF fail, so any
                // character outside the Basic Multilingual Plane makes the value invalid. 0xFFFE
                // and 0xFFFF also fail.
                if (!((curChar == 0x9) || (curChar == 0xA) || (curChar == 0xD) ||
                      ((curChar >= 0x20) && (curChar <= 0xD7FF)) ||
                      ((curChar >= 0xE000) && (curChar <= 0xFFFD))))
                {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Get an array variable names within the WMLVariables set.
     * The returned array is an internal copy of the list WML
     * variables used within the object.  Modifications to the
     * returned <code>String[]</code> object does not effect the
     * internal WML variables list.
     * <p>
     * <strong>*** Security Concerns ***</strong>
     * <p>
     * There are no security or privacy concerns with this method.
     *
     * @return String[] containing all the variable names contained in this object.
     * @see    #size()
     */
    public synchronized String[] names()
    {
        String variableNames[] = new String[varNames.size()];
        // Returns a new array in definition order. Later changes to the set do not affect it.
        varNames.copyInto(variableNames);
        return variableNames;
    }

    private static String quoteString(String string)
    { return (string != null ? "\"" + string + "\"" : "null");}

    /**
     * Set a variable to a new value.
     * If either the variable name or value are not legal WML
     * variable identifiers, nothing is changed and <code>false</code>
     * is returned.
     * If the value passed to the method is <code>null</code> or empty,
     * the variable is removed from the set of variables, unless empty
     * values are allowed, in which case the empty string is stored.
     * A property change event is fired when the set is modified.
     *
     * @param  name
     *         the name of the variable to be set
     * @param  value
     *         the value to set for the named variable.
     * @return <code>true</code> if the name and value are legal, <code>false</code> otherwise.
     * @see    #get(String name)
     * @see    #isEditable()
     */
    public synchronized boolean set(String name, String value)
    {
        DetailMsg.println("WMLVariables.set("+name+", "+value+"): emptyOK="+emptyOK);

        if (!isValidVariableName(name) ||
            !isValidVariableValue(value))
            return false;
        
        // Null and "" are normalised first. With emptyOK both become "", otherwise both become
        // null, which means remove.
        if (value== null || value.length()==0)
            // if value is empty string and empty values are allowed, use
            // empty string as value
            value = emptyOK ? "" : null;

        if (varNames.contains(name))
        {
            int valIndex = varNames.indexOf(name);
            String oldValue = (String)varValues.elementAt(valIndex);
            // After normalisation a null value occurs only when empty values are not allowed. This
            // branch therefore removes the variable at the same index in both vectors.
            if (value == null && !emptyOK)
            {
                varNames.removeElementAt(valIndex);
                varValues.removeElementAt(valIndex);
            }
            else
            {
                varValues.setElementAt(value,valIndex);
            }
            // Fired even when the new value equals the old one.
            firePropertyChange(name, oldValue, value);
        }
        else
        {
            // only define a new variable if it has a value or empty values are allowed
            if (value!=null || emptyOK)
            {
                varNames.addElement(name);
                varValues.addElement(value);
                firePropertyChange(name, null, value);
            }
        }
        // Returns true for any valid name and value, even when nothing changed, such as clearing
        // an undefined variable.
        return true;
    }

    private synchronized void setEditable(boolean setEditable)
    {
        boolean oldEditable = editable;
        editable = setEditable;
        if (setEditable != oldEditable)
        {
            firePropertyChange(EDITABLE_PROPERTY, oldEditable, editable);
        }
    }

    /**
     * Size of the current variable set.
     * This method returns the number of WML variables managed by the
     * this object.
     *
     * @return Number of variables currently used within the current variable set.
     */
    public synchronized int size()
    {
        return varNames.size();
    }

    public static class EscapeMode extends com.nokia.wap.sdk.util.Enum
    {
        String escapeMethod;

        protected EscapeMode(String name, String method)
        {
            super(name);
            // An empty method name is stored as null, so "" and null behave alike below.
            if ((method != null) && (method.length() == 0))
            { method = null; }
            escapeMethod = method;
        }

        public final boolean equals(Object o)
        {
            return (o instanceof EscapeMode) ? super.equals(o) : false;
        }

        public String getEscapeMethod()
        {              
            return escapeMethod;
        }

        public String getPrefix()
        {
            return "$(";
        }

        public String getSuffix()
        {
            // Builds the tail of a reference. ESCAPE gives ":escape)", so getPrefix() + "x" +
            // getSuffix() is "$(x:escape)". A mode with no method gives "$(x)".
            return escapeMethod != null ? ":" + escapeMethod + ")" : ")";
        }

        boolean matchesEscapeMethod( String method )
        {
            // A null method matches only a mode with no method name.
            return method != null ? method.equals(escapeMethod) : escapeMethod == null;
        }
    }

}
