package com.nokia.wap.sdk.util;

import java.io.Serializable;

/**
 * <code>SDKConfigProperty</code> is a property's definition for <code>SDKConfiguration</code> properties.
 * In order to generate and maintain a separate list and descriptions
 * for properties for the User Interface, instances of this
 * class are defined for the main properties and used to set
 * their the default values.
 * 
 * <P>
 * Along with the value (default value), a descriptive label,
 * and a visibility attribute is included.
 * 
 *  
 * @see            com.nokia.wap.sdk.util.SDKConfig
 *  
 */
public class SDKProperty implements Serializable {

    /** Types of configuration mutability */

    public static final byte DYNAMIC_TYPE = 1;
    public static final byte REBOOT_TYPE = 2;

    /** Key used to find the property in hashtables */
    private String  _key;
    
    /** Human readable label for the property value */
    private String  _label;

    /** Default value for the property (string, integer, or boolean) */
    private Object  _defaultValue; 
    
    /** Whether this property should be in the user interface */
    private boolean _hidden;
    
    /** Whether this property is dynamic or needs a reboot */
    private byte    _type; 

    /**
     * Actual values for property values in case they are
     * not used in a procedural/criteria manner
     */
    private String[] _possibleValues;

    /**
     * Human desciption of values
     */
    private String[] _options;

    /** 
     * This construct should be used, if the property
     * is not or will not be in the user interface.
     * 
     * @param      key      the key for accessing the property
     * @param      type     what type of mutability the property has
     */
    public SDKProperty (    String  key
                          , byte    type   ) {

        // Base constructor: leaves the property hidden with no label, default or options, and
        // never calls register(), so it is never shown in the user interface.
        _key            = key;
        _type           = type;
        _label          = null;
        _defaultValue   = null;
        _hidden         = true;
        _possibleValues = null;
        _options        = null;
    } 

    /**
     * This construct should be used for non-string
     * properties
     * 
     * @param      key             the key for accessing the property
     * @param      defaultValue    the default value of the property
     * @param      type            what type of mutability the property has
     * @param      hidden          whether the property should not be in the user interface
     * @param      label           label used in the user interface
     */      
    public SDKProperty (    String  key
                          , int     defaultValue
                          , byte    type
                          , boolean hidden
                          , String  label       ) { 

        // The base constructor must run first; register() reads _hidden, so it is called only
        // after _hidden and the other fields are assigned.
        this(key, type);
        
        _label        = label;
        // Boxed as Integer so isInteger() holds and getDefaultValue() yields its text, e.g. 8080
        // becomes "8080".
        _defaultValue = new Integer(defaultValue);
        _hidden       = hidden;
        register();
    }

    /**
     * This construct should be used for string
     * properties
     * 
     * @param      key             the key for accessing the property
     * @param      defaultValue    the default value of the property
     * @param      type            what type of mutability the property has
     * @param      hidden          whether the property should not be in the user interface
     * @param      label           label used in the user interface
     */      
    public SDKProperty (    String  key
                          , String  defaultValue
                          , byte    type
                          , boolean hidden
                          , String  label       ) { 

        this(key, type);
        
        _label        = label;
        _defaultValue = defaultValue;
        _hidden       = hidden;
        register();
    }

    /**
     * This construct should be used for configuration
     * string properties that have correspondences
     * between nicer descriptions and the actual
     * values
     * 
     * @param      key             the key for accessing the property
     * @param      defaultValue    the default value of the property
     * @param      possibleValues  the actual value options in an array
     * @param      options         the human readable counterparts to the actual
     * value options
     * @param      type            what type of mutability the property has
     * @param      hidden          whether the property should not be in the user interface
     * @param      label           label used in the user interface
     */      
     public SDKProperty (    String   key
                           , String   defaultValue
                           , String[] possibleValues
                           , String[] options
                           , byte     type
                           , boolean  hidden
                           , String   label       ) {

        this(key, type);
        
        _label            = label;
        _defaultValue     = defaultValue;
        _hidden           = hidden;
        // Both arrays are kept as given, and they are read by the same index, so the value at
        // position i pairs with the description at position i. removeOption() swaps in new arrays
        // and never writes into these.
        _possibleValues   = possibleValues;
        _options          = options;
        register();
    }

    /**
     * This construct should be used for non-string
     * properties
     * 
     * @param      key             the key for accessing the property
     * @param      defaultValue    the default value of the property
     * @param      type            what type of mutability the property has
     * @param      hidden          whether the property should not be in the user interface
     * @param      label           label used in the user interface
     */      
    public SDKProperty (    String  key
                          , boolean defaultValue
                          , byte    type
                          , boolean hidden
                          , String  label       ) { 

        this(key, type);
        
        _label        = label;
        // Boxed as Boolean so isBoolean() holds; getDefaultValue() returns "true" or "false".
        _defaultValue = new Boolean(defaultValue);
        _hidden       = hidden;
        register();
    }
    
    /**
     * Compares the key of this property with the key of
     * another SDKConfigProperty.
     * 
     * @param  other    the other instance being compared
     * @return       whether the two keys equal each other
     */
    public boolean equals(SDKProperty other) {
    	// This overloads equals() rather than overriding equals(Object), so collections that call
    	// equals(Object) do not use it. Only keys are compared, and _key must not be null.
    	return (_key.equals(other.getKey()));
    }
    
    /**
     * Retrieve the type (<code>DYNAMIC_TYPE</code> or <code>REBOOT_TYPE</code>)
     * of this property
     *
     * @return       The property type       
     */
    public byte getConfigurationType() {    
    	return _type; 
    }

	/**
	 * Retrieve the default value of the property
	 * 
	 * @return       The default value       
	 */
	public String getDefaultValue() {
		// The default is null only for properties built with just a key and type.
		if (_defaultValue != null)
			return _defaultValue.toString(); 
		
		return null;
	}
	
    /**
     * Retrieve the key of the property
     * 
     * @return       The key       
     */
    public String getKey() { 
        return _key; 
    } 

    /**
     * Retrieve the human readable label of the property
     * 
     * @return       The label
     */
    public String getLabel() { 
        return _label; 
    } 

    /**
     * Retrieve the possible (human friendly) values of the property
     * 
     * @return       The possible values
     */
    public String[] getOptionValues() { 
        return _options; 
    } 

    /**
     * Retrieve the actual possible values of the property
     * 
     * @return       The real values
     */
    public String[] getPossibleValues() { 
        return _possibleValues; 
    } 

    /**
     * Returns whether the default value is a boolean
     * 
     * @return       whether the property has a boolean default value
     */
    public boolean isBoolean() {
        // False when there is no default value.
        if (_defaultValue instanceof Boolean)
            return true; 
        
        return false;
    }

    /**
     * Returns whether the property should be updatable
     * while the server is still running.
     * 
     * @return       whether the property can be modified while the server is running.
     */
    public boolean isDynamic() {
        // Any type other than DYNAMIC_TYPE, including an unknown one, counts as needing a reboot.
        return (_type == DYNAMIC_TYPE); 
    }

    /**
     * Returns whether it has been marked as a hidden
     * property (not available in user interface)
     * 
     * @return       whether the property is hidden
     */
    public boolean isHidden() {
        return _hidden; 
    }

    /**
     * Returns whether the default value is an integer
     * 
     * @return       whether the default value is an integer
     */
    public boolean isInteger() {
        if (_defaultValue instanceof Integer)
            return true; 
        
        return false;
    }

    /**
     * Returns whether the default value is a String
     * 
     * @return       whether the default value is a String
     */
    public boolean isString() {
        if (_defaultValue instanceof String)
            return true; 
        
        return false;
    }

    /**
     * Tries to notify the configuration that 
     * the property exists.
     */
    private void register() {
        // Only visible properties are handed to SDKConfig; hidden ones are never registered.
        if (!_hidden)
            SDKConfig.getInstance().registerPropertyDesc(this);
    }

    /**
     * Remove an option at the given position
     * 
     * @param       option      the position to remove from
     * 
     * @return      true if successful, otherwise false
     *              (position is too large or small, etc..)
     */
    public boolean removeOption ( int option ) {

        // Valid positions are 0 to length - 1; anything else leaves both arrays unchanged.
        if (option < 0 || option >= _options.length)
            return false;

        // Both new arrays are sized from _options, so _possibleValues must be at least that long.
        String[] newPossVals = new String[_options.length - 1];
        String[] newOptions  = new String[_options.length - 1];

        // `to` advances only for kept entries. Removing position 1 of three keeps entries 0 and 2
        // as new positions 0 and 1.
        for (int from = 0, to = 0; from < _options.length; from++) {

            if (from != option) {
                newPossVals[to] = _possibleValues[from];
                newOptions[to]  = _options[from];
                to++;
            }
        }
        
        _possibleValues = newPossVals;
        _options        = newOptions;

        return true; 
    }

    /**
     * Displays attributes of <code>SDKConfigProperty</code>
     * 
     * @return       A formated string describing the property
     */
    public String toString() {

        StringBuffer sb = new StringBuffer("SDKProperty[");

        sb.append((_key     != null) ? _key                    : "null");
        sb.append(":");
        sb.append((_label   != null) ? _label                  : "null");
        sb.append(":");
        sb.append((_defaultValue != null) ? _defaultValue.toString()    : "null");
        sb.append(":");
        // Any type value other than the two constants prints as UNKNOWN_TYPE.
        sb.append((_type == DYNAMIC_TYPE) ? "DYNAMIC_TYPE" : 
                  (_type == REBOOT_TYPE ) ? "REBOOT_TYPE"  : "UNKNOWN_TYPE");
        sb.append(":");
        sb.append(_hidden);
        sb.append("]");

        return sb.toString();
    }
}
