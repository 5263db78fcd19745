package com.nokia.wap.sdk.push;

/**
 * An interface that encompasses the WBXML token codes that correspond to
 * various constants used by <code>ServiceLoading</code>.
 *
 */
public interface SLToken
{

    // Global Tokens
    /**
     * Code Page 0: <code>&lt;SL&gt;</code> Tag.
     */
    public static final int TAG_SL  =   0x05;

    // Attribute Start Routines
    /**
     * Code Page 0: Attribute 'action="execute-low"'.
     */
    public static final int AS_EXECUTE_LOW  =   0x05;

    /**
     * Code Page 0: Attribute 'action="execute-high"'.
     */
    public static final int AS_EXECUTE_HIGH  =  0x06;

    /**
    * Code Page 0: Attribute 'action="cache"'.
    */
    public static final int AS_CACHE     =   0x07;

    /**
     * Code Page 0: Attribute 'href="URI"'.
     */
    public static final int AS_HREF         =   0x08;

    /**
     * Code Page 0: Attribute 'href="http://"'.
     */
    public static final int AS_HREF_HTTP    =   0x09;

    /**
     * Code Page 0: Attribute 'href="http://www."'.
     */
    public static final int AS_HREF_HTTP_WWW=   0x0A;

    /**
     * Code Page 0: Attribute 'href="https://"'.
     */
    public static final int AS_HREF_HTTPS    =   0x0B;

    /**
     * Code Page 0: Attribute 'href="https://www."'.
     */
    public static final int AS_HREF_HTTPS_WWW=   0x0C;

    // Attribute Value Routines
    /**
     * Code Page 0: Attribute Value '.com/'.
     */
    int AV_DOT_COM      =   0x85;

    /**
     * Code Page 0: Attribute Value '.edu/'.
     */
    int AV_DOT_EDU      =   0x86;

    /**
     * Code Page 0: Attribute Value '.net/'.
     */
    int AV_DOT_NET      =   0x87;

    /**
     * Code Page 0: Attribute Value '.org/'.
     */
    int AV_DOT_ORG      =   0x88;


    // Attribute Start Strings
    /**
     * Code Page 0: Attribute "action=execute-low".
     */
    String AS_EXECUTE_LOW_STRING	=   "action=execute-low";
    /**
     * Code Page 0: Attribute "action=execute-high".
     */
    String AS_EXECUTE_HIGH_STRING	=   "action=execute-high";
    /**
     * Code Page 0: Attribute "action=cache".
     */
    String AS_CACHE_STRING              =   "action=cache";

    /**
     * Code Page 0: Attribute "href=".
     */
    String AS_HREF_STRING	        =   "href=";
    /**
     * Code Page 0: Attribute "href=http://".
     */
    String AS_HREF_HTTP_STRING	        =   "href=http://";
    /**
     * Code Page 0: Attribute "href=http://www.".
     */
    String AS_HREF_HTTP_WWW_STRING	=   "href=http://www.";
    /**
     * Code Page 0: Attribute "href=https://".
     */
    String AS_HREF_HTTPS_STRING	        =   "href=https://";
    /**
     * Code Page 0: Attribute "href=https://www.".
     */
    String AS_HREF_HTTPS_WWW_STRING	=   "href=https://www.";


    // Attribute Value Strings
    /**
     * Code Page 0: Attribute Value ".com/".
     */
    String	AV_DOT_COM_STRING	=   ".com/";
    /**
     * Code Page 0: Attribute Value ".edu/".
     */
    String	AV_DOT_EDU_STRING	=   ".edu/";
    /**
     * Code Page 0: Attribute Value ".net/".
     */
    String	AV_DOT_NET_STRING	=   ".net/";
    /**
     * Code Page 0: Attribute Value ".org/".
     */
    String	AV_DOT_ORG_STRING	=   ".org/";
}
