package com.nokia.wap.sdk.script;

import com.nokia.wap.sdk.browser.WMLScriptBrowser;

/**
 * Interface between the interpreter and the functions to access the VM.
 */
public interface WSVMInterface {
    /**
     * Library functions pop arguments in reverse order, last one first.
     */
    public WSVal popStack();
    public WMLScriptBrowser getBrowser();
    public void halt();        

    public String getUrl();
}
