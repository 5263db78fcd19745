package com.nokia.wap.sdk.browser;

/**
 * An encoder failure, with the source line and column where known (-1 = no line).
 */
public class EncodingException extends Exception {

  private int line = -1;
  private int column = -1;

  public EncodingException(String message) {
    super(message);
  }

  public void setLine(int line) {
    this.line = line;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public int getLine() {
    return line;
  }
}
