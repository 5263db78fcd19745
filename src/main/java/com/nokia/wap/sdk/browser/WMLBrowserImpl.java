package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.browser.content.ContentTypeExtension;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;
import com.nokia.wap.sdk.http.AuthCache;
import com.nokia.wap.sdk.http.Header;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.http.URLutil;
import com.nokia.wap.sdk.script.WSException;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLCard;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.io.InputStream;
import java.net.URL;

/**
 * The browser of the toolkit. It loads the requested content, hands it to the content type
 * handlers, enters the cards they decode and runs the scripts they compile. The state it works on
 * (history, variables, script engine) is kept in the shared BrowserContext.
 */
public class WMLBrowserImpl implements InternalWMLBrowser, MessageWriters {

    private static BrowserContext bc = BrowserContext.sharedInstance();

    /**
     * The thread running the last threaded request; stop() interrupts it.
     */
    private volatile Thread worker = null;

    /**
     * The go (URL) or prev a running script asked for; performed when the script returns.
     */
    private String scriptGo = null;
    private boolean scriptPrev = false;

    private WMLScriptBrowser scriptBrowser = null;

    //---- WMLBrowser ----------------------------------------------------

    /**
     * @return the URL of the current card (deck URL and "#id"), or null if no card is shown
     */
    public String getCurrentCard() {
        WMLDeck deck = WMLDeck.getCurrentDeck();
        WMLCard card = (deck != null) ? deck.getCurrentCard() : null;
        return (card != null) ? card.getURL().toExternalForm() : null;
    }

    public String getVar(String name) {
        return bc.getVariables().get(name);
    }

    /**
     * Setvars belong to a task that is about to navigate: they are kept aside and applied when
     * the navigation reaches its card, and dropped if it fails.
     */
    public boolean setVar(String name, String value) {
        return bc.getTmpVariables().set(name, value);
    }

    public String go(String urlStr) {
        GoRequest req = createRequest(urlStr);
        if (req != null) {
            go(req);
        }
        return "";
    }

    public String prev() {
        WMLHistoryEntry he = bc.getHistory().peek(1);
        if (he != null) {
            GoRequest req = new GoRequest(he.getLocation());
            req.setPrevious(true);
            go(req);
        }
        return "";
    }

    public String refresh() {
        refresh(false);
        return "";
    }

    /**
     * Clears the variables and the history except the current entry.
     */
    public String newContext() {
        bc.newContext(true);
        return "";
    }

    //---- ExternalWMLBrowser --------------------------------------------

    public String go(final GoRequest req) {
        if (req.isThreading()) {
            worker = new Thread(new Runnable() {
                public void run() {
                    load(req);
                }
            }, "WMLBrowser " + req.getUrl());
            worker.start();
        } else {
            load(req);
        }
        return "";
    }

    public void stop() {
        Thread t = worker;
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        bc.getScriptEngine().halt();
    }

    //---- InternalWMLBrowser --------------------------------------------

    /**
     * Enters the card named by the fragment of the request URL, else the first card of the deck.
     */
    public void gotoCard(WMLDeck deck, GoRequest req) {
        String id = req.getUrl().getRef();
        WMLCard card = (id != null) ? deck.getCard(id) : null;
        if (card == null) {
            card = deck.getCardAt(0);
        }
        // Going back leaves the current entry; the card entered is then on top of the history.
        if (req.isPrevious() && !req.isHistoryPopDisabled()) {
            bc.getHistory().pop();
        }
        commitVariables();
        deck.gotoCard(card, req);
    }

    /**
     * Runs the script, then performs the go or prev it asked for.
     */
    public void gotoScript(InputStream is, GoRequest req, String charset) {
        commitVariables();
        WMLDeck deck = WMLDeck.getCurrentDeck();
        URL referer = (req.haveReferrer() && deck != null) ? deck.getURL() : null;
        scriptGo = null;
        scriptPrev = false;
        try {
            String result = bc.getScriptEngine().execute(is, req.getUrl(), referer, req.getCharSet(), charset);
            DetailMsg.println("WMLBrowserImpl.gotoScript: " + req.getUrl() + " returned " + result);
        } catch (WSException e) {
            reportError("WMLScript error in " + req.getUrl() + ":\n" + e.toString());
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (scriptPrev) {
            prev();
        } else if (scriptGo != null) {
            GoRequest next = createRequest(scriptGo);
            if (next != null) {
                next.setFromScript(true);
                go(next);
            }
        }
    }

    /**
     * @return the browser a script sees: go and prev wait until the script returns
     */
    public WMLScriptBrowser getScriptBrowser() {
        if (scriptBrowser == null) {
            scriptBrowser = new ScriptBrowser();
        }
        return scriptBrowser;
    }

    //---- Dialogs -------------------------------------------------------
    // Shown on the phone of the current device. Without one, an alert is only logged, a
    // confirmation is declined and a prompt gives its default.

    public String alert(String message) {
        Phone phone = getPhone();
        if (phone != null) {
            phone.alert(message);
        } else {
            PlainMsg.println(message);
        }
        return "";
    }

    public String alert(String message, int mode) {
        return alert(message);
    }

    public boolean confirm(String message, String confirmBtnLabel, String declineBtnLabel) {
        Phone phone = getPhone();
        return phone != null && phone.confirm(message, confirmBtnLabel, declineBtnLabel);
    }

    public String prompt(String message, String defaultInput) {
        return prompt(message, defaultInput, false);
    }

    public String prompt(String message, String defaultInput, boolean password) {
        Phone phone = getPhone();
        return (phone != null) ? phone.prompt(message, defaultInput, password) : defaultInput;
    }

    //---- Private -------------------------------------------------------

    /**
     * @return a request for the URL resolved against the current deck, or null if it is malformed
     */
    private GoRequest createRequest(String urlStr) {
        WMLDeck deck = WMLDeck.getCurrentDeck();
        URL url = URLutil.getAbsoluteUrl(urlStr, (deck != null) ? deck.getURL() : null);
        return (url != null) ? new GoRequest(url) : null;
    }

    private void refresh(boolean fromScript) {
        WMLDeck deck = WMLDeck.getCurrentDeck();
        WMLCard card = (deck != null) ? deck.getCurrentCard() : null;
        if (card != null) {
            GoRequest req = new GoRequest(card.getURL());
            req.setRefresh(true);
            req.setFromScript(fromScript);
            go(req);
        }
    }

    /**
     * Applies the setvars kept for the navigation that now reaches its target.
     */
    private void commitVariables() {
        WMLVariables tmp = bc.getTmpVariables();
        tmp.copyInto(bc.getVariables());
        tmp.clear();
    }

    /**
     * Loads the request and hands the response to the handler of its content type. A card of the
     * current deck is entered without loading. Errors are reported, not thrown.
     */
    private void load(GoRequest req) {
        URL url = req.getUrl();
        WMLDeck deck = WMLDeck.getCurrentDeck();
        try {
            if (deck != null && deck.getURL() != null && deck.getURL().sameFile(url)
                && !req.isReload() && !req.isPost()
                && (url.getRef() != null || req.isPrevious() || req.isRefresh())) {
                gotoCard(deck, req);
                return;
            }
            URLrequest ureq = new URLrequest(
                url.getRef() != null ? new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile()) : url);
            if (req.isPost()) {
                ureq.setOperation("POST");
                ureq.setPostData(req.getPostData(), req.getEnctype());
            }
            if (req.getCharSet() != null) {
                ureq.setAcceptCharset(req.getCharSet());
            }
            ureq.setReload(req.isReload());
            ureq.setPrevious(req.isPrevious());
            if (req.isSendReferrer() && req.haveReferrer() && deck != null && deck.getURL() != null) {
                ureq.replaceHeader(new Header("Referer", deck.getURL().toExternalForm()));
            }
            URLresponse res = URLloader.getInstance().load(ureq);
            if (res != null && AuthCache.retryWithAuth(ureq, res)) {
                // Once more with the credentials asked for; a success validates the realm.
                URLresponse challenge = res;
                res = URLloader.getInstance().load(ureq);
                AuthCache.validateCreds(ureq, res, challenge);
            }
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (res != null && res.getURL() != null && !res.getURL().sameFile(ureq.getURL())) {
                // Redirected: the deck is entered under the URL it came from, with the fragment.
                req.setUrl(url.getRef() != null ? new URL(res.getURL(), "#" + url.getRef()) : res.getURL());
            }
            if (res == null || !res.isHttpStatusOk()) {
                reportError("Cannot load " + url.toExternalForm()
                    + (res != null ? " (status " + res.getStatus() + ")" : ""));
            } else if (!ContentTypeExtension.getInstance().isSupportedContentType(res.getMimeType())) {
                reportError("Content type " + res.getMimeType() + " of " + url.toExternalForm() + " is not supported");
            } else {
                ContentTypeExtension.getInstance().handleResponse(res.getMimeType(), res, req, this);
            }
        } catch (Exception e) {
            reportError("Cannot load " + url.toExternalForm() + "\n(" + e + ")");
        } finally {
            // Setvars of a navigation that did not reach a card are dropped.
            bc.getTmpVariables().clear();
        }
    }

    /**
     * Logs the message, ends the load in the status bar and shows the message on the phone,
     * without waiting for the user there.
     */
    private void reportError(final String message) {
        ErrorMsg.println(message);
        StatusMsg.print("Loading failed");
        final Phone phone = getPhone();
        if (phone != null) {
            new Thread(new Runnable() {
                public void run() {
                    phone.alert(message);
                }
            }, "WMLBrowser error").start();
        }
    }

    private static Phone getPhone() {
        WAPTerminal device = DeviceManager.getCurrentDevice();
        WAPTerminalUI ui = (device != null) ? device.getDeviceUI() : null;
        return (ui instanceof Phone) ? (Phone) ui : null;
    }

    /**
     * The browser seen by WMLScript: variables and dialogs act at once, go and prev are recorded
     * (the last call wins) and performed by gotoScript when the script returns.
     */
    private class ScriptBrowser implements WMLScriptBrowser {
        public String getCurrentCard() {
            return WMLBrowserImpl.this.getCurrentCard();
        }
        public String getVar(String name) {
            return WMLBrowserImpl.this.getVar(name);
        }
        public boolean setVar(String name, String value) {
            return bc.getVariables().set(name, value);
        }
        public String go(String urlStr) {
            // An empty URL cancels a pending go.
            scriptGo = (urlStr.length() > 0) ? urlStr : null;
            scriptPrev = false;
            return "";
        }
        public String prev() {
            scriptGo = null;
            scriptPrev = true;
            return "";
        }
        public String newContext() {
            return WMLBrowserImpl.this.newContext();
        }
        public String refresh() {
            WMLBrowserImpl.this.refresh(true);
            return "";
        }
        public String alert(String message) {
            return WMLBrowserImpl.this.alert(message);
        }
        public boolean confirm(String message, String confirmBtnLabel, String declineBtnLabel) {
            return WMLBrowserImpl.this.confirm(message, confirmBtnLabel, declineBtnLabel);
        }
        public String prompt(String message, String defaultInput) {
            return WMLBrowserImpl.this.prompt(message, defaultInput);
        }
    }
}
