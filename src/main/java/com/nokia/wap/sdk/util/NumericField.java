package com.nokia.wap.sdk.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/*
 * A JTextField which only allows entry of digits (0-9)
 */
public class NumericField extends JTextField {

  /**
   * Create a NumericField with the given number of columns.
   */
  public NumericField(int columns) {
    super(columns);
  }

  /**
   * Swing calls this from the JTextField constructor, so every NumericField gets the filtering
   * document, and typed, pasted or setText input all pass through insertString.
   */
  protected Document createDefaultModel() {
    return new NumericDocument();
  }
  
  
  /*
   * A numeric Document
   */
  public static class NumericDocument extends PlainDocument {
    
    /**
     * Insert numeric characters from a string into the text document.
     */
    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
      if (str == null) return;
      String newStr = "";
      for (int i = 0, len = str.length(); i < len ; i++) {
        char c = str.charAt(i);
        // Non-digits are dropped rather than rejected, so pasting "12a3" inserts "123".
        // Character.isDigit also accepts digits from other scripts.
        if (Character.isDigit(c)) newStr += c;
      }
      super.insertString(offset, newStr, attributes);
    }
  }

}
