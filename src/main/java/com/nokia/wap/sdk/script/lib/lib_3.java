/*
 * Implements URL-related functions for a stack-based script VM: each function pops its arguments
 * from the VM stack, converts them with toStringVal, and returns a WSVal. Non-string arguments and
 * parse failures usually yield WSVal.INVALID. Parsing and escaping are delegated to URI and
 * UrlLibrary, loadString fetches content through URLloader, and getReferer defers to lib_4.
 * Two-argument functions pop the last script argument first.
 */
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

public class lib_3
{

    public lib_3()
    {
    }

    public static WSVal escapeString(WSVMInterface wsvm)
    {
        // The argument is converted before checking, so INVALID here means the value has no string
        // form.
        WSVal wsval = wsvm.popStack().toStringVal();
        if(!wsval.isString())
            return WSVal.INVALID;
        String s = wsval.toString();
        int i = s.length();
        // Only characters in the Latin-1 range can be escaped
        for(int j = 0; j < i; j++)
            if(s.charAt(j) > '\377')
                return WSVal.INVALID;

        // Any exception from URI.escapeString is reported to the script as INVALID rather than
        // propagated.
        try
        {
            return new WSStringVal(URI.escapeString(s));
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    public static WSVal getBase(WSVMInterface wsvm)
    {
        // Takes no stack argument; the base is derived from the VM's current URL.
        String s = wsvm.getUrl().trim();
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

    public static WSVal getFragment(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
        // Trimming happens before the isString check, but the trimmed string is only used once
        // that check passes.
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

    public static String[] getFunctionNames()
    {
        return fnames;
    }

    public static WSVal getHost(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
        String s = wsval.toString().trim();
        // Pre-validating with isValidUri means a malformed URL gives INVALID, while an exception
        // after validation gives an empty string instead. getPort and getScheme follow the same
        // pattern.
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

    public static WSVal getParameters(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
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

    public static WSVal getPath(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
        String s = wsval.toString().trim();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            // Returns the path with its parameters stripped; getParameters returns those
            // separately.
            String s1 = (new URI(s)).getPathNoParameters();
            return new WSStringVal(s1);
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    public static WSVal getPort(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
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

    public static WSVal getQuery(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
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

    public static WSVal getReferer(WSVMInterface wsvm)
    {
        // Without a browser, a clone of the shared EMPTY_STRING constant is returned rather than
        // the constant itself.
        if(wsvm.getBrowser() == null)
            return (WSStringVal)WSVal.EMPTY_STRING.clone();
        else
            return lib_4.getCurrentCard(wsvm);
    }

    public static WSVal getScheme(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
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
     * Validity is decided solely by whether the URI constructor throws. Unlike getHost, isValidUri
     * is not consulted, and a non-string argument gives INVALID rather than FALSE.
     */
    public static WSVal isValid(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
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

    public static WSVal loadString(WSVMInterface wsvm)
    {
        // Top of stack is the content type, below it the URL
        WSVal contentTypeArg = wsvm.popStack().toStringVal();
        WSVal urlArg = wsvm.popStack().toStringVal();
        if(!urlArg.isString() || !contentTypeArg.isString())
            return WSVal.INVALID;
        String contentType = contentTypeArg.toString();
        // The content type must be non-empty, have no surrounding whitespace and start with
        // "text/". For example, " text/plain" fails the length comparison below and "image/png"
        // fails the prefix test, so both return INVALID.
        if(contentType.length() <= 0)
            return WSVal.INVALID;
        int untrimmedLength = contentType.length();
        contentType = contentType.trim();
        if(untrimmedLength != contentType.length())
            return WSVal.INVALID;
        if(!contentType.startsWith("text/"))
            return WSVal.INVALID;
        try
        {
            URL url = new URL(urlArg.toString());
            URLloader loader = URLloader.getInstance();
            URLrequest request = new URLrequest(url);
            // The requested content type becomes the Accept header, replacing any existing one.
            request.replaceHeader(new Header("Accept", contentType));
            URLresponse response = loader.load(request);
            // A non-OK HTTP status is returned to the script as an integer instead of a string, so
            // callers must check the result type.
            if(!response.isHttpStatusOk())
                return new WSIntVal(response.getStatus());
            String body = response.getDataString();
            // The response MIME type must equal the requested type ignoring case; otherwise the
            // body is discarded and HTTP status 406 is returned.
            if(response.getMimeType().equalsIgnoreCase(contentType))
                return new WSStringVal(body);
            else
                return new WSIntVal(406);
        }
        catch(Exception exception)
        {
            // Every failure in this block, including a malformed URL or a failed load, is reported
            // as status 404.
            return new WSIntVal(404);
        }
    }

    public static WSVal resolve(WSVMInterface wsvm)
    {
        // The relative URL is on top of the stack, so a script call resolve(base, relative) pops
        // relative first.
        WSVal relativeArg = wsvm.popStack().toStringVal();
        WSVal baseArg = wsvm.popStack().toStringVal();
        if(!baseArg.isString() || !relativeArg.isString())
            return WSVal.INVALID;
        // The casts rely on the isString checks above.
        String base = ((WSStringVal)baseArg).getString();
        String relative = ((WSStringVal)relativeArg).getString();
        // Empty-input rules: both empty gives INVALID; an empty relative returns base unchanged
        // without parsing it; an empty base with a non-empty relative gives INVALID.
        if(relative.length() == 0 && base.length() == 0)
            return WSVal.INVALID;
        if(relative.length() == 0)
            return new WSStringVal(base);
        if(base.length() == 0)
            return WSVal.INVALID;
        try
        {
            URI baseUri = new URI(base);
            URI relativeUri = new URI(relative);
            // Both strings must parse as URIs before relToAbs combines them; a parse failure in
            // either yields INVALID.
            URI resolved = URI.relToAbs(baseUri, relativeUri);
            return new WSStringVal(resolved.toString());
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    public static WSVal unescapeString(WSVMInterface wsvm)
    {
        WSVal wsval = wsvm.popStack().toStringVal();
        if(!wsval.isString())
            return WSVal.INVALID;
        try
        {
            // Unlike escapeString, no character-range check is applied; decoding failures become
            // INVALID.
            return new WSStringVal(UrlLibrary.decodeString(wsval.toString()));
        }
        catch(Exception exception)
        {
            return WSVal.INVALID;
        }
    }

    /**
     * The script-visible function names, one per public function above; getFunctionNames returns
     * this array itself.
     */
    private static String fnames[] = {
        "isValid", "getScheme", "getHost", "getPort", "getPath", "getParameters", "getQuery", "getFragment", "getBase", "getReferer", 
        "resolve", "escapeString", "unescapeString", "loadString"
    };

}
