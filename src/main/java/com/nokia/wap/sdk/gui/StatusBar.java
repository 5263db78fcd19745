package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.util.ComponentBox;
import com.nokia.wap.sdk.util.LookFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.Writer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A very-simple status bar with three pieces, 1st and 3rd are "sticky",
 * ie, they remain where set.  2nd is dynamic.
 */

class StatusBar extends JPanel {

//private
  private JLabel leftLabel;
  private JLabel messageLabel;
  private JLabel rightLabel;
  private Writer statusWriter = null;

/**
 * Constructs a new <code>StatusBar</code>.
 */
  public StatusBar() {
    super(new BorderLayout());
    Container c = Box.createHorizontalBox();
    add(c, BorderLayout.CENTER);
    // Labels start with a single space because a label with empty text has no height.
    leftLabel = new JLabel(" ", JLabel.CENTER);
    leftLabel.setBorder(LookFactory.loweredBorder());
    messageLabel = new JLabel(" ", JLabel.LEFT);
    messageLabel.setBorder(LookFactory.loweredBorder());
    rightLabel = new JLabel(" ", JLabel.CENTER);
    rightLabel.setBorder(LookFactory.loweredBorder());
    c.add(ComponentBox.createHorizontalStrutComponent(leftLabel, 100));
    c.add(Box.createHorizontalStrut(2));
    c.add(ComponentBox.createHorizontalGlueComponent(messageLabel));
    c.add(Box.createHorizontalStrut(2));
    c.add(ComponentBox.createRigidComponent(rightLabel));
    setBorder(LookFactory.emptyBorder());
    setRightStatusText("        ");
  }


/**
 * Gets a <code>Writer</code> representing this StatusBar.
 */
  public Writer getStatusWriter() {
    // Created on the first call; later calls return the same writer.
    if (statusWriter == null) {
      statusWriter = new StatusWriter(this);
    }
    return statusWriter;
  }

  
/**
 * Sets the "sticky" text for the left side of the status bar.
 *
 * @param msg a <code>java.lang.String</code> of msg text.
 */
  public void setLeftStatusText(String msg) {
	leftLabel.setText(msg);
  }

  
/**
 * Sets the "sticky" text for the right side of the status bar.
 *
 * @param msg a <code>java.lang.String</code> of msg text.
 */
  public void setRightStatusText(String msg) {
	rightLabel.setText(msg);
  }

  
/**
 * Sets the "dynamic" text for the main section of the status bar.
 *
 * @param msg a <code>java.lang.String</code> of msg text.
 */
  public void setStatusText(String msg) {
	messageLabel.setText(msg);
  }


  static class StatusWriter extends Writer {
    final StatusBar statusBar;
    private final String nl;

    StatusWriter(final StatusBar statusBar) {
      this.statusBar = statusBar;
      nl = System.getProperty("line.separator");
    }

    /**
     * Nothing is buffered, so there is nothing to flush or release.
     */
    public void close() {
    }

    public void flush() {
    }

    /**
     * Each call replaces the whole middle text, so a message split across several writes shows
     * only its last piece.
     */
    public void write(char cbuf[], int offset, int len) {
      if (cbuf == null || len <= 0) {
        return;
      }
      String msg = new String(cbuf, offset, len);
      // Trailing CR and LF characters are stripped one at a time, so "Done\r\n" becomes "Done".
      // Line breaks inside the text are kept.
      while (true) {
        if (msg.length() > 0
            && (msg.endsWith("\r") || msg.endsWith("\n"))) {
          msg = msg.substring(0, msg.length() - 1);
          continue;
        }
        break;
      }

      final String text = msg;
      // A write made up only of line breaks, such as the separator from println, is ignored
      // instead of blanking the label.
      if (msg.length() > 0) {
        // Writes may come from any thread, so the label is updated later on the Swing event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            statusBar.setStatusText(text);
          }
        });
      }
    }
  }  
}

/* end of file StatusBar.java */
