/*
 * Holds a run of text, returns it with browser variables expanded when expandable, and renders it
 * as a styled ElementSpec. The expanded form is cached. The cache is cleared whenever the text
 * changes and at the start of each render, so a render reflects the current variable values.
 * Rendering drops soft hyphens from expandable text, skips empty text, and lets every ancestor
 * contribute styling before appending the spec to the caller's Vector.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;

import java.awt.Font;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A {@link WMLElement} representing raw content that will be rendered on
 * the display.
 *
 */
public class WMLContent extends WMLElement implements WMLRenderable {
  /**
   * Decides whether getContent runs variable expansion; the constructor sets it true.
   */
  private boolean expandable;
  private String content;
  /**
   * Cache of getContent's result; null means it must be recomputed.
   */
  private transient String expandedContent;

  WMLContent() {
    super(WML.Tag.CONTENT);

    setExpandable(true);
  }

  /**
   * Append the given text to the raw content.
   *
   */
  void appendContent(String c) {
    if (c != null) {
      // Clears the cache so the next getContent sees the appended text; a null argument changes
      // nothing.
      expandedContent = null;
      if (content != null) {
        content = content + c;
      } else {
        content = c;
      }
    }
  }

  /**
   * @see com.nokia.wap.sdk.wml.WMLElement#dumpElementTag
   */
  public void dumpElementTag(PrintWriter out) {
    out.print(WMLStringEncoder.encodeEntities(content));
  }

  /**
   * Return the content, variable expanded if this element is expandable.
   *
   */
  public String getContent() {
    if (expandedContent == null) {
      // Computed once per cache fill; when the content is not expandable, the raw text itself is
      // cached.
      expandedContent = isExpandable() ? BrowserContext.sharedInstance()
          .getVariables().expandString(content) : content;
    }

    return expandedContent;
  }

  final String getDefaultFontFamily() {
    Font font = null;

    WAPTerminal device = DeviceManager.getCurrentDevice();

    if (device != null) {
      WAPTerminalUI ui = device.getDeviceUI();

      if (ui instanceof Phone) {
          font = ((Phone) ui).getDefaultDisplayFont();
      }
    }

    // Falls back to the generic "sansserif" family when there is no current device, its UI is not
    // a Phone, or the Phone reports no font.
    return font != null ? font.getName() : "sansserif";
  }

  final String getDefaultMonospacedFontFamily() {
    Font font = null;

    WAPTerminal device = DeviceManager.getCurrentDevice();

    if (device != null) {
      WAPTerminalUI ui = device.getDeviceUI();

      if (ui instanceof Phone) {
          font = ((Phone) ui).getDefaultMonospacedDisplayFont();
      }
    }

    // Same fallback rules, with "monospaced" as the generic family.
    return font != null ? font.getName() : "monospaced";
  }

  /**
   * Return the original encoded text (encoded with regard to other WML elements).
   *
   */
  public String getEncodedContent() {
      return WMLStringEncoder.encodeEntities(content);
  }

  public String getRawContent() {
    return content;
  }

  /**
   * @see com.nokia.wap.sdk.wml.WMLRenderable#getRenderableContent
   */
  public void getRenderableContent(Applicator applicator) {
    // - render
    expandedContent = null;

    // The cache was cleared just above, so this picks up variables that changed since the last
    // render.
    String content = getContent();
    
    if (isExpandable()) {
      StringBuffer sb = new StringBuffer();

      // Strips soft hyphens, only from expandable text: a soft hyphen between "co" and "op"
      // renders as "coop".
      for (int i = 0; i < content.length(); ++i) {
        char ch = content.charAt(i);

        // - do not render soft-hyphens onto the phone
        if (ch != '\u00AD') {
            sb.append(ch);
        }
      }
      
      content = sb.toString();        
    }

    // - add content only if the string has a length
    if (content.length() > 0) {
      // Text that is empty, including after stripping, adds no spec.
      Vector vect = (Vector) applicator.getValue();

      MutableAttributeSet mutableattributeset = new SimpleAttributeSet();
      mutableattributeset.addAttribute(StyleConstants.NameAttribute, this
          .getType());
      mutableattributeset.addAttribute(StyleConstants.ModelAttribute, this);

      // - notify ancestors that some text is here ... let them apply their own
      // text attributes
      this.applyToAncestors(new Applicator(mutableattributeset) {
        // Called for ancestors only. A WMLTextAttribute adds its own styling, a paragraph sets the
        // device's default font family, and a pre element sets the monospaced one; a later
        // setFontFamily call replaces an earlier one.
        public boolean apply(WMLElement element) {
          MutableAttributeSet attrs = (MutableAttributeSet) this.getValue();

          if (element instanceof WMLTextAttribute) {
            // - compute element's contributions
            ((WMLTextAttribute) element).getRenderableAttributes(attrs);
          } else if (element instanceof WMLParagraph) {
            StyleConstants.setFontFamily(attrs, getDefaultFontFamily());
          } else if (element instanceof WMLPreElement) {
            StyleConstants.setFontFamily(attrs, getDefaultMonospacedFontFamily());
          }

          return true;
        }
      });

      vect.addElement(new DefaultStyledDocument.ElementSpec(mutableattributeset,
                                      DefaultStyledDocument.ElementSpec.ContentType,
                                      content.toCharArray(), 0, content.length()));
    }
  }

  public boolean isExpandable() {
    return expandable;
  }

  /**
   * Return true iff the given string is NULL, empty or only contains whitespace.
   *
   */
  static boolean isWhitespace(String s) {
    // Null and the empty string both count as whitespace.
    boolean b = true;

    if (s != null && s.length() > 0) {
      for (int i = 0; i < s.length(); ++i) {
        if (!Character.isWhitespace(s.charAt(i))) {
          b = false;
          break;
        }
      }
    }

    return b;
  }

  public void setContent(String c) {
    this.content = c;
    // Invalidates the cached expansion along with setting the new text.
    this.expandedContent = null;
  }

  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
  }

  public String toString() {
    // Shows the text entity-encoded, the same form dumpElementTag writes.
    return "WMLContent[\"" + WMLStringEncoder.encodeEntities(content) + "\"]";
  }
}
