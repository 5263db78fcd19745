/*
 * Turns the integer result codes returned by the native encoder calls into exceptions whose
 * message is a fixed English description looked up by code. The code constants and the
 * descriptions table are parallel: the constant's value is the table index, so both must change
 * together. The WMLEncoder constructor calls checkConsistency before native startup, which
 * verifies that the table length matches the highest code. The constructor maps any code outside
 * the table, and zero, to the last entry, while getCode still reports the raw value.
 */
package com.nokia.wap.filter.wmlencoder;

/** 
 * WMLException is thrown, when WML document compiling fails. The error codes
 * are available as identifiers like <code>ERROR_CACHE_FULL</code> etc.
 */
public class WMLException extends Exception {

	/**
	 * Codes start at 1 because WMLEncoder treats a native return value of 0 as success and only
	 * builds this exception when the value is nonzero; there is no constant for 0.
	 */
	public static final int ERROR_CACHE_FULL = 1;
	public static final int ERROR_LARGE_DOC  = 2;
	public static final int ERROR_NOT_INITIALIZED = 3;
	public static final int ERROR_EMPTY_ARG = 4;
	public static final int ERROR_INVALID_BUFFER_SIZE = 5;
	public static final int ERROR_IS_STARTED = 6;
	public static final int ERROR_INVALID_MAP = 7;
	public static final int ERROR_ENCODING_EXISTS = 8;
	public static final int ERROR_NO_MIBENUM = 9;
	public static final int ERROR_INVALID_ENCODING = 10;
	public static final int ERROR_INVALID_CONTENT = 11;
	public static final int ERROR_OUTPUT_BUFFER_SMALL = 12;

	/**
	 * Codes 13 to 16 cover meta element handling; their descriptions refer to meta properties and
	 * meta buffer and string limits.
	 */
	public static final int ERROR_MANY_PROPERTY = 13;
	public static final int ERROR_NO_PROPERTY = 14;
	public static final int ERROR_MANY_META = 15;
	public static final int ERROR_LONG_META = 16;

	public static final int ERROR_SPEC_FAILURE = 17;
	
	/**
	 * Codes 18 to 23 describe URL loading and conversion failures, the kind of work done through
	 * the I_URLLoad object given to WMLEncoder.
	 */
	public static final int ERROR_INVALID_URL = 18;
	public static final int ERROR_NO_SUCH_HOST = 19;
	public static final int ERROR_NETWORK_ERROR = 20;
	public static final int ERROR_UNSUPPORTED_PROTOCOL = 21;
	public static final int ERROR_DOCUMENT_NOT_FOUND = 22;
	public static final int ERROR_CONVERSION_FAILED = 23;
	public static final int ERROR_XMLPARSER_FAILED = 24;
		
	/**
	 * Codes 25 to 67 report XML well-formedness and validity failures found while parsing the
	 * document.
	 */
	public static final int ERROR_GENERIC = 25;
	public static final int ERROR_ONE_ROOT = 26;
	public static final int ERROR_COMMENT = 27;
	public static final int ERROR_VERSION = 28;
	public static final int ERROR_NOT_DECLARED_ROOT = 29;
	public static final int ERROR_ROOT_ELEMENT_TYPE = 30;
	public static final int ERROR_PE_IN_INTERNAL_SUBSET = 31;
	public static final int ERROR_SA_YES_OR_NO = 32;
	public static final int ERROR_NOT_DECL_ELEMENT = 33;
	public static final int ERROR_START_END = 34;
	public static final int ERROR_NOT_CHILD = 35;
	public static final int ERROR_NO_CHILD = 36;
	public static final int ERROR_MUST_EMPTY = 37;
	public static final int ERROR_NO_CHARDATA = 38;
	public static final int ERROR_UNIQUE_ATT_SPEC = 39;
	public static final int ERROR_ATTR_VALUE_TYPE = 40;
	public static final int ERROR_NO_LT_IN_ATTVAL = 41;
	public static final int ERROR_UNIQUE_ELEMENT_TYPE = 42;
	public static final int ERROR_PROPER_GROUP = 43;
	public static final int ERROR_ID_NAME = 44;
	public static final int ERROR_IDREF_NAME = 45;
	public static final int ERROR_ID_EXISTS = 46;
	public static final int ERROR_ID_ATT_DEFAULT = 47;
	public static final int ERROR_ID_REF = 48;
	public static final int ERROR_ENTITY_NAME = 49;
	public static final int ERROR_NMTOKEN_NAME = 50;
	public static final int ERROR_ENUMERATION = 51;
	public static final int ERROR_REQUIRED_ATT = 52;
	public static final int ERROR_FIXED_ATT_DEF = 53;
	public static final int ERROR_LEGAL_CHAR = 54;
	public static final int ERROR_GE_NOT_DECLARED = 55;
	public static final int ERROR_NO_RECURSION = 56;
	public static final int ERROR_RECURSION_IN_PE = 57;
	public static final int ERROR_PE_NOT_DECLARED = 58;
	public static final int ERROR_NOTATION_DECALRED = 59;
	public static final int ERROR_NESTING = 60;
	public static final int ERROR_ENCODING = 61;
	public static final int ERROR_CHAR_REF = 62;
	public static final int ERROR_NOT_REFERENCE = 63;
	public static final int ERROR_UNPARSED_IN_CONTENT = 64;
	public static final int ERROR_EXT_IN_ATTVAL = 65;
	public static final int ERROR_UNPARSED_IN_EV = 66;

	public static final int ERROR_TEXT_AFTER_ROOT = 67;

	/**
	 * Codes 68 to 72 are named as warnings, but this class builds them exactly like errors;
	 * nothing here treats them differently.
	 */
	public static final int WARNING_ATT_LIST_BUT_ELEMENT = 68;
	public static final int WARNING_MORE_ATTLIST = 69;
	public static final int WARNING_ATTDEF_IGNORED = 70;
	public static final int WARNING_MORE_ENTITY_DECL = 71;
	public static final int WARNING_MORE_NOTA_DECL = 72;
	
	/**
	 * Codes 73 to 84 cover string length, token sets, attribute values and variable references.
	 */
	public static final int ERROR_STR_TOO_LONG = 73;
	public static final int ERROR_NO_TOKENS = 74;
	public static final int ERROR_NUMBER = 75;
	public static final int ERROR_LENGTH = 76;
	public static final int ERROR_ONCE = 77;
	public static final int ERROR_ZERO = 78;
	public static final int ERROR_VAR = 79;
	public static final int ERROR_VAR_CHAR = 80;
	public static final int ERROR_VARNAME = 81;
	public static final int ERROR_VAR_ESC = 82;
	public static final int ERROR_VAR_KET = 83;
	public static final int ERROR_CHAR_CONV = 84;
	
	public static final int ERROR_ONE_TASK = 85;
	public static final int ERROR_EVENT_BINDING = 86;

	public static final int ERROR_DUP_DO = 87;
	public static final int ERROR_MISSING_DO_NAME = 88;
	public static final int ERROR_OUT_OF_MEMORY = 89;
	
	/**
	 * ERROR_UNKNOWN must remain the highest code, because checkConsistency compares the table
	 * length with it and the constructor's fallback uses the last table entry.
	 */
	public static final int ERROR_JNI_SETUP = 90;
	public static final int ERROR_UNKNOWN = 91;
	
	/**
	 * Entry i is the message for code i, so the order is significant; inserting a line shifts
	 * every later message onto the wrong code. The table holds 92 entries, indexes 0 to 91.
	 */
	private static final String[] descriptions = {
		"No error", 					// 0
		"No more free buffers in cache",// 1 
"Document size is too large", // 2
"Startup has not yet been called", // 3
"Expected real data", // 4
"Invalid buffer size (==0  or >XML_BUFFER_SIZE)", // 5
"Don't call startup twice", // 6
"character code < 128", // 7
"Encoding exists at WML_AddCharEnc", // 8
"No MIBENUM at WML_AddCharEnc", // 9
"encoding does not exists", // 10
"Invalid content error of WML_CodeLoad", // 11
"binary output too long", // 12
       // meta keyword errors
"Only one property (http-equiv | name) allowed for meta element", // 13
"meta element needs exactly one property attribute (http-equiv | name)", // 14
"Insufficient number of buffers for meta-s /WML_Encode(...arraySize...)/", // 15
"Meta string is too long /WML_Encode(...stringLength...)/", // 16
"WML_AddCodepage(): token-set specification failure", // 17
"Invalid URL", // 18
"Specified host does not exist", // 19
"Network error", // 20
"Unsupported protocol", // 21
"Document not found", // 22
"Character encoding conversion failed", // 23
"Unknown XML error",  // 24
"Unknown well-formedness error", // 25
"Exactly one root element allowed", // 26
"Double-hyphen must not occur within comments", // 27
"Version number does not conform to \"1.0\"", // 28
"Root element not declared (download/alternative DTD failed?)", // 29
"Type of root element does not match DTD", // 30
"PE in internal subset, in markup declaration", // 31
"standalone must be \'yes\' or \'no\'", // 32
"No declaration for element", // 33
"Name of end-tag must match start-tag", // 34
"Not child element", // 35
"There is no child", // 36
"Element must be empty", // 37
"CharData/Space not allowed in content", // 38
"No attribute name may appear more than once", // 39
"Attribute is not declared", // 40
"No < in Attribute Values", // 41
"Unique Element Type Declaration", // 42
"Improper Group/PE Nesting", // 43
"Value of attribute type \'ID\' must match name production", // 44
"Value of attribute type \'IDREF\' must match name production",  // 45
"attribute type \'ID\' value must uniquely identify the element", // 46
"ID attribute must have a declared default of #IMPLIED or #REQUIRED", // 47
"\'IDREF\' attribute value must match the value of an ID attribute", // 48
"Attribute is not a name of unparsed entity", // 49
"Attribute has no valid NMTOKEN name", // 50
"Enumeration does not match any NMTOKEN in the declaration", // 51
"Required attribute missing", // 52
"#FIXED attribute does not match default value", // 53
"Illegal character in character reference", // 54
"General entity is not declared", // 55
"No recursion allowed (too many nested entites)", // 56
"Recursion encountered in PEReference", // 57
"Parameter entity is not declared", // 58
"There is no notation for external unparsed entity", // 59
"Entities are not properly nested", // 60
"Unable to process encoding", // 61
"Character reference forbidden", // 62
"Found \'&\', but not reference", // 63
"Reference to unparsed entity in content", // 64
"Reference to external entity in attribute value", // 65
"Reference to unparsed entity in entity value", // 66
"Text after the root element", // 67
            // Warnings
"Attributes declared for an element type not itself declared", // 68
"More than one Attlist for element",  // 69
"More than one definition for same attribute", // 70
"Entity is declared more than once", // 71
"Notation is declared more than once", // 72
"String is longer than 50000 characters", // 73
"No token set was attached to PUBID", // 74
"Invalid number as attr. value", // 75
"Invalid length as attr. value", // 76
"Element may occur only once per document (Eg.: access)", // 77
"Attribute value must not be \'0\'. (Eg.: columns of table)", // 78
"Syntax error at variable reference", // 79
"Bad name as variable reference.", // 80
"Illegal variable name",      // 81
"Variable escape error", // 82
"Missing ')' for variable", // 83
"Character conversion failure", // 84
"Only one child task is allowed in specific element (\'anchor\')", //85
"Conflicting event bindings", // 86
"Two or more 'do' elements with the same name", // 87
"Missing name for 'do' element", // 88
"Out of memory", // 89
"JNI interface setup", // 90
"Unknown error" // 91
	};

	/**
	 * Holds the code exactly as passed in, even when it has no table entry.
	 */
	private int m_code;
	
	/**
	 * Constructs a new WMLException object, parameter tells which error it is.
	 * @param i code for the exceptional event. Its description becomes the exception message.
	 */
	public WMLException(int i) {
		// The message is chosen here, since Exception has no setter for it. For example, code 12
		// gives "binary output too long". Code 0, a negative code or code 92 and above all give
		// "Unknown error", the last entry, so entry 0 ("No error") is never used as a message.
		super(i < 1 || i >= descriptions.length ? descriptions[descriptions.length-1] : descriptions[i]);
 	
		// Set after super() because a constructor must call its superclass first; callers can
		// still read an out-of-range code through getCode.
		m_code = i;
	}
	
	/**
	 * Exits the program if the description table does not match the error codes.
	 */
	static void checkConsistency() { // internal use
		// ERROR_UNKNOWN is 91, so the table must hold 92 entries. Adding a code constant without
		// its description, or the reverse, makes this test fail.
		if (descriptions.length != (ERROR_UNKNOWN + 1)) {
			System.out.println("Errorcode mismatch in WMLException");
			// This ends the whole JVM with status 1 instead of throwing, so a mismatched table
			// stops the program before any native encoder is started.
			System.exit(1);
		}
	}	
	
	/**
	 * Returns the raw code, which can be compared with the ERROR_ and WARNING_ constants above,
	 * for example ERROR_OUT_OF_MEMORY for 89.
	 */
	public int getCode() {
		return m_code;
	}
}
