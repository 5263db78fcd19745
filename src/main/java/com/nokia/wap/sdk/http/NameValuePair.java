package com.nokia.wap.sdk.http;

/** Class NameValuePair for parsing Name-Value pairs from Strings.
  */
public class NameValuePair {
	/** The name of the Name-value pair */
 	protected String m_name;
	/** The value of the name-value pair */
 	protected String m_value;

	/** Construct a new NameValuePair object from String s. Parse
	  * the name/value from the String. The first occurrence in
	  * String s of character ch is used to split s to name and value.
	  * @param s the String to parse the name and value from
	  * @param ch the character used to split value from name
	  */
	public NameValuePair(String s, char ch) {
 	  // indexOf gives -1 when ch is absent, so j is 0 then; otherwise j is one past the separator.
 	  // For "a = b" with '=', j is 3, name "a", value "b".
 	  int j = s.indexOf(ch) + 1;
 	 
 	  if (j > 0) {
	    m_name = s.substring(0, j - 1).trim();
	    // A trailing separator, as in "a=", gives an empty value.
	    m_value = (j < s.length()) ? s.substring(j).trim() : "";
 	  } else {
	    m_name = s.trim();
	    m_value = "";
 	  }
	}

	/** Construct a new NameValuePair from Strings name and value.
	  * @param name the name
	  * @param value the value
	  */
	public NameValuePair(String name, String value) {
		// A null name or value throws NullPointerException here.
		m_name = name.trim();
		m_value = value.trim();
	}

	/** Get the name of the name/value pair.
	  * @return the name of the name/value pair
	  */
	public String getName() {
	  return m_name;
	}
	
	/** Get the value of the name/value pair
	  * @return the value of the name/value pair
	  */
	public String getValue() {
	  return m_value;
	}
	
	/** Set the value of the name/value pair
	  * @param value the value of the name-value pair
	  */
	public void setValue(String value) {
	  // Unlike the constructors, this stores the value untrimmed.
	  m_value = value;
	}

}
