/*
 * Holds one authentication realm's name, its encoded credential string and whether those
 * credentials have been accepted.
 */
package com.nokia.wap.sdk.http;

class CachedAuthRealm {

    private String              m_realm = null;
    private String              m_credentials = null;
    private boolean             m_validated = false;

    CachedAuthRealm(String realm, String creds) {
        m_realm = realm;
        m_credentials = creds;
        m_validated = false;
    }

    public String getCreds() {
        return m_credentials;
    }


    public String getRealm() {
        return m_realm;
    }

    public boolean isValid() {
        return m_validated;
    }

    public void setCreds(String creds) {
        m_credentials = creds;
    }

    /**
     * Once set, the flag stays true; replacing the credentials does not clear it.
     */
    public void setValid() {
        m_validated = true;
    }

};
