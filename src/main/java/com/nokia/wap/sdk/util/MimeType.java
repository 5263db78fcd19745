/*
 * Names the content type strings the toolkit uses for WAP markup, scripts, images and push
 * messages.
 */
package com.nokia.wap.sdk.util;

/**
 * Content types the toolkit handles.
 */
public interface MimeType
{
    /**
     * Each text source type pairs with its compiled binary type: WML with WMLC, WMLScript with
     * WMLScriptC, SI with SIC, SL with SLC.
     */
    public static final String WML_MIME      = "text/vnd.wap.wml";
    public static final String WMLC_MIME     = "application/vnd.wap.wmlc";
    public static final String WMLS_MIME     = "text/vnd.wap.wmlscript";
    public static final String WMLSC_MIME    = "application/vnd.wap.wmlscriptc";
    public static final String WBMP_MIME     = "image/vnd.wap.wbmp";
    public static final String SI_MIME       = "text/vnd.wap.si";
    public static final String SIC_MIME      = "application/vnd.wap.sic";
    public static final String SL_MIME       = "text/vnd.wap.sl";
    public static final String SLC_MIME      = "application/vnd.wap.slc";
    /**
     * The generic binary type, for content of no specific kind.
     */
    public static final String DEFAULT_MIME  = "application/octet-stream";
}
