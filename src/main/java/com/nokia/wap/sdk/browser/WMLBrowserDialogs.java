package com.nokia.wap.sdk.browser;

/**
 * These are dialogs for script use. BrowserContext returns its browser through this interface, so
 * the same object shows them.
 */
public interface WMLBrowserDialogs {
    /**
     * alert, user display
     * @param message message line to be displayed
     * @return String containing the alert message
     */
    public String alert(String message);
    /**
     * user confirmation, ok/cancel
     * @param message message line to be displayed
     * @param confirmBtnLabel: label for confirm button
     * @param declineBtnLabel: label for decline button
     * @return the selected alternative: true if ok was pressed, false otherwise
     */
    public boolean confirm(
        String message, String confirmBtnLabel, String declineBtnLabel);
    /**
     * prompt
     * @param message message line to be displayed
     * @param defaultInput default text value
     * @return String containing user input
     */
    public String prompt(String message, String defaultInput);
}
