/*
 * Base script exception carrying its own message text and an optional wrapped Java throwable,
 * which toString combines.
 */
package com.nokia.wap.sdk.script;

public class WSException extends Exception {

    private Throwable javaException = null;
    private String _message;
    WSException() {
        super();
        // Default text, kept until setMessage replaces it.
        _message  = " <stack is empty>";
    }
    
    Throwable getJavaException() 
    {
      return javaException;
    } 
    void setJavaException(Throwable except) {
        javaException = except;
    }

    void setMessage(String message) {
        _message = message;
    }

    public String toString() {
      // With a wrapped throwable, the result is the message, then " : ", then that throwable's
      // toString.
      if (javaException != null) {
        return _message + " : " + javaException.toString();
      }
      else
        return _message;
    }

}
