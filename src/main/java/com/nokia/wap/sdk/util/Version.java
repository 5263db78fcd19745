package com.nokia.wap.sdk.util;

/**
 * A version class for all the wap sdk tools
 * which need updating the version number. 
 * 
 * This version is the wap versions used by the Nokia WAP SDK Toolkit
 */
public interface Version {

    // This is the supported WML major version (MIN and MAX)
    public static final String WML_MAJOR_MIN = "1";
    /**
     * Min and max are equal, so only WML major version 1 falls in range.
     */
    public static final String WML_MAJOR_MAX = "1";

    // This is the supported WML minor version (MIN and MAX)
    public static final String WML_MINOR_MIN = "1";
    /**
     * WML minor versions span 1 to 2.
     */
    public static final String WML_MINOR_MAX = "2";
    
    // This is the supported Script major version (MIN and MAX)
    public static final String SCRIPT_MAJOR_MIN = "1";
    /**
     * Script major is likewise fixed at 1, with minors from 1 to 2 below.
     */
    public static final String SCRIPT_MAJOR_MAX = "1";

    // This is the supported Script minor version (MIN and MAX)
    public static final String SCRIPT_MINOR_MIN = "1";
    public static final String SCRIPT_MINOR_MAX = "2";
}
