package com.nokia.wap.sdk.script.lib;

import com.nokia.wap.sdk.http.Header;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.script.WSIntVal;
import com.nokia.wap.sdk.script.WSStringVal;
import com.nokia.wap.sdk.script.WSVMInterface;
import com.nokia.wap.sdk.script.WSVal;
import com.nokia.wap.sdk.util.URI;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.net.URL;

/**
 * Static URL script functions. Each takes its arguments from the VM stack and returns INVALID when
 * an argument is not a string.
 */
public class lib_3
{

    public lib_3()
    {
    }

    public static WSVal escapeString(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        if(!wsval.isString())
            return WSVal.INVALID;
        // The check below runs on the untrimmed text, so surrounding whitespace is escaped rather
        // than removed.
        String s = wsval.toString();
        int i = s.length();
        // Only characters in the Latin-1 range can be escaped
        for(int j = 0; j < i; j++)
            if(s.charAt(j) > '\377')
                return WSVal.INVALID;

        try
        {
            return new WSStringVal(URI.escapeString(s));
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    /**
     * Pops nothing from the stack and works on the URL of the current context.
     */
    public static WSVal getBase(WSVMInterface wsvminterface)
    {
        String s = wsvminterface.getUrl().trim();
        try
        {
            URI uri = new URI(s);
            return new WSStringVal(uri.getBase());
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    public static WSVal getFragment(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(s);
            return new WSStringVal(uri.getFragment());
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    /**
     * Returns the shared array itself, so callers that modify it change the list for everyone.
     */
    public static String[] getFunctionNames()
    {
        return fnames;
    }

    /**
     * Once a string passes isValidUri, a parse failure yields an empty string rather than INVALID.
     * getPort and getScheme work the same way.
     */
    public static WSVal getHost(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString() || !URI.isValidUri(s))
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(s);
            return new WSStringVal(uri.getHost());
        }
        catch(Exception exception)
        {
            return new WSStringVal("");
        }
    }

    public static WSVal getParameters(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            String s1 = (new URI(s)).getParameters();
            return new WSStringVal(s1);
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    public static WSVal getPath(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            String s1 = (new URI(s)).getPathNoParameters();
            return new WSStringVal(s1);
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    public static WSVal getPort(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString() || !URI.isValidUri(s))
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(s);
            return new WSStringVal(uri.getPort());
        }
        catch(Exception exception)
        {
            return new WSStringVal("");
        }
    }

    public static WSVal getQuery(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(s);
            return new WSStringVal(uri.getQuery());
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    /**
     * Pops nothing. With no browser it returns a clone of the shared empty string instead of the
     * constant itself.
     */
    public static WSVal getReferer(WSVMInterface wsvminterface)
    {
        if(wsvminterface.getBrowser() == null)
            return (WSStringVal)WSVal.EMPTY_STRING.clone();
        else
            return lib_4.getCurrentCard(wsvminterface);
    }

    public static WSVal getScheme(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        if(!wsval.isString())
            return WSVal.INVALID;
        String s = wsval.toString().trim();
        if(!URI.isValidUri(s))
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(s);
            return new WSStringVal(uri.getScheme());
        }
        catch(Exception exception)
        {
            return new WSStringVal("");
        }
    }

    /**
     * A non-string argument gives INVALID, not FALSE. Otherwise the result depends only on whether
     * the trimmed text parses.
     */
    public static WSVal isValid(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(wsval.toString().trim());
            return WSVal.TRUE;
        }
        catch(Exception exception)
        {
            return WSVal.FALSE;
        }
    }

    public static WSVal loadString(WSVMInterface wsvminterface)
    {
        // Top of stack is the content type, below it the URL
        WSVal wsval = wsvminterface.popStack().toStringVal();
        WSVal wsval1 = wsvminterface.popStack().toStringVal();
        if(!wsval1.isString() || !wsval.isString())
            return WSVal.INVALID;
        String s = wsval.toString();
        if(s.length() <= 0)
            return WSVal.INVALID;
        // A content type with leading or trailing whitespace is rejected: the length is compared
        // before and after trimming, so " text/plain" fails.
        int i = s.length();
        s = s.trim();
        if(i != s.length())
            return WSVal.INVALID;
        if(!s.startsWith("text/"))
            return WSVal.INVALID;
        try
        {
            URL url = new URL(wsval1.toString());
            URLloader urlloader = URLloader.getInstance();
            URLrequest urlrequest = new URLrequest(url);
            urlrequest.replaceHeader(new Header("Accept", s));
            URLresponse urlresponse = urlloader.load(urlrequest);
            // A non-OK HTTP status comes back as an integer result rather than a string, so script
            // callers must check the result type.
            if(!urlresponse.isHttpStatusOk())
                return new WSIntVal(urlresponse.getStatus());
            String s1 = urlresponse.getDataString();
            // The response MIME type must equal the requested type, ignoring case. A load that
            // succeeds with any other type yields 406 and the body is dropped.
            if(urlresponse.getMimeType().equalsIgnoreCase(s))
                return new WSStringVal(s1);
            else
                return new WSIntVal(406);
        }
        catch(Exception exception)
        {
            return new WSIntVal(404);
        }
    }

    public static WSVal resolve(WSVMInterface wsvminterface)
    {
        // The top of the stack is the relative URL and the base URL is below it.
        WSVal wsval = wsvminterface.popStack().toStringVal();
        WSVal wsval1 = wsvminterface.popStack().toStringVal();
        if(!wsval1.isString() || !wsval.isString())
            return WSVal.INVALID;
        String s = ((WSStringVal)wsval1).getString();
        String s1 = ((WSStringVal)wsval).getString();
        if(s1.length() == 0 && s.length() == 0)
            return WSVal.INVALID;
        // An empty relative URL returns the base unchanged without parsing it. An empty base with
        // a non-empty relative URL is invalid.
        if(s1.length() == 0)
            return new WSStringVal(s);
        if(s.length() == 0)
            return WSVal.INVALID;
        try
        {
            URI uri = new URI(s);
            URI uri1 = new URI(s1);
            URI uri2 = URI.relToAbs(uri, uri1);
            return new WSStringVal(uri2.toString());
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    /**
     * A decode failure yields INVALID.
     */
    public static WSVal unescapeString(WSVMInterface wsvminterface)
    {
        WSVal wsval = wsvminterface.popStack().toStringVal();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            return new WSStringVal(UrlLibrary.decodeString(wsval.toString()));
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    private static String fnames[] = {
        "isValid", "getScheme", "getHost", "getPort", "getPath", "getParameters", "getQuery", "getFragment", "getBase", "getReferer", 
        "resolve", "escapeString", "unescapeString", "loadString"
    };

}
