package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLBrowserImpl;
import com.nokia.wap.sdk.util.Base64Encoder;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.MessageWriters;

import java.util.Hashtable;

/**
 * This class provides authentication caching facilities for the WAP browser.
 * Although it is merely an HTTP client implementation issue, it would be
 * inappropriate from a UE perspective to pop up a dialog every time the user
 * pressed a link on a site that requires authentication.  Credentials are
 * cached per realm and reused once the realm has been validated.
 */
public class AuthCache {

    // HashTable we cache authenticated realms in.
    // Key    : server key of the request for which the realm is valid.
    // Element: Array of CachedAuthRealm objects
    protected static Hashtable m_realms = new Hashtable(13);

    /**
     * When false, retryWithAuth returns false at once, so a 401 or 407 is never answered with
     * credentials. Toggled through setAuth.
     */
    private static boolean m_doAuth = true;

    private static boolean m_debug_on = true;

    // ===================================================================
    // Debug Methods
    // ===================================================================

    private static void debugOut(String s) {
        if ( m_debug_on == true ) {
            MessageWriters.DebugMsg.println("=== HTTP.AuthCache: " + s);
        }
    }


    // ===================================================================
    // Internal Methods
    // ===================================================================


    private static CachedAuthRealm lookupRealm(URLrequest request, URLresponse response) {
        // Returns null if the server key has no entries, the challenge has no realm, or no stored
        // realm matches. Realm names are compared case-insensitively.
        String host_and_port = request.getServerKey();
        CachedAuthRealm[] authEntryList = (CachedAuthRealm[] )m_realms.get(host_and_port);

        if ( authEntryList == null ) {
            return null;
        }

        String realm = parseRealm(response);

        if ( realm == null ) {
            return null;
        }

        for ( int i = 0; i < authEntryList.length; i++ ) {
            if ( authEntryList[i].getRealm().equalsIgnoreCase(realm) ) {
                return authEntryList[i];
            }
        }

        return null;
    }

    private static String parseRealm(URLresponse response) {
        // WWW-Authenticate is checked before Proxy-Authenticate, so a response carrying both
        // yields the WWW-Authenticate realm.
        Header authHdr = response.getHeaders().getHeader("WWW-Authenticate");

        if ( authHdr == null ) {
            authHdr = response.getHeaders().getHeader("Proxy-Authenticate");

            if ( authHdr == null ) {
                return null;
            }
        }

        String sx = authHdr.getValue();
        int i = sx.indexOf("=");
        if( i < 0 ) {
            return null;
        }
        // Everything after the first '=' is taken as the realm. For example, Basic
        // realm="Intranet" gives "Intranet" once the quotes are stripped.
        String realm = sx.substring(i + 1);

        // Only the length and first character are tested, but the last character is dropped unconditionally.
        if ( (realm.length() > 1) && (realm.charAt(0) == '"') ) {
            realm = realm.substring(1, realm.length() - 1);
        }

        return realm;
    }


    /**
     * Returns null if there is no browser, or if either prompt is cancelled or left empty.
     * Otherwise returns Base64 of "user:password"; for ASCII text, "a:b" gives "YTpi".
     */
    private static String promptForCreds() {
        WMLBrowserImpl biz = BrowserContext.sharedInstance().getInternalBrowser();

        if ( biz == null ) {
            return null;
        }

        String uname = biz.prompt("Username:", "");

        if ( (uname == null) || uname.equals("")) {
            return null;
        }

        String pword = biz.prompt("Password:", "", true);

        if ( (pword == null) || (pword.equals("")) ) {
            return null;
        }

        String creds = Base64Encoder.processString(CharacterEncoding.getDefault().encodeString(uname + ":" + pword));

        // The Base64 output may contain line feeds (0x0A), which would break
        // the Authorization header on the wire, so strip them out.
        int x = creds.indexOf((char )0x0a);
        // Every line feed is removed, not just the first one.
        while ( x != -1 ) {
            creds = creds.substring(0, x) + creds.substring(x+1, creds.length());
            x = creds.indexOf((char )0x0a);
        }

        return creds;
    }

    /**
     * An entry that is already validated keeps its credentials. An unvalidated entry is given the
     * newly tried ones. Otherwise a new unvalidated entry is added for the server.
     */
    private static void registerRealm(URLrequest request, URLresponse response, String creds) {
        CachedAuthRealm authEntry = lookupRealm(request, response);

        if ( authEntry != null ) {

            // Already validated, keep it as it is...
            if ( authEntry.isValid() ) {
                return;
            }

            // For this one, we already have it, but it is not valid yet...
            authEntry.setCreds(creds);
            return;
        }

        String host_and_port = request.getServerKey();
        String realm = parseRealm(response);

        if ( (realm == null) || (host_and_port == null) ) {
            return;
        }

        CachedAuthRealm[] entries = (CachedAuthRealm[] )m_realms.get(host_and_port);

        if ( entries == null ) {
            entries = new CachedAuthRealm[1];
            entries[0] = new CachedAuthRealm(realm, creds);

        } else {
            // The array grows by one, and the new array replaces the old one in the table.
            CachedAuthRealm[] temp = new CachedAuthRealm[entries.length + 1];
            System.arraycopy(entries, 0, temp, 0, entries.length);
            temp[entries.length] = new CachedAuthRealm(realm, creds);
            entries = temp;
        }

        m_realms.put(host_and_port, entries);
    }

    // ===================================================================
    // Public Methods
    // ===================================================================

    public static boolean retryWithAuth(URLrequest request, URLresponse response) {
        if ( !m_doAuth ) {
            return false;
        }

        int rcode = response.getStatus();

        // Only retry on 401 (WWW-Authenticate) or 407 (Proxy-Authenticate)
        if ( (rcode != 401) && (rcode != 407) ) {
            return false;
        }

        // If we have a validated cache entry for the realm, reuse its creds;
        // otherwise ask the user for username/password.
        CachedAuthRealm authentry = lookupRealm(request, response);
        String creds = null;

        // Only validated entries skip the prompt, so the user is asked again until a non-4xx reply
        // confirms the realm.
        if ( (authentry != null) && (authentry.isValid()) ) {
            creds = authentry.getCreds();

        } else {
            creds = promptForCreds();
            if ( creds == null ) {
                return false;
            }
        }

        // got credentials here.. pack them into the header...
        String headerName = (rcode == 407) ? "Proxy-Authorization" : "Authorization";
        request.replaceHeader(new Header(headerName, "Basic " + creds));

        // Cache it :
        registerRealm(request, response, creds);

        debugOut("Retrying with " + headerName);

        return true;
    }

    public static void setAuth(boolean doAuth) {
        m_doAuth = doAuth;
    }


    /**
     * Any status outside 4xx counts as success, 5xx included; for example, 503 / 100 = 5.
     */
    public static void validateCreds(URLrequest request, URLresponse response, URLresponse allegedly_good) {
        if ( allegedly_good == null ) {
            return;
        }

        // A 4xx response means the credentials were not accepted
        if ( (response.getStatus() / 100) == 4 ) {
            return;
        }

        // The realm is parsed from allegedly_good, so that response must carry the authenticate
        // header, or nothing is validated.
        CachedAuthRealm authentry = lookupRealm(request, allegedly_good);

        if ( authentry != null ) {
            authentry.setValid();
            debugOut("Validated realm " + authentry.getRealm());
        } else {
            debugOut("Error: Couldn't lookup realm to validate!");
        }
    }
};
