/*
 * Provides one shared object per WML element type and per WML attribute, so code that builds or
 * inspects a WML tree can compare tags and attributes cheaply. Tag and Attribute keep Object's
 * identity equality, so each named constant equals only itself. UnknownTag and UnknownAttribute
 * override equals and hashCode to match by name, so a fresh object made for an unrecognised name
 * still matches earlier ones with that name. Some tags also carry an index into a BitSet of text
 * styles.
 */
package com.nokia.wap.sdk.wml;

/**
 * Constants for the WML element tags and attributes, in the manner of
 * <code>javax.swing.text.html.HTML</code>. Tags and attributes compare by identity; the
 * unknown forms compare by name among themselves.
 */
public final class WML {

    /**
     * Private, so the class only holds the nested types and is never instantiated.
     */
    private WML() {
    }

    /**
     * A WML element type. <code>toString()</code> gives the tag name.
     */
    public static class Tag implements java.io.Serializable {

        /**
         * The tag name as written in WML source; toString returns it, and unknown tags compare on
         * it.
         */
        private final String name;
        /**
         * The index of this tag's bit in a text-style BitSet, or -1 for tags that set no style.
         */
        private final int bitIndex;

        Tag(String name) {
            // Tags made by this constructor are not text-style, so getBitIndex returns -1 for
            // them, as it does for every constant below that has no second argument.
            this(name, -1);
        }

        /**
         * @param bitIndex the bit this text-style tag takes in a BitSet; bit 10 is kept for
         * action fields.
         */
        Tag(String name, int bitIndex) {
            this.name = name;
            this.bitIndex = bitIndex;
        }

        /**
         * Return the BitSet index of a text-style tag, or -1 for other tags.
         */
        public int getBitIndex() {
            // Callers must check for -1 before using this value with a BitSet, because BitSet's
            // set and get throw IndexOutOfBoundsException on a negative index.
            return bitIndex;
        }

        public String toString() {
            return name;
        }

        /**
         * A and ANCHOR share bit 10, so a BitSet cannot tell them apart. The style tags take bits
         * 0 to 6 (EM 0, STRONG 1, B 2, I 3, U 4, BIG 5, SMALL 6) and IMG takes 7, so no constant
         * here uses bit 8 or 9.
         */
        public static final Tag A = new Tag("a", 10);
        public static final Tag ACCESS = new Tag("access");
        public static final Tag ANCHOR = new Tag("anchor", 10);
        public static final Tag B = new Tag("b", 2);
        public static final Tag BIG = new Tag("big", 5);
        public static final Tag BR = new Tag("br");
        public static final Tag CARD = new Tag("card");
        public static final Tag DO = new Tag("do");
        public static final Tag EM = new Tag("em", 0);
        public static final Tag FIELDSET = new Tag("fieldset");
        public static final Tag GO = new Tag("go");
        public static final Tag HEAD = new Tag("head");
        public static final Tag I = new Tag("i", 3);
        public static final Tag IMG = new Tag("img", 7);
        public static final Tag INPUT = new Tag("input");
        public static final Tag META = new Tag("meta");
        public static final Tag NOOP = new Tag("noop");
        public static final Tag ONEVENT = new Tag("onevent");
        public static final Tag OPTGROUP = new Tag("optgroup");
        public static final Tag OPTION = new Tag("option");
        public static final Tag P = new Tag("p");
        public static final Tag POSTFIELD = new Tag("postfield");
        public static final Tag PRE = new Tag("pre");
        public static final Tag PREV = new Tag("prev");
        public static final Tag REFRESH = new Tag("refresh");
        public static final Tag SELECT = new Tag("select");
        public static final Tag SETVAR = new Tag("setvar");
        public static final Tag SMALL = new Tag("small", 6);
        public static final Tag STRONG = new Tag("strong", 1);
        public static final Tag TABLE = new Tag("table");
        public static final Tag TD = new Tag("td");
        public static final Tag TEMPLATE = new Tag("template");
        public static final Tag TIMER = new Tag("timer");
        public static final Tag TR = new Tag("tr");
        public static final Tag U = new Tag("u", 4);
        public static final Tag WML = new Tag("wml");

        /** Text content nodes. */
        public static final Tag CONTENT = new Tag("content");
        /** An implied paragraph, e.g. in a table cell. */
        public static final Tag P_IMPLIED = new Tag("p-implied");
        /** An implied line break, e.g. before an option, input, select or table. */
        public static final Tag BR_IMPLIED = new Tag("br-implied");
        /** Implied single-space filler, e.g. in an empty table cell. */
        public static final Tag WS_IMPLIED = new Tag("ws-implied");
    }

    /**
     * A tag the WML constants do not name. Unknown tags with the same name are equal.
     */
    public static class UnknownTag extends Tag {

        /**
         * @param causesBreak whether the tag breaks the flow of text; unknown tags are always
         * taken as block tags.
         */
        public UnknownTag(String name, boolean causesBreak) {
            // Passing only the name gives bit index -1, so no unknown tag is counted as a text
            // style.
            super(name);
        }

        public boolean equals(Object obj) {
            // Equality stays symmetric with the constants: a named Tag compares by identity, and
            // an UnknownTag rejects anything that is not an UnknownTag. So new UnknownTag("card",
            // false) never equals Tag.CARD, even though both print as card.
            return (obj instanceof UnknownTag) && toString().equals(obj.toString());
        }

        public int hashCode() {
            // Hashing the name keeps hashCode consistent with equals, which hash-based maps and
            // sets of tags depend on.
            return toString().hashCode();
        }
    }

    /**
     * A WML attribute. <code>toString()</code> gives the attribute name.
     */
    public static class Attribute implements java.io.Serializable {

        /**
         * The attribute name as written in WML source and as printed by toString.
         */
        private final String name;

        /**
         * Package-private, so code outside this package cannot add named constants and must use
         * UnknownAttribute for any other name.
         */
        Attribute(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public static final Attribute ACCEPT_CHARSET = new Attribute("accept-charset");
        public static final Attribute ACCESSKEY = new Attribute("accesskey");
        public static final Attribute ALIGN = new Attribute("align");
        public static final Attribute ALT = new Attribute("alt");
        public static final Attribute CLASS = new Attribute("class");
        public static final Attribute COLSPAN = new Attribute("colspan");
        public static final Attribute COLUMNS = new Attribute("columns");
        public static final Attribute CONTENT = new Attribute("content");
        public static final Attribute DOMAIN = new Attribute("domain");
        public static final Attribute EMPTYOK = new Attribute("emptyok");
        public static final Attribute ENCTYPE = new Attribute("enctype");
        public static final Attribute FORMAT = new Attribute("format");
        public static final Attribute FORUA = new Attribute("forua");
        public static final Attribute HEIGHT = new Attribute("height");
        public static final Attribute HREF = new Attribute("href");
        public static final Attribute HSPACE = new Attribute("hspace");
        public static final Attribute HTTP_EQUIV = new Attribute("http-equiv");
        public static final Attribute ID = new Attribute("id");
        public static final Attribute INAME = new Attribute("iname");
        public static final Attribute IVALUE = new Attribute("ivalue");
        public static final Attribute LABEL = new Attribute("label");
        public static final Attribute LOCALSRC = new Attribute("localsrc");
        public static final Attribute MAXLENGTH = new Attribute("maxlength");
        public static final Attribute METHOD = new Attribute("method");
        public static final Attribute MODE = new Attribute("mode");
        public static final Attribute MULTIPLE = new Attribute("multiple");
        public static final Attribute NAME = new Attribute("name");
        public static final Attribute NEWCONTEXT = new Attribute("newcontext");
        public static final Attribute ONENTERBACKWARD = new Attribute("onenterbackward");
        public static final Attribute ONENTERFORWARD = new Attribute("onenterforward");
        public static final Attribute ONPICK = new Attribute("onpick");
        public static final Attribute ONTIMER = new Attribute("ontimer");
        public static final Attribute OPTIONAL = new Attribute("optional");
        public static final Attribute ORDERED = new Attribute("ordered");
        public static final Attribute PATH = new Attribute("path");
        public static final Attribute ROWSPAN = new Attribute("rowspan");
        public static final Attribute SCHEME = new Attribute("scheme");
        public static final Attribute SENDREFERER = new Attribute("sendreferer");
        public static final Attribute SIZE = new Attribute("size");
        public static final Attribute SRC = new Attribute("src");
        public static final Attribute TABINDEX = new Attribute("tabindex");
        public static final Attribute TITLE = new Attribute("title");
        public static final Attribute TYPE = new Attribute("type");
        public static final Attribute VALUE = new Attribute("value");
        public static final Attribute VSPACE = new Attribute("vspace");
        public static final Attribute WIDTH = new Attribute("width");
        /**
         * The colon is kept in the name, so the attribute prints as xml:lang when it is written
         * back out.
         */
        public static final Attribute XML_LANG = new Attribute("xml:lang");
    }

    /**
     * An attribute the WML constants do not name. Unknown attributes with the same name are
     * equal.
     */
    public static class UnknownAttribute extends Attribute {

        /**
         * Each call makes a new object, but two of them with the same name still compare equal
         * through equals below.
         */
        public UnknownAttribute(String name) {
            super(name);
        }

        public boolean equals(Object obj) {
            // Because equals goes by name, an UnknownAttribute used as a map key lets a later
            // value for the same name replace the earlier one, even when it comes from a different
            // object.
            return (obj instanceof UnknownAttribute) && toString().equals(obj.toString());
        }

        public int hashCode() {
            // This must stay in step with equals: hashing the name puts equal unknown attributes
            // in the same hash bucket.
            return toString().hashCode();
        }
    }
}
