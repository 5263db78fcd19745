/*
 * Renders a pre element by wrapping its children's rendered output between a start spec and an end
 * spec, both carrying the pre tag and this element as model.
 */
package com.nokia.wap.sdk.wml;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class represents the <code>WML</code> <code>Pre</code> tag.
 */

public class WMLPreElement extends WMLElement implements WMLRenderable
{
  WMLPreElement()
  {
    super(WML.Tag.PRE);
  }

	public void getRenderableContent(Applicator visitor)
  {
		// With no children, nothing is appended, so an empty pre adds no start/end pair.
		if (getElementCount() > 0)
    {
      Vector elementList = (Vector)visitor.getValue();

      MutableAttributeSet attrs = new SimpleAttributeSet();
      attrs.addAttribute(StyleConstants.NameAttribute, getType());
      attrs.addAttribute(StyleConstants.ModelAttribute, this);

      elementList.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.StartTagType));
      // Children append their specs to the same vector, so they land between the start and end
      // specs in order.
      applyToDescendents(visitor);
      elementList.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.EndTagType));
		}
	}
}
