package com.nokia.wap.sdk.push;

/**
 * Encompasses the WBXML token codes that correspond to
 * various constants used by service indications.
 */
public class SIToken
{
     // Global Tokens
    /**
     * Code Page 0: <code>&lt;SI&gt;</code> Tag.
     */
    public static final int TAG_SI          =   0x05;

    /**
     * Code Page 0: <code>&lt;INDICATION&gt;</code> Tag.
     */
    public static final int TAG_INDICATION  =   0x06;

    /**
     * Code Page 0: <code>&lt;INFO&gt;</code> Tag.
     */
    public static final int TAG_INFO        =   0x07;

    /**
     * Code Page 0: <code>&lt;ITEM&gt;</code> Tag.
     */
    public static final int TAG_ITEM        =   0x08;


    // Attribute Start Routines
    /**
     * Code Page 0: Attribute 'action="signal-none"'.
     */
    public static final int AS_SIGNAL_NONE  =   0x05;

    /**
     * Code Page 0: Attribute 'action="signal-low"'.
     */
    public static final int AS_SIGNAL_LOW   =   0x06;

    /**
     * Code Page 0: Attribute 'action="signal-medium"'.
     */
    public static final int AS_SIGNAL_MEDIUM=   0x07;

    /**
     * Code Page 0: Attribute 'action="signal-high"'.
     */
    public static final int AS_SIGNAL_HIGH  =   0x08;

    /**
     * Code Page 0: Attribute 'action="delete"'.
     */
    public static final int AS_DELETE       =   0x09;

    /**
     * Code Page 0: Attribute 'created="dateTime"'.
     */
    public static final int AS_CREATED      =   0x0A;

    /**
     * Code Page 0: Attribute 'href="URI"'.
     */
    public static final int AS_HREF         =   0x0B;

    /**
     * Code Page 0: Attribute 'href="http://"'.
     */
    public static final int AS_HREF_HTTP    =   0x0C;

    /**
     * Code Page 0: Attribute 'href="http://www."'.
     */
    public static final int AS_HREF_HTTP_WWW=   0x0D;

    /**
     * Code Page 0: Attribute 'href="https://"'.
     */
    public static final int AS_HREF_HTTPS    =   0x0E;

    /**
     * Code Page 0: Attribute 'href="https://www."'.
     */
    public static final int AS_HREF_HTTPS_WWW=   0x0F;

    /**
     * Code Page 0: Attribute 'si-expires="dateTime"'.
     */
    public static final int AS_SI_EXPIRES   =   0x10;

    /**
     * Code Page 0: Attribute 'si-id="text"'.
     */
    public static final int AS_SI_ID        =   0x11;

    /**
     * Code Page 0: Attribute 'class="text"'.
     */
    public static final int AS_CLASS        =   0x12;

    // Attribute Value Routines
    /**
     * Code Page 0: Attribute Value '.com/'.
     */
    public static final int AV_DOT_COM      =   0x85;

    /**
     * Code Page 0: Attribute Value '.edu/'.
     */
    public static final int AV_DOT_EDU      =   0x86;

    /**
     * Code Page 0: Attribute Value '.net/'.
     */
    public static final int AV_DOT_NET      =   0x87;

    /**
     * Code Page 0: Attribute Value '.org/'.
     */
    public static final int AV_DOT_ORG      =   0x88;


    // Attribute Start Strings
    /**
     * Code Page 0: Attribute "action=signal-none".
     */
    public static final String AS_SIGNAL_NONE_STRING    =   "action=signal-none";
    /**
     * Code Page 0: Attribute "action=signal-low".
     */
    public static final String AS_SIGNAL_LOW_STRING     =   "action=signal-low";
    /**
     * Code Page 0: Attribute "action=signal-medium".
     */
    public static final String AS_SIGNAL_MEDIUM_STRING  =   "action=signal-medium";
    /**
     * Code Page 0: Attribute "action=signal-high".
     */
    public static final String AS_SIGNAL_HIGH_STRING    =   "action=signal-high";
    /**
     * Code Page 0: Attribute "action=delete".
     */
    public static final String AS_DELETE_STRING         =   "action=delete";
    /**
     * Code Page 0: Attribute "created=".
     */
    public static final String AS_CREATED_STRING        =   "created=";
    /**
     * Code Page 0: Attribute "href=".
     */
    public static final String AS_HREF_STRING           =   "href=";
    /**
     * Code Page 0: Attribute "href=http://".
     */
    public static final String AS_HREF_HTTP_STRING      =   "href=http://";
    /**
     * Code Page 0: Attribute "href=http://www.".
     */
    public static final String AS_HREF_HTTP_WWW_STRING  =   "href=http://www.";
    /**
     * Code Page 0: Attribute "href=https://".
     */
    public static final String AS_HREF_HTTPS_STRING     =   "href=https://";
    /**
     * Code Page 0: Attribute "href=https://www.".
     */
    public static final String AS_HREF_HTTPS_WWW_STRING =   "href=https://www.";
    /**
     * Code Page 0: Attribute "si-expires=".
     */
    public static final String AS_SI_EXPIRES_STRING     =   "si-expires=";
    /**
     * Code Page 0: Attribute "si-id=".
     */
    public static final String AS_SI_ID_STRING          =   "si-id=";
    /**
     * Code Page 0: Attribute "class".
     */
    public static final String AS_CLASS_STRING          =   "class";

    // Attribute Value Strings

    /**
     * Code Page 0: Attribute Value ".com/".
     */
    public static final String	AV_DOT_COM_STRING	=   ".com/";
    /**
     * Code Page 0: Attribute Value ".edu/".
     */
    public static final String	AV_DOT_EDU_STRING	=   ".edu/";
    /**
     * Code Page 0: Attribute Value ".net/".
     */
    public static final String	AV_DOT_NET_STRING	=   ".net/";
    /**
     * Code Page 0: Attribute Value ".org/".
     */
    public static final String	AV_DOT_ORG_STRING	=   ".org/";
}
