package com.nokia.wap.sdk.script;

import com.nokia.wap.sdk.browser.WMLScriptBrowser;

import java.io.InputStream;
import java.net.URL;

/**
 * Class for encapsulating access to the WMLScript virtual machine.
 * 
 */
public class WMLScript {

    /**
     * Flags accepted on the command line, in order: optional -file, optional proxy address and
     * port, optional -nocache, then the script URL and its arguments.
     */
    private static final String usage =
        "WMLScript [-file][-proxy addr [-proxyport portnum]] [-nocache] url [args]";

    static void debug(boolean state) {
        // Debugging is not supported; the flag is ignored.
    }

    /**
     * Sets whether WMLScript uses the file loader to load and run a script file.
     */
    static boolean loadFromFile(boolean enable) {
        // Returns the mode reported by WSVM.
        return WSVM.loadFromFile(enable);
    }

    /**
     * clears the script cache.
     */

    static void clearCache() {
        WSVM.getCache().clear();
    }

    /**
     * Enables or disables caching
     */
    static boolean useCache(boolean enable) {
        // Returns the mode just set. Turning caching off keeps the stored entries, but they are
        // not returned until caching is turned back on.
        return WSVM.getCache().inUse(enable);
    }

    /**
     * set host, using port 80
     */
    static void setProxy(String host) {
        // The port is passed as a string to match the two-argument form.
        setProxy(host, "80");
    }

    /**
     * host:port
     */
    static void setProxy(String host, String port) {
        WSUrlLoader.setProxy(host, port);
    }

    /**
     * WMLScript vm's browser.
     */
    private WMLScriptBrowser _browser;

    /**
     * create an instance of WMLScript wrapper and associate it with a particular browser.
     * 
     * @param browser the browser that will run wmlscripts.
     */
    public WMLScript(WMLScriptBrowser browser) {
        _browser = browser;
    }

    /**
     * execute the wmlscript whose bytes are located by the <code>InputStream</code>.
     *           
     * @param byteCodeStream the wmlscript byte code stream.
     * @param localURL A <code>URL</code> local to the script, used by URL functions.
     * @param baseURL Document's base url.
     * @param libs Libraries to load before executing for linking purposes.
     * @param functionName Function to execute first.
     * 
     */
    public String execute(InputStream byteCodeStream, URL localURL, URL baseURL, String libs, String functionName) throws WSException {
        // WSVM is used statically, so every instance runs scripts through the same VM. Only the
        // browser passed in differs per instance.
        return WSVM.runScript(byteCodeStream, localURL, baseURL, _browser, libs, functionName).toString();
    }

    /**
     *  Halt the running WMLScript.
     */
    public void halt() {
        // Calls the static WSVM.halt, which gets no reference to this instance or its browser.
        WSVM.halt();
    }
}
