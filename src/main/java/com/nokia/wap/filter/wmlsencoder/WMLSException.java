package com.nokia.wap.filter.wmlsencoder;

import java.text.MessageFormat;

/**
 * WMLSException is thrown when WMLScript compilation fails.
 * The contants of this class represent the different 
 * error cases with indicative names and the <code>getDescription</code> 
 * method tries to explain the actual error. Some error cases
 * have some arguments, for instance line and column tell where error
 * was encountered in a syntax error. The <code>getLine</code>, <code>getColumn</code> 
 * and <code>getArgument</code> can be used to query them (if defined). 
 */
public class WMLSException extends Exception {

	/**
	 * Each code is also an index into descriptions, so numbering must stay contiguous and match
	 * the table order.
	 */
	public static final int ERROR_OUT_OF_MEMORY = 1;
	public static final int ERROR_INVALID_BUFFER = 2;
	public static final int ERROR_PRAGMA_INSIDE_CODE = 3;
	public static final int ERROR_VARIABLE_ALREADY_DECLARED = 4;
	public static final int ERROR_VARIABLE_NOT_DECLARED = 5;
	public static final int ERROR_WRONG_NUMBER_OF_ARGUMENTS = 6;
	public static final int ERROR_RESERVED_KEYWORD = 7;
	public static final int ERROR_ILLEGAL_BREAK = 8;
	public static final int ERROR_ILLEGAL_CONTINUE = 9;
	public static final int ERROR_ILLEGAL_LITERAL = 10;
	public static final int ERROR_ILLEGAL_IDENTIFIER = 11;
	public static final int ERROR_ILLEGAL_STRING = 12;
	public static final int ERROR_ILLEGAL_TOKEN = 13;
	public static final int ERROR_ILLEGAL_CHAR = 14;
	public static final int ERROR_ILLEGAL_ASSIGMENT = 15;
	public static final int ERROR_ILLEGAL_OPERATION = 16;
	public static final int ERROR_ILLEGAL_ESCAPE = 17;
	public static final int ERROR_ILLEGAL_LIBRARY_CALL = 18;
	public static final int ERROR_INPUT_BUFFER_EMPTY = 19;
	public static final int ERROR_PARSE = 20;
	public static final int ERROR_SYNTAX = 21;
	public static final int ERROR_PARSER_STACK_OVERFLOW = 22;
	public static final int ERROR_PARSE_VIRTUAL_MEMORY = 23;
	public static final int ERROR_UNDECLARED_FUNCTION = 24;
	public static final int ERROR_FUNCTION_ARGUMENT_NUMBER_MISMATCH = 25;
	public static final int ERROR_FUNCTION_ALREADY_DECLARED = 26;
	public static final int ERROR_LIBRARY_EXISTS = 27;
	public static final int ERROR_FUNCTION_NAME_CONFLICT = 28;
	public static final int ERROR_NOT_STARTED = 29;
	public static final int ERROR_TOO_MUCH_FUNCTION_ARGUMENTS = 30;
	public static final int ERROR_TOO_MUCH_LOCAL_VARIABLES = 31;
	public static final int ERROR_SECOND_ACCESS_PRAGMA_OF_TYPE = 32;
	public static final int ERROR_TOO_MUCH_CONSTANTS = 33;
	public static final int ERROR_NO_EXTERNAL_FUNCTION = 34;
	public static final int ERROR_UNKNOWN = 35;
	
	public static final int ERROR_BAD_LIBRARY_NAME = 36;
	public static final int ERROR_BAD_FUNCTION_NAME = 37;
	public static final int ERROR_BAD_LIBRARY_INDEX = 38;
	public static final int ERROR_TOO_MANY_FUNCTIONS = 39;
	public static final int ERROR_BAD_FUNCTION_INDEX = 40;
	public static final int ERROR_BAD_ARGUMENT_COUNT = 41;

	/**
	 * Entry i describes code i, as MessageFormat patterns: {0} is the argument, {1} the line and
	 * {2} the column. A single quote here would be taken as MessageFormat quoting.
	 */
	private static final String[] descriptions = {
		"No error", 					// 0
		"Out Of Memory", 				// 1 
		"Invalid Buffer",				// 2
		"Pragma Inside Code",			// 3
		"Variable \"{0}\" Already Declared",		// 4
		"Variable \"{0}\" Not Declared",			// 5
		"Wrong Number Of Arguments",				// 6
		"Reserved Keyword \"{0}\"",				// 7
		"Illegal Break",				// 8
		"Illegal Continue",				// 9
		"Illegal Literal \"{0}\"",					// 10
		"Illegal Identifier \"{0}\"",					// 11
		"Illegal String \"{0}\"",					// 12
		"Illegal Token \"{0}\"",						// 13 
		"Illegal Char \"{0}\"",							// 14 
		"Illegal Assigment",								// 15	
		"Illegal Operation",							// 16
		"Illegal Escape \"{0}\"",
		"Illegal Library Call \"{0}\"",
		"Input Buffer Empty",
		"Parse Error \"{0}\"",
		"Syntax",
		"Parser Stack Overflow",
		"Parse Virtual Memory",
		"Undeclared Function \"{0}\"",
		"Function Argument Number Mismatch",
		"Function Already Declared \"{0}\"",
		"Library already exists",
		"Function name \"{0}\" is multiply defined",
		"Encoder is not started",
		"Too many function arguments",
		"Too many local variables",
		"Second access pragma",
		"Too many constants",
		"No external functions",
		"Unknown error",
		"Bad library name \"{0}\"",
		"Bad function name \"{0}\"",
		"Bad library index {1}",
		"Too many function in library",
		"Bad function index {1} in function \"{0}\"",
		"Bad argument count {1} in function \"{0}\""
	};

	/**
	 * A code of 0 with no message means "No error", and line, column and argument stay at these
	 * defaults unless a constructor sets them.
	 */
	private int code = 0;
	private int line = 0;
	private int column = 0;
	private String argument = null;
	private String message = null;
	
	/**
	 * Creates a new WMLSException object with the indicated error.
	 */
	public WMLSException(int c) {
		super();

		code = c;
	}
	
	/**
	 * Creates a new WMLSException object with the indicated error.
	 */
	public WMLSException(int c, int l) {
		super();

		code = c;
		line = l;
	}

	/**
	 * Creates a new WMLSException object with the indicated error.
	 */
	public WMLSException(int c, int l, int col) {
		super();

		code = c;
		line = l;
		column = col;
	}
	
	/**
	 * Creates a new WMLSException object with the indicated error.
	 */
	public WMLSException(int c, int l, int col, String arg) {
		super();

		code = c;
		line = l;
		column = col;
		argument = arg;
	}
	
	/**
	 * Creates a new WMLSException object with the indicated error.
	 */
	public WMLSException(String desc) {
		super();
		
		message = desc;
		// Code -1 marks a message-only exception: getDescription returns this text unchanged, and
		// isSyntaxError is false.
		code = -1;
	}
	
	/**
	 * Returns an argument (variable, etc.) that caused 
	 * the exceptional event. Not all events
	 * have arguments. If an error case has no argument
	 * then <code>null</code> is returned.
	 */
	public String getArgument() {
		return argument;
	}
	
	/**
	 * Returns the identifier of the possible compilation errors.
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the column where the error was encountered. This information has
	 * an effect only when the error is a syntax error.
	 */
	public int getColumn() {
		return column;
	}
	
	/**
	 * Returns a human readable description of the exceptional event.
	 */
	public String getDescription() {
		if (message != null) {
			return message;
		} else if (code < 0 || code > (descriptions.length - 1)) {
			return "Unknown error";
		} else {
			// Line and column are formatted as numbers, so in an English locale line 1234 appears
			// as "1,234".
			Object[] args = new Object[] { argument, new Integer(line), new Integer(column) };
	
			String desc = descriptions[code];
				
			if (isSyntaxError())
				desc += " on line {1} at column {2}";
			
			return MessageFormat.format(desc, args);
		}
	}
	
	/**
	 * Returns the line where the error was encountered. This information has
	 * an effect only when the error is a syntax error.
	 */
	public int getLine() {
		return line;
	}
	
	/**
	 * Overridden because the superclass is built without a message, so the text comes from the
	 * table instead.
	 */
	public String getMessage() {
		return getDescription();
	}
	
	/**
	 * Determines if the exception is a syntax error.
	 */
	public boolean isSyntaxError() {
		// The syntax codes are 3 to 18, 20 to 21 and 24 to 26. Codes 19, 22 and 23 are not syntax
		// errors.
		return ((code >= ERROR_PRAGMA_INSIDE_CODE && code <= ERROR_ILLEGAL_LIBRARY_CALL) || 
			(code >= ERROR_PARSE && code <= ERROR_SYNTAX) || 
			(code >= ERROR_UNDECLARED_FUNCTION && code <= ERROR_FUNCTION_ALREADY_DECLARED) ) ? true : false;
	}
	
	/**
	 * Returns a debugging string.
	 */
	public String toString() {
		// Returns only the description, without the class name.
		return getDescription();
	}
}
