package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.device.nwtk.Phone;
import com.nokia.wap.sdk.script.WMLScript;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.util.Stack;

/**
 * The BrowserContext class contains one instance of each of the parts of a WML
 * browser that exists during a full browsing session. These objects are the
 * same throughout the context which means that history and variables are global
 * as is the script running engine.
 *
 * Only one static instance of this class exists so that no "history crossing"
 * will occur. This is also why history is not static in the WMLHistory class
 * but is instead accessed dynamically through an instance object.
 */
public class BrowserContext {

    // Static class variables

    private static BrowserContext sharedInstance = null;

    // Instance variables

    private WMLBrowserImpl wmlBrowser = null;
    /**
     * These fields stay null until their getter first runs. The getters create each object once,
     * and every caller then shares that object for the whole session.
     */
    private WMLScript wmlScript = null;
    private WMLVariables wmlVariables = null;
    private WMLVariables tmpVariables = null;
    private WMLHistory wmlHistory = null;
    private Stack contextHistory = null;
    private WMLDeck currentDeck = null;
    private Phone currentPhone = null;

    /**
     * The BrowserContext class is a private constructor, which can be
     * instantiated only through the sharedInstance() class method.
     */
    private BrowserContext() {
    }

    /**
     * get the current instance of the ExternalWMLBrowser. This subprogram is
     * here because it makes the browser shell more decoupled.
     *
     * @return an ExternalWMLBrowser object
     */
    public ExternalWMLBrowser getBrowser() {
        // This returns the same lazily created WMLBrowserImpl as getBrowserDialogs and
        // getInternalBrowser, so all three views act on one browser object.
        return getInternalBrowser();
    }

    /**
     * get an instance of the browser dialogs for use by WMLScript
     *
     * @return a WMLBrowserDialogs object
     */
    public WMLBrowserDialogs getBrowserDialogs() {
        return getInternalBrowser();
    }

    /**
     * get the current instance of the WMLHistory
     *
     * @return the WMLHistory object of the BrowserContext
     */
    public WMLHistory getHistory() {
        if (this.wmlHistory == null) {
            this.wmlHistory = new WMLHistory();
        }
        return this.wmlHistory;
    }

    /**
     * Get an instance of the WMLBrowserImpl class instead of returning an
     * ExternalWMLBrowser interface. This is needed since there are methods that
     * should only be used internally by the other parts of the WML browser.
     *
     * @return a WMLBrowserImpl object of the BrowserContext.
     */
    public WMLBrowserImpl getInternalBrowser() {
        if (this.wmlBrowser == null) {
            this.wmlBrowser = new WMLBrowserImpl();
        }
        return this.wmlBrowser;
    }

    /**
     * get the instance of the WMLScript
     *
     * @return the WMLScript object of the BrowserContext
     */
    WMLScript getScriptEngine() {
        if (this.wmlScript == null) {
            // The engine is built on the browser's script interface, so the first call here also
            // creates the browser if it does not exist yet.
            this.wmlScript = new WMLScript(getInternalBrowser().getScriptBrowser());
        }
        return this.wmlScript;
    }

    /**
     * get the instance of the temporary WMLVariables
     *
     * @return the temporary WMLVariables object
     */
    WMLVariables getTmpVariables() {
        if (this.tmpVariables == null) {
            // Temporary variables are built with true and the session variables with false. They
            // are separate objects, so clearing one leaves the other untouched.
            this.tmpVariables = new WMLVariables(true);
        }
        return this.tmpVariables;
    }

    /**
     * get the current instance of the WMLVariables
     *
     * @return the WMLVariables object of the BrowserContext
     */
    public WMLVariables getVariables() {
        if (this.wmlVariables == null) {
            this.wmlVariables = new WMLVariables(false);
        }
        return this.wmlVariables;
    }

    /**
     * This method will return the WML context history. It will create a new
     * object if one does not exist.
     *
     * @return the WML context history.
     */
    private Stack getWMLContextHistory() {
        if (this.contextHistory == null) {
            this.contextHistory = new Stack();
        }
        return this.contextHistory;
    }

    /**
     * This method will return true if there is a saved WML context.
     *
     * @return true if WML context is saved someplace.
     */
    public boolean hasWMLContextHistory() {
        // This reads the field directly, so asking the question never allocates the stack.
        return (contextHistory != null && !contextHistory.empty());
    }

    /**
     * This method will start a new context by pushing the current one out of
     * the way, and creating a new one for use. The fresh parameter controls
     * whether or not the new context is going to borrow items from the previous
     * context or start out totally fresh. A true value is a totally fresh
     * state, and a false value is a borrowed state.
     *
     * @param fresh should this context borrow or be fresh.
     */
    public void newContext(boolean fresh) {
        // Saving must come first: the history reset and the clear below would otherwise wipe the
        // state before it is pushed. If there is no history yet, nothing is pushed.
        saveWMLContext();
        getHistory().newContext(fresh);
        getVariables().clear();
    }

    /**
     * This method will restore a saved WML context.
     */
    public void restoreWMLContext() {
        if (hasWMLContextHistory()) {
            // Contexts come back last-in first-out, so nested contexts unwind in reverse order.
            // Each live part is cleared before the saved part is copied in, so nothing from the
            // abandoned context survives. An empty stack leaves the current state unchanged.
            WMLContext context = (WMLContext) getWMLContextHistory().pop();
            // first get variables
            getVariables().clear();
            context.getVariables().copyInto(getVariables());
            // next get history
            getHistory().clear();
            context.getHistory().copyInto(getHistory());
        }
    }

    /**
     * This method will save the current WML context in a stack. This should be
     * used when starting a new WML context in order to save the variables in
     * use.
     */
    public void saveWMLContext() {
        // A context is pushed only when it has at least one history entry, so variables set with
        // an empty history are not saved. The field is read directly so no history is created
        // here.
        if (wmlHistory != null && !wmlHistory.isEmpty()) {
            WMLContext context = new WMLContext();
            // first copy variables
            getVariables().copyInto(context.getVariables());
            // copy history too
            getHistory().copyInto(context.getHistory());
            getWMLContextHistory().push(context);
        }
    }

    /**
     * get the shared instance of the BrowserContext
     *
     * @return the BrowserContext instance
     */
    public static BrowserContext sharedInstance() {
        // The first caller creates the instance, and every later call returns that same object.
        if (sharedInstance == null) {
            sharedInstance = new BrowserContext();
        }
        return sharedInstance;
    }

    // This class will store the current status of WML specific items in the
    // browser context. It will be used for storing and restoring the contexts
    // throughout a browsing session. It will store 2 elements, the variables and
    // the history.
    private class WMLContext {

        /**
         * A snapshot holds its own variables and history objects, apart from the live ones in
         * BrowserContext.
         */
        private WMLVariables variables = new WMLVariables();
        private WMLHistory history = new WMLHistory();

        /**
         * This constructor creates a new empty WMLContext object so that it
         * can be filled and pushed onto a stack of WMLContext objects.
         */
        WMLContext() {
        }

        /**
         * This method will return the saved history. Note if none exists a new
         * one will be generated.
         * @return a WMLHistory object.
         */
        WMLHistory getHistory() {
            if (this.history == null) {
                this.history = new WMLHistory();
            }
            return this.history;
        }

        /**
         * This method will return the saved variables. Note if none exists a
         * new one will be generated.
         * @return WMLVariables object.
         */
        WMLVariables getVariables() {
            if (this.variables == null) {
                this.variables = new WMLVariables(false);
            }
            return this.variables;
        }
    }
}
