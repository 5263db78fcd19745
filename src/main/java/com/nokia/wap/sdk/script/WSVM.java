/*
 * Runs a compiled script fetched through a URL. runScript loads the script from a stream, checks
 * access against the referer, takes the function name and literal arguments from the URL fragment,
 * and hands all of it to a new WSInterpreter. The fragment has the form name(arg, ...): parseFname
 * takes the part before the parenthesis, and parseArgs splits the rest with a small state machine.
 * Both caches and the file-loading flag are static, so every caller in the process shares them.
 */
package com.nokia.wap.sdk.script;

import com.nokia.wap.sdk.browser.WMLScriptBrowser;
import com.nokia.wap.sdk.util.UrlLibrary;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

class WSVM {

    /**
     * Static caches returned by getCache and getLibCache; all callers share the one instance of
     * each.
     */
    private static WSCache cache = new WSCache();
    private static WSLibCache libCache = new WSLibCache();

    /**
     * Flag read and set through the two loadFromFile overloads; it stays false until the setter is
     * called.
     */
    private static boolean _useFile = false;

    static WSCache getCache() { return cache; }
    
    static WSLibCache getLibCache() { return libCache; }
    
    /**
     * Stops execution through the static WSInterpreter.panic, so no interpreter instance is
     * needed.
     */
    static void halt() {
        WSInterpreter.panic();
    }

    static boolean loadFromFile() { return _useFile; }

    /**
     * Stores the flag and returns the stored value, so the result is always b.
     */
    static boolean loadFromFile(boolean b) {
        _useFile = b;
        return _useFile;
    }

    /**
     * Turns the fragment into argument values. It returns null when there is no fragment, no
     * opening parenthesis or no arguments, and throws WSArgFormatException for a missing closing
     * parenthesis, an empty argument or an unterminated token.
     */
    private static WSVal[] parseArgs(URL u) throws WSArgFormatException {
        String arg = u.getRef();

        if( arg == null) return null;

        int i = arg.indexOf('(');

        if( i == -1) return null;

        int j = arg.lastIndexOf(')');

        if( j == -1) throw new WSArgFormatException();

        // The slice keeps the closing parenthesis so that it ends the last token in state S1; for
        // the fragment f(1,'a') the slice is 1,'a') and yields the tokens 1 and 'a'.
        String a = arg.substring(i+1,j+1);
        
        Vector temp = new Vector(10);
        
        State state = State.S0;
        // No token can be longer than the slice, and bufLen is reset after each token, so the
        // buffer never overflows.
        char[] buf = new char[a.length()];
        int bufLen = 0;
        int nArgs = 0;
        
        loop:
        for( int k = 0; k < a.length() ; k++ ) {
            char c = a.charAt(k);
            switch( (state)) {
            // Between arguments, blanks and a stray closing parenthesis are skipped, so f() yields
            // no arguments, while a comma here means an empty argument.
            case S0:
                if( c == '\'' ) {
                    buf[bufLen++] = c;
                    state = State.S2;
                    continue loop;
                } 
                if( c == '\"') {
                    buf[bufLen++] = c;
                    state = State.S3;
                    continue loop;
                } 
                if( c == ',') {
                    throw new WSArgFormatException();
                }
                if( c == ' ' || c == '\t' || c=='\n' || c == ')' ) {
                    continue loop;
                } 
                buf[bufLen++] = c;
                state = State.S1;
                break;
            // Inside an unquoted token or after a closing quote, any character other than a comma
            // or closing parenthesis stays in the token, blanks included.
            case S1:
                if( c == ',' || c == ')') {
                    temp.addElement(new String(buf,0,bufLen));
                    bufLen = 0;
                    nArgs++;
                    state = State.S0;
                    continue loop;
                } 
                buf[bufLen++] = c;
                break;
            // Inside quotes, commas and parentheses are literal; the quote characters stay in the
            // token so that parseLiteral reads it as a string.
            case S2:
                if( c == '\'') {
                    buf[bufLen++] = c;
                    state = State.S1;
                    continue loop;
                } 
                buf[bufLen++] = c;
                break;
            case S3:
                if( c == '\"' ) {
                    buf[bufLen++] = c;
                    state = State.S1;
                } else {
                    buf[bufLen++] = c;
                }
            }
        }

        // Leftover characters mean the text ended inside a quote or an unfinished token.
        if( bufLen != 0 ) throw new WSArgFormatException();

        if( nArgs == 0) return null;

        WSVal[] ret = new WSVal[nArgs];

        // Each token becomes a string, boolean, integer or float value, or INVALID when
        // parseLiteral cannot read it.
        for( i = 0; i < nArgs ; i++ )
            ret[i] = WSVal.parseLiteral((String)temp.elementAt(i));
        
        return ret;
    }

    /**
     * The name is the whole fragment when it has no parenthesis, and null when the URL has no
     * fragment.
     */
    private static String parseFname(URL u) {
        String arg = u.getRef();

        if( arg == null) return null;
        
        int i = arg.indexOf('(');

        if(i == -1) return arg;

        return arg.substring(0,i);
    }

    

    static WSVal runScript(InputStream stream,
                           URL script,
                           URL referer,
                           WMLScriptBrowser browser,
                           String contentType,
                           String charsetName) throws WSException {
        // The loader and the access check get the path form of the URL from UrlLibrary, while the
        // name and arguments are read from the fragment of the full URL.
        String scriptUrl = UrlLibrary.getPathUrl(script);
        WSStreamLoader loader = new WSStreamLoader(stream,scriptUrl, charsetName);

        WSScript s;
        // A loader that already holds the script returns it without reading the stream.
        if( !(loader.isLoaded())) 
            s = loader.load();
        else
            s =loader.getScript();

        // The access check runs before the fragment is parsed, so a script that fails it never has
        // its arguments read or its code run.
        s.verifyAccess(scriptUrl,referer);
        
        String fname = parseFname(script);
        WSVal[] args = parseArgs(script);

        WSInterpreter interpreter = new WSInterpreter(s,scriptUrl,referer,fname,args, browser,contentType,charsetName);
        try {
            return interpreter.interpret();
        } catch (WSException e) {
            String frames = interpreter.dumpFrameStack();
            e.setMessage(frames + "\n" + e);
            throw(e);
        }
    }

    /**
     * Tokeniser states: S0 between arguments, S1 in an unquoted token, S2 in single quotes, S3 in
     * double quotes.
     */
    private enum State {
        S0("S0"),
        S1("S1"),
        S2("S2"),
        S3("S3");

        private String name;
        private State(String name) {
            this.name = name;
    
        }
        public String toString() {
            return name;
        }
    }



}
