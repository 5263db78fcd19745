/*
 * Checks a referring URL against this deck's access rules and throws when access is denied. The
 * domain comes from the domain attribute; when that is absent it is the deck URL's domain name,
 * falling back to its host. The path defaults to "/", and UrlLibrary.matchAccess decides the
 * outcome.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.util.UrlLibrary;

import java.net.URL;

public class WMLAccessElement extends WMLElement
{
    // //////////////////////////////////////////
    //
    // constructors
    //
    // //////////////////////////////////////////
    WMLAccessElement()
    {
        super(WML.Tag.ACCESS);
    }

    // //////////////////////////////////////////
    //
    // instance members
    //
    // //////////////////////////////////////////

    public WMLHead getHead()
    {
        // Assumes the parent is the head; any other parent makes this cast throw.
        return (WMLHead) this.getParent();
    }

    void validateReferrer(URL from) throws Exception
    {
        URL deckLoc = this.getHead().getDeck().getURL();

        // A null referrer is always refused, before any attributes are read.
        if (from == null)
        {
            throw new Exception("Access denied !!!, No referrer URL defined");
        }

        String domainStr = null;
        if (this.containsAttribute(WML.Attribute.DOMAIN))
        {
            domainStr = this.getAttribute(WML.Attribute.DOMAIN);
        }
        else
        {
            // Domain not specified: the referrer url must be in the same
            // domain as the deck

            domainStr = UrlLibrary.getDomainName(deckLoc);

            if (domainStr == null)
            {
                domainStr = deckLoc.getHost();
            }
        }

        String pathStr = null;
        if (this.containsAttribute(WML.Attribute.PATH))
        {
            pathStr = this.getAttribute(WML.Attribute.PATH);           
        }
        else
        {
            pathStr = "/";
        }

        if (!UrlLibrary.matchAccess(from, domainStr, pathStr ))
        {
            throw new Exception("Access denied by Access Element");
        }
    }
}
