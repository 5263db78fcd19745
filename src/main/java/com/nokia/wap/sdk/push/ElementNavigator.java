package com.nokia.wap.sdk.push;

import java.text.ParseException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *    The ElementNavigator finds elements within the text
 *    of a document and returns the htmlText, attributes, and END tag if any
 */
public class ElementNavigator
{
/*
 *  The label is body of the html tag that looks like
 *  String html = "<HTML lang=EN>";
 *  String label;
 *  Properties attributes;
 *
 *  (1) If the content.equals(NULL) , then, isEmpty is true, and
 *  the tag may or may not have attributes such as:
 *
 *		<IMG src='http://images.example/bluecap_.gif' alt='Blue Cap' height=69 width=69 "/>
 *
 *   (2) If the content contains the end tag, it is written as:
 *     	<HTML lang=EN>  Starts Document <HEAD>Header section only </HEAD;> </HTML>
 *		NOTE that the xml</!> </html> is contained within the tags.
 */
	protected String _label;
	protected Properties _attributes;
	protected boolean _isEmpty;
	protected String _content;

	/**
	 * startIndex must point at '<'. The element runs to the first '>' after the label, and its
	 * content to the first matching end tag.
	 */
	ElementNavigator(String html, int startIndex) throws ParseException
	{
/*
 *   Initial state of instance is when the 1st character of String is an Open square bracket.
 *   It determines the END tag, if any, and the beginning of content.
 *   index0 is pointing to the beginning and 'sortof' marches along
 *   to the end while identifying the pieces.
 */
		int index0 = startIndex, index1, index2, index3;

		if ( html.charAt( index0 ) != '<' )
			throw new ParseException( "Element does not start with a square bracket", index0 );

		//at least 1 char label, no spaces
		for ( index1 = index0 + 1; index1 < html.length(); ++index1 ) {
			// The label stops at whitespace, '<', '>' or '/', so <br/> gives the label br.
			if ( LABEL_DELIMITERS.indexOf( html.charAt( index1 ) ) != -1 )
				break;
		}
		_label = html.substring( index0 + 1, index1 ).trim();
		index0 = index1;

		//Go to the end of the element
		for ( ; index1 < html.length(); ++index1 )
			if ( html.charAt( index1 ) == '>' )
				break;
		if ( index1 >= html.length() )
			throw new ParseException( "No terminating square bracket", index0 );

		//Does inital tag contain an end slash...if so, tag is empty
		if ( html.charAt( index1 - 1 ) == '/' ) {
			_isEmpty = true;
			// index2 stops before the slash so it is not read as attribute text.
			index2 = index1 - 1;
			_content = null;
		}
		else
		{
			_isEmpty = false;
			index2 = index1;

			//Does this tag contains the End Tag
			String endTag = "</"+ _label + ">";
			// The search is case-sensitive and starts at the start tag's '>', so the first
			// "</label>" closes the element even if a same-named element is nested inside.
			int n = html.indexOf(endTag, index1);
			if (n == -1)
			{
			System.out.println("\n\nERROR: n = "+(n));
				System.out.println("\nend tag = </"+_label+">");
				throw new ParseException( "No end tag found.", index2 );
			}
			_content = html.substring( index1 + 1, n).trim();
		}

		_attributes = null;
		// There is no attribute text when the label ended at '>' or '/>' (<p> or <br/>), and
		// _attributes stays null.
		if (index2 - index0 > 0)
		{
			String tmpStr = html.substring(index0, index2);
			_attributes = new Properties();
			// Each name=value pair is its own attribute, the value quoted or up to whitespace;
			// a name without a value gets "".
			Matcher m = ATTRIBUTE.matcher(tmpStr);
			while (m.find())
				_attributes.setProperty(m.group(1), m.group(2) == null ? "" : m.group(2));
		}
	}



/**
 * Where native attributes are accessed
 * @param name is the attribute name
 * @return returns NULL if not found
 */

	public String getAttribute( String name )
	{
		if ( _attributes != null )
		{
			String answer = _attributes.getProperty( name );
			if ( answer != null )
				answer = unquote( answer );
			return answer;
		}
		return null;
	}

/**
 * Get Content
 * If the html looks like
 * 		<TAG attribute attribute> content </TAG>
 * Then this method will return the content
 *
 * @return the content of the html text, or NULL if the tag is empty
 */

	public String getContent() {
	 	return _content;
	}

/**
 *  Utility method for finding a particular element within a document,
 *  starting from a specified document location
 *  @param html is the htmlText to parse (see the constructor)
 *  @param start is the staring position within the text from which to start the search
 *  @param match is a "hint" that is used to scan text, could be a tag name, like <FORM
 *  @return ElementNavigator positioned at the element
 */
	public static ElementNavigator nextElement( String html, int start, String match ) throws ParseException
	{
		// The hint follows '<' directly, so FORM also matches <FORMAT; null means nothing matched
		// from start onward.
		int ch = html.indexOf( "<" + match, start );
		if ( ch == -1 )
			return null;
		return new ElementNavigator( html, ch );
	}



/******
 	HELPER METHODS
******/


	static final String LABEL_DELIMITERS = " \t\n\r\f<>/";

	static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s]*))?");


/**
 * Chop off quotes and other unwanted chars
 */
	private final String unquote( String original )
	{
		// Removes one pair of matching outer quotes, so 'Blue Cap' becomes Blue Cap; unmatched
		// quotes stay.
		String str = original.trim();
		if ( str.length() < 2 )
			return str;
		char ch = str.charAt(0);
		if ( (ch == '\"' || ch == '\'' ) &&  str.charAt(str.length() -1) == ch)
			str = str.substring(1, str.length() -1);
		return str;
	}
} //End class
