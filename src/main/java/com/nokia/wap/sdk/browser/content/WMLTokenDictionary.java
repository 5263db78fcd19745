package com.nokia.wap.sdk.browser.content;

import com.nokia.wap.sdk.push.SIToken;
import com.nokia.wap.sdk.push.SLToken;
import com.nokia.wap.sdk.push.WMLToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The WBXML token tables (code page 0) of a document type: tag names, attribute starts (a name
 * and a value prefix) and attribute values. The tables are read from the token constants of
 * push/WMLToken (WML 1.1, 1.2 and 1.3, whose tokens do not clash), push/SIToken and
 * push/SLToken: TAG_X names the tag "x", AS_X and AV_X take their text from AS_X_STRING and
 * AV_X_STRING, where an attribute start reads "name" or "name=prefix".
 */
public class WMLTokenDictionary {

    private static final WMLTokenDictionary[] dictionaries = {
        new WMLTokenDictionary(WMLToken.DOCTYPE_WML_1_1, "-//WAPFORUM//DTD WML 1.1//EN", "1.1", WMLToken.class),
        new WMLTokenDictionary(WMLToken.DOCTYPE_WML_1_2, "-//WAPFORUM//DTD WML 1.2//EN", "1.2", WMLToken.class),
        new WMLTokenDictionary(WMLToken.DOCTYPE_WML_1_3, "-//WAPFORUM//DTD WML 1.3//EN", "1.3", WMLToken.class),
        new WMLTokenDictionary(WMLToken.DOCTYPE_SI_1_0, "-//WAPFORUM//DTD SI 1.0//EN", "1.0", SIToken.class),
        new WMLTokenDictionary(WMLToken.DOCTYPE_SL_1_0, "-//WAPFORUM//DTD SL 1.0//EN", "1.0", SLToken.class),
    };

    private final int publicID;
    private final String publicIDString;
    private final String version;
    private final HashMap tags = new HashMap();
    private final HashMap attributeStarts = new HashMap();
    private final HashMap attributeValues = new HashMap();

    private WMLTokenDictionary(int publicID, String publicIDString, String version, Class tokens) {
        this.publicID = publicID;
        this.publicIDString = publicIDString;
        this.version = version;
        Field[] fields = tokens.getFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                if (fields[i].getType() != int.class || !Modifier.isStatic(fields[i].getModifiers())) {
                    continue;
                }
                Integer token = new Integer(fields[i].getInt(null));
                if (name.startsWith("TAG_")) {
                    tags.put(token, name.substring(4).toLowerCase());
                } else if (name.startsWith("AS_")) {
                    String text = (String) tokens.getField(name + "_STRING").get(null);
                    int eq = text.indexOf('=');
                    attributeStarts.put(token, eq < 0 ? new String[] { text, "" }
                            : new String[] { text.substring(0, eq), text.substring(eq + 1) });
                } else if (name.startsWith("AV_")) {
                    attributeValues.put(token, tokens.getField(name + "_STRING").get(null));
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Bad token table " + tokens.getName() + ": " + ex);
        }
    }

    /**
     * The public ID taken for a document whose own public ID is unknown: WML 1.1.
     */
    public static int getDefaultPublicID() {
        return WMLToken.DOCTYPE_WML_1_1;
    }

    /**
     * Return the dictionary of a public ID number, or null if there is none.
     */
    static WMLTokenDictionary getDictionary(int publicID) {
        for (int i = 0; i < dictionaries.length; i++) {
            if (dictionaries[i].publicID == publicID) {
                return dictionaries[i];
            }
        }
        return null;
    }

    /**
     * Return the dictionary of a public ID string such as "-//WAPFORUM//DTD WML 1.1//EN", or null.
     */
    static WMLTokenDictionary getDictionary(String publicID) {
        for (int i = 0; i < dictionaries.length; i++) {
            if (dictionaries[i].publicIDString.equals(publicID)) {
                return dictionaries[i];
            }
        }
        return null;
    }

    int getPublicID() {
        return publicID;
    }

    /**
     * Return the version of the document type, e.g. "1.2".
     */
    String getVersion() {
        return version;
    }

    /**
     * Return the tag name of a tag token (without the content and attribute bits), or null.
     */
    String getTag(int token) {
        return (String) tags.get(new Integer(token));
    }

    /**
     * Return the attribute name and value prefix of an attribute start token, or null.
     */
    String[] getAttributeStart(int token) {
        return (String[]) attributeStarts.get(new Integer(token));
    }

    /**
     * Return the text of an attribute value token, or null.
     */
    String getAttributeValue(int token) {
        return (String) attributeValues.get(new Integer(token));
    }
}
