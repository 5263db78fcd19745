/*
 * Constants for encoding or decoding WML as WBXML: the global tokens shared by every code page,
 * the document type codes, the tag codes, the attribute start and attribute value codes, and a
 * text form for each attribute start and value code. The interface holds no state or methods, so a
 * class that implements or references it only compares or writes these values. Tag, attribute
 * start and attribute value codes are read at different places in the stream, so equal numbers in
 * different groups do not clash: TAG_A and AS_METHOD_POST are both 0x1C. Every field is a
 * compile-time constant, so callers inline the values and must be recompiled when one changes.
 */
package com.nokia.wap.sdk.push;

/**
 *  Interface with the definitions of the
 *  WML token values, as described in the
 *  "Binary XML Content Format Specification"
 *  (WBXML Specification).
 */
public interface WMLToken {
    // Global Tokens
    static final int GT_SWITCH_PAGE   = 0x00;
    /**
     * The global codes come in four bands, 0x00–0x04, 0x40–0x44, 0x80–0x84 and 0xC0–0xC4, and mean
     * the same in every code page. This is why the attribute start codes below begin at 0x05 and
     * the attribute value codes at 0x85. GT_END closes an open attribute list or element content.
     */
    static final int GT_END           = 0x01;
    static final int GT_ENTITY        = 0x02;
    /**
     * An inline string ended by a zero byte follows this token in the stream, whereas GT_STR_T is
     * followed by an offset into the string table.
     */
    static final int GT_STR_I         = 0x03;
    /**
     * The four LITERAL codes differ only in bits 0x40 and 0x80, the same bits a tag code uses to
     * mark content and attributes. So 0x04 is a bare literal tag, 0x44 has content, 0x84 has
     * attributes and 0xC4 has both, and the tag name itself is taken from the string table.
     */
    static final int GT_LITERAL       = 0x04;
    /**
     * EXT_I codes carry an inline string, EXT_T codes a string table offset, and the plain EXT
     * codes no data. The digit 0 to 2 picks one of three extension slots.
     */
    static final int GT_EXT_I_0       = 0x40;
    static final int GT_EXT_I_1       = 0x41;
    static final int GT_EXT_I_2       = 0x42;
    static final int GT_PI            = 0x43;
    static final int GT_LITERAL_C     = 0x44;

    /**
     * WML assigns the three extension slots to escaped, unescaped and direct variable references.
     * Each alias equals its EXT code, so testing GT_EXT_I_0 or GT_VAR_ESC_I takes the same branch.
     */
    static final int GT_VAR_ESC_I     = GT_EXT_I_0;
    static final int GT_VAR_UNESC_I   = GT_EXT_I_1;
    static final int GT_VAR_DIRECT_I  = GT_EXT_I_2;

    static final int GT_EXT_T_0       = 0x80;
    static final int GT_EXT_T_1       = 0x81;
    static final int GT_EXT_T_2       = 0x82;
    static final int GT_STR_T         = 0x83;
    static final int GT_LITERAL_A     = 0x84;

    /**
     * These are the same three variable kinds as the inline aliases, but the variable name is an
     * offset into the string table instead of inline text.
     */
    static final int GT_VAR_ESC_T     = GT_EXT_T_0;
    static final int GT_VAR_UNESC_T   = GT_EXT_T_1;
    static final int GT_VAR_DIRECT_T  = GT_EXT_T_2;

    /**
     * These plain extension codes are single bytes with no argument after them.
     */
    static final int GT_EXT_0         = 0xC0;
    static final int GT_EXT_1         = 0xC1;
    static final int GT_EXT_2         = 0xC2;
    /**
     * In the stream this is followed by a multi-byte length and then that many raw bytes.
     */
    static final int GT_OPAQUE        = 0xC3;
    static final int GT_LITERAL_AC    = 0xC4;

    // Predefined Document Types
    static final int DOCTYPE_IN_STR_TBL       = 0;
    /**
     * DOCTYPE_IN_STR_TBL (0) means the public identifier comes from the string table rather than
     * from a code, and DOCTYPE_UNKNOWN (1) names no type. Codes 2 and above each stand for one
     * public identifier.
     */
    static final int DOCTYPE_UNKNOWN          = 1;
    static final int DOCTYPE_WML_1_0          = 2;
    static final int DOCTYPE_WTA_1_0          = 3;
    static final int DOCTYPE_WML_1_1          = 4;
    static final int DOCTYPE_SI_1_0           = 5;
    static final int DOCTYPE_SL_1_0           = 6;
    static final int DOCTYPE_CO_1_0           = 7;
    static final int DOCTYPE_CHANNEL_1_1      = 8;
    /**
     * The WML versions are not consecutive: 1.0 is 2, 1.1 is 4, 1.2 is 9 and 1.3 is 0x0A, with
     * other document types between them. A version check must therefore compare against each code
     * and not against a range.
     */
    static final int DOCTYPE_WML_1_2          = 9;
    static final int DOCTYPE_WML_1_3          = 0x0A;

    // WML Tokens
    static final int TAG_A            = 0x1C;
    /**
     * Every tag code fits in the low six bits, from 0x1B to 0x3F. An encoder ORs in 0x40 when the
     * element has content and 0x80 when it has attributes, so TAG_CARD with both is written as
     * 0x27|0xC0 = 0xE7, and a decoder masks the byte with 0x3F before comparing it.
     */
    static final int TAG_ANCHOR       = 0x22;
    static final int TAG_ACCESS       = 0x23;
    static final int TAG_B            = 0x24;
    static final int TAG_BIG          = 0x25;
    static final int TAG_BR           = 0x26;
    static final int TAG_CARD         = 0x27;
    static final int TAG_DO           = 0x28;
    static final int TAG_EM           = 0x29;
    static final int TAG_FIELDSET     = 0x2A;
    static final int TAG_GO           = 0x2B;
    static final int TAG_HEAD         = 0x2C;
    static final int TAG_I            = 0x2D;
    static final int TAG_IMG          = 0x2E;
    static final int TAG_INPUT        = 0x2F;
    static final int TAG_META         = 0x30;
    static final int TAG_NOOP         = 0x31;
    /**
     * The tags are listed by name, not by value. TAG_P and TAG_POSTFIELD (0x20, 0x21) fall below
     * TAG_ANCHOR, and TAG_PRE (0x1B) is the lowest tag code.
     */
    static final int TAG_P            = 0x20;
    static final int TAG_POSTFIELD    = 0x21;
    static final int TAG_PRE          = 0x1B;
    static final int TAG_PREV         = 0x32;
    static final int TAG_ONEVENT      = 0x33;
    static final int TAG_OPTGROUP     = 0x34;
    static final int TAG_OPTION       = 0x35;
    static final int TAG_REFRESH      = 0x36;
    static final int TAG_SELECT       = 0x37;
    static final int TAG_SMALL        = 0x38;
    static final int TAG_STRONG       = 0x39;
    static final int TAG_TABLE        = 0x1F;
    static final int TAG_TD           = 0x1D;
    static final int TAG_TEMPLATE     = 0x3B;
    static final int TAG_TIMER        = 0x3C;
    static final int TAG_TR           = 0x1E;
    static final int TAG_U            = 0x3D;
    static final int TAG_SETVAR       = 0x3E;
    /**
     * TAG_WML uses 0x3F, the largest value the six-bit tag field can hold.
     */
    static final int TAG_WML          = 0x3F;

    // WML Attribute Tokens
    static final int AS_ACCEPT_CHARSET    = 0x05;
    /**
     * Every attribute start code is below 0x80 and names an attribute, sometimes together with the
     * start of its value. The value can then continue with inline strings, string table references
     * or AV codes until another code below 0x80 starts the next attribute or GT_END closes the
     * list.
     */
    static final int AS_ACCESSKEY         = 0x5E;
    static final int AS_ALIGN             = 0x52;
    /**
     * One code can carry a whole name and value: AS_ALIGN_BOTTOM stands for align=bottom with
     * nothing after it, while AS_ALIGN alone needs its value to follow.
     */
    static final int AS_ALIGN_BOTTOM      = 0x06;
    static final int AS_ALIGN_CENTER      = 0x07;
    static final int AS_ALIGN_LEFT        = 0x08;
    static final int AS_ALIGN_MIDDLE      = 0x09;
    static final int AS_ALIGN_RIGHT       = 0x0A;
    static final int AS_ALIGN_TOP         = 0x0B;
    static final int AS_ALT               = 0x0C;
    static final int AS_CLASS             = 0x54;
    static final int AS_COLUMNS           = 0x53;
    static final int AS_CONTENT           = 0x0D;
    /**
     * Its text ends in 'charset=', so the character set name must still follow as value data.
     */
    static final int AS_CONTENT_APP       = 0x5C;
    static final int AS_DOMAIN            = 0x0F;
    /**
     * Boolean attributes get one code per value. In most pairs FALSE is the lower code (EMPTYOK
     * 0x10, 0x11), but ORDERED below is reversed, with TRUE at 0x33 and FALSE at 0x34.
     */
    static final int AS_EMPTYOK_FALSE     = 0x10;
    static final int AS_EMPTYOK_TRUE      = 0x11;
    static final int AS_ENCTYPE           = 0x5F;
    static final int AS_ENCTYPE_URL_ENCODED = 0x60;
    static final int AS_ENCTYPE_MP_FORMDATA_ENCODED = 0x61;
    static final int AS_FORMAT            = 0x12;
    static final int AS_FORUA_FALSE       = 0x56;
    static final int AS_FORUA_TRUE        = 0x57;
    static final int AS_HEIGHT            = 0x13;
    /**
     * AS_HREF_HTTP and AS_HREF_HTTPS fix only the attribute name and scheme. The rest of the URL
     * still follows as value data, for example AS_HREF_HTTPS followed by an inline host string.
     */
    static final int AS_HREF              = 0x4A;
    static final int AS_HREF_HTTP         = 0x4B;
    static final int AS_HREF_HTTPS        = 0x4C;
    static final int AS_HSPACE            = 0x14;
    static final int AS_HTTP_EQUIV        = 0x5A;
    static final int AS_HTTP_EQUIV_CONTENT_TYPE = 0x5B;
    static final int AS_HTTP_EQUIV_EXPIRES = 0x5D;
    static final int AS_ID                = 0x55;
    static final int AS_IVALUE            = 0x15;
    static final int AS_INAME             = 0x16;
    static final int AS_LABEL             = 0x18;
    static final int AS_LOCALSRC          = 0x19;
    static final int AS_MAXLENGTH         = 0x1A;
    static final int AS_METHOD_GET        = 0x1B;
    static final int AS_METHOD_POST       = 0x1C;
    static final int AS_MODE_NOWRAP       = 0x1D;
    static final int AS_MODE_WRAP         = 0x1E;
    static final int AS_MULTIPLE_FALSE    = 0x1F;
    static final int AS_MULTIPLE_TRUE     = 0x20;
    static final int AS_NAME              = 0x21;
    static final int AS_NEWCONTEXT_FALSE  = 0x22;
    static final int AS_NEWCONTEXT_TRUE   = 0x23;
    /**
     * Declaration order is not value order: AS_ONPICK (0x24) is declared after AS_ONENTERFORWARD
     * (0x26).
     */
    static final int AS_ONENTERBACKWARD   = 0x25;
    static final int AS_ONENTERFORWARD    = 0x26;
    static final int AS_ONPICK            = 0x24;
    static final int AS_ONTIMER           = 0x27;
    static final int AS_OPTIONAL_FALSE    = 0x28;
    static final int AS_OPTIONAL_TRUE     = 0x29;
    static final int AS_ORDERED_TRUE      = 0x33;
    static final int AS_ORDERED_FALSE     = 0x34;
    static final int AS_PATH              = 0x2A;
    static final int AS_SCHEME            = 0x2E;
    static final int AS_SENDREFERER_FALSE = 0x2F;
    static final int AS_SENDREFERER_TRUE  = 0x30;
    static final int AS_SIZE              = 0x31;
    static final int AS_SRC               = 0x32;
    static final int AS_SRC_HTTP          = 0x58;
    static final int AS_SRC_HTTPS         = 0x59;
    static final int AS_TABINDEX          = 0x35;
    static final int AS_TITLE             = 0x36;
    /**
     * The type codes run from 0x37 to 0x3F and resume at 0x45, because 0x40–0x44 are the global
     * extension and literal codes in every code page.
     */
    static final int AS_TYPE              = 0x37;
    static final int AS_TYPE_ACCEPT       = 0x38;
    static final int AS_TYPE_DELETE       = 0x39;
    static final int AS_TYPE_HELP         = 0x3A;
    static final int AS_TYPE_PASSWORD     = 0x3B;
    static final int AS_TYPE_ONENTERBACKWARD = 0x3D;
    static final int AS_TYPE_ONENTERFORWARD  = 0x3E;
    static final int AS_TYPE_ONPICK       = 0x3C;
    static final int AS_TYPE_ONTIMER      = 0x3F;
    static final int AS_TYPE_OPTIONS      = 0x45;
    static final int AS_TYPE_PREV         = 0x46;
    static final int AS_TYPE_RESET        = 0x47;
    static final int AS_TYPE_TEXT         = 0x48;
    /**
     * 'type=vnd.' is only a prefix, so the vendor part of the type value follows as value data.
     */
    static final int AS_TYPE_VND          = 0x49;
    static final int AS_VALUE             = 0x4D;
    static final int AS_VSPACE            = 0x4E;
    static final int AS_WIDTH             = 0x4F;
    static final int AS_XML_LANG          = 0x50;
    // WML 1.3
    static final int AS_XML_SPACE_PRESERVE = 0x62;
    static final int AS_XML_SPACE_DEFAULT = 0x63;
    /**
     * Like every attribute start code, this one stays below 0x80, because a byte of 0x80 or above
     * would be read as an attribute value code.
     */
    static final int AS_CACHE_CONTROL_NO_CACHE = 0x64;

    // WML Attribute Value Tokens
    static final int AV_DOT_COM           = 0x85;
    /**
     * Attribute value codes are 0x80 or above, so a decoder reading attribute bytes can tell a
     * value piece from a new attribute start by the top bit alone. Several value pieces may appear
     * in one value, each appended to the text built so far.
     */
    static final int AV_DOT_EDU           = 0x86;
    static final int AV_DOT_NET           = 0x87;
    static final int AV_DOT_ORG           = 0x88;
    static final int AV_ACCEPT            = 0x89;
    static final int AV_BOTTOM            = 0x8A;
    static final int AV_CLEAR             = 0x8B;
    static final int AV_DELETE            = 0x8C;
    static final int AV_HELP              = 0x8D;
    static final int AV_HTTP              = 0x8E;
    static final int AV_HTTP_WWW          = 0x8F;
    static final int AV_HTTPS             = 0x90;
    static final int AV_HTTPS_WWW         = 0x91;
    static final int AV_MIDDLE            = 0x93;
    static final int AV_NOWRAP            = 0x94;
    static final int AV_ONPICK            = 0x95;
    static final int AV_ONENTERBACKWARD   = 0x96;
    static final int AV_ONENTERFORWARD    = 0x97;
    static final int AV_ONTIMER           = 0x98;
    static final int AV_OPTIONS           = 0x99;
    static final int AV_PASSWORD          = 0x9A;
    static final int AV_RESET             = 0x9B;
    static final int AV_TEXT              = 0x9D;
    static final int AV_TOP               = 0x9E;
    static final int AV_UNKNOWN           = 0x9F;
    static final int AV_WRAP              = 0xA0;
    static final int AV_WWW               = 0xA1;

    // WML Attribute Token strings
    static final String AS_ACCEPT_CHARSET_STRING    = "accept-charset";
    static final String AS_ACCESSKEY_STRING         = "accesskey";
    static final String AS_ALIGN_STRING             = "align";
    static final String AS_ALIGN_BOTTOM_STRING      = "align=bottom";
    static final String AS_ALIGN_CENTER_STRING      = "align=center";
    static final String AS_ALIGN_LEFT_STRING        = "align=left";
    static final String AS_ALIGN_MIDDLE_STRING      = "align=middle";
    static final String AS_ALIGN_RIGHT_STRING       = "align=right";
    static final String AS_ALIGN_TOP_STRING         = "align=top";
    static final String AS_ALT_STRING               = "alt";
    static final String AS_CLASS_STRING             = "class";
    static final String AS_COLUMNS_STRING           = "columns";
    static final String AS_CONTENT_STRING           = "content";
    static final String AS_CONTENT_APP_STRING       = "content=application/vnd.wap.wmlc;charset=";
    static final String AS_DOMAIN_STRING            = "domain";
    static final String AS_EMPTYOK_FALSE_STRING     = "emptyok=false";
    static final String AS_EMPTYOK_TRUE_STRING      = "emptyok=true";
    static final String AS_ENCTYPE_STRING           = "enctype";
    static final String AS_ENCTYPE_URL_ENCODED_STRING = "enctype=application/x-www-form-urlencoded";
    static final String AS_ENCTYPE_MP_FORMDATA_ENCODED_STRING = "enctype=multipart/form-data";
    static final String AS_FORMAT_STRING            = "format";
    static final String AS_FORUA_FALSE_STRING       = "forua=false";
    static final String AS_FORUA_TRUE_STRING        = "forua=true";
    static final String AS_HEIGHT_STRING            = "height";
    static final String AS_HREF_STRING              = "href";
    static final String AS_HREF_HTTP_STRING         = "href=http://";
    static final String AS_HREF_HTTPS_STRING        = "href=https://";
    static final String AS_HSPACE_STRING            = "hspace";
    static final String AS_HTTP_EQUIV_STRING        = "http-equiv";
    static final String AS_HTTP_EQUIV_CONTENT_TYPE_STRING = "http-equiv=Content-Type";
    static final String AS_HTTP_EQUIV_EXPIRES_STRING  = "http-equiv=Expires";
    static final String AS_ID_STRING                = "id";
    static final String AS_IVALUE_STRING            = "ivalue";
    static final String AS_INAME_STRING             = "iname";
    static final String AS_LABEL_STRING             = "label";
    static final String AS_LOCALSRC_STRING          = "localsrc";
    static final String AS_MAXLENGTH_STRING         = "maxlength";
    static final String AS_METHOD_GET_STRING        = "method=get";
    static final String AS_METHOD_POST_STRING       = "method=post";
    static final String AS_MODE_NOWRAP_STRING       = "mode=nowrap";
    static final String AS_MODE_WRAP_STRING         = "mode=wrap";
    static final String AS_MULTIPLE_FALSE_STRING    = "multiple=false";
    static final String AS_MULTIPLE_TRUE_STRING     = "multiple=true";
    static final String AS_NAME_STRING              = "name";
    static final String AS_NEWCONTEXT_FALSE_STRING  = "newcontext=false";
    static final String AS_NEWCONTEXT_TRUE_STRING   = "newcontext=true";
    static final String AS_ONENTERBACKWARD_STRING   = "onenterbackward";
    static final String AS_ONENTERFORWARD_STRING    = "onenterforward";
    static final String AS_ONPICK_STRING            = "onpick";
    static final String AS_ONTIMER_STRING           = "ontimer";
    static final String AS_OPTIONAL_FALSE_STRING    = "optional=false";
    static final String AS_OPTIONAL_TRUE_STRING     = "optional=true";
    /**
     * The ORDERED strings are declared FALSE first, the reverse of their int codes, so pair a
     * string with its code by name, never by position.
     */
    static final String AS_ORDERED_FALSE_STRING     = "ordered=false";
    static final String AS_ORDERED_TRUE_STRING      = "ordered=true";
    static final String AS_PATH_STRING              = "path";
    static final String AS_SCHEME_STRING            = "scheme";
    static final String AS_SENDREFERER_FALSE_STRING = "sendreferer=false";
    static final String AS_SENDREFERER_TRUE_STRING  = "sendreferer=true";
    static final String AS_SIZE_STRING              = "size";
    static final String AS_SRC_STRING               = "src";
    static final String AS_SRC_HTTP_STRING          = "src=http://";
    static final String AS_SRC_HTTPS_STRING         = "src=https://";
    static final String AS_TABINDEX_STRING          = "tabindex";
    static final String AS_TITLE_STRING             = "title";
    static final String AS_TYPE_STRING              = "type";
    static final String AS_TYPE_ACCEPT_STRING       = "type=accept";
    static final String AS_TYPE_DELETE_STRING       = "type=delete";
    static final String AS_TYPE_HELP_STRING         = "type=help";
    static final String AS_TYPE_PASSWORD_STRING     = "type=password";
    static final String AS_TYPE_ONENTERBACKWARD_STRING = "type=onenterbackward";
    static final String AS_TYPE_ONENTERFORWARD_STRING  = "type=onenterforward";
    static final String AS_TYPE_ONPICK_STRING       = "type=onpick";
    static final String AS_TYPE_ONTIMER_STRING      = "type=ontimer";
    static final String AS_TYPE_OPTIONS_STRING      = "type=options";
    static final String AS_TYPE_PREV_STRING         = "type=prev";
    static final String AS_TYPE_RESET_STRING        = "type=reset";
    static final String AS_TYPE_TEXT_STRING         = "type=text";
    static final String AS_TYPE_VND_STRING          = "type=vnd.";
    static final String AS_VALUE_STRING             = "value";
    static final String AS_VSPACE_STRING            = "vspace";
    static final String AS_WIDTH_STRING             = "width";
    /**
     * Here the colon belongs to the attribute name; only '=' separates a name from its value in
     * these strings.
     */
    static final String AS_XML_LANG_STRING          = "xml:lang";
    static final String AS_XML_SPACE_PRESERVE_STRING = "xml:space=preserve";
    static final String AS_XML_SPACE_DEFAULT_STRING = "xml:space=default";
    static final String AS_CACHE_CONTROL_NO_CACHE_STRING = "cache-control=no-cache";

    // WML Attribute Value Token strings
    static final String AV_DOT_COM_STRING           = ".com/";
    /**
     * These are the texts for the AV codes of the same names. Each is a piece appended to an
     * attribute value, not a whole value.
     */
    static final String AV_DOT_EDU_STRING           = ".edu/";
    static final String AV_DOT_NET_STRING           = ".net/";
    static final String AV_DOT_ORG_STRING           = ".org/";
    static final String AV_ACCEPT_STRING            = "accept";
    static final String AV_BOTTOM_STRING            = "bottom";
    static final String AV_CLEAR_STRING             = "clear";
    static final String AV_DELETE_STRING            = "delete";
    static final String AV_HELP_STRING              = "help";
    static final String AV_HTTP_STRING              = "http://";
    static final String AV_HTTP_WWW_STRING          = "http://www.";
    static final String AV_HTTPS_STRING             = "https://";
    static final String AV_HTTPS_WWW_STRING         = "https://www.";
    static final String AV_MIDDLE_STRING            = "middle";
    static final String AV_NOWRAP_STRING            = "nowrap";
    /**
     * The event strings equal the AS strings of the same names; both ONPICK strings are 'onpick'.
     * Mapping text back to a code therefore needs to know whether an attribute name or a value is
     * being read.
     */
    static final String AV_ONPICK_STRING            = "onpick";
    static final String AV_ONENTERBACKWARD_STRING   = "onenterbackward";
    static final String AV_ONENTERFORWARD_STRING    = "onenterforward";
    static final String AV_ONTIMER_STRING           = "ontimer";
    static final String AV_OPTIONS_STRING           = "options";
    static final String AV_PASSWORD_STRING          = "password";
    static final String AV_RESET_STRING             = "reset";
    static final String AV_TEXT_STRING              = "text";
    static final String AV_TOP_STRING               = "top";
    static final String AV_UNKNOWN_STRING           = "unknown";
    static final String AV_WRAP_STRING              = "wrap";
    static final String AV_WWW_STRING               = "www.";
}
