/*
 * Renders a line break as one content spec holding a single newline character. The spec is tagged
 * with the element type and this element, then appended to the caller's Vector.
 */
package com.nokia.wap.sdk.wml;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A {@link WMLElement} representing a line break (&lt;br/&gt;).
 *
 */
public class WMLBreak extends WMLElement implements WMLRenderable
{
  WMLBreak()
  {
    super(WML.Tag.BR);
  }

  /**
   * @see com.nokia.wap.sdk.wml.WMLRenderable#getRenderableContent
   */
  public void getRenderableContent(Applicator applicator)
  {
      Vector vector = (Vector)applicator.getValue();

      MutableAttributeSet attrs = new SimpleAttributeSet();
      attrs.addAttribute(StyleConstants.NameAttribute, getType());
      attrs.addAttribute(StyleConstants.ModelAttribute, this);

      // Offset 0 and length 1 cover exactly the one newline.
      vector.addElement(new DefaultStyledDocument.ElementSpec(attrs, (short)3, new char[] {
          '\n'
      }, 0, 1));
  }

}
