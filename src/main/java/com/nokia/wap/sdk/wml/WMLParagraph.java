package com.nokia.wap.sdk.wml;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class represents the <code>WML</code> paragraph tag.
 */

public class WMLParagraph extends WMLElement implements WMLRenderable
{
  // The availabe modes in a paragraph element.
  // The current definition supports only "wrap" and "nowrap".
  public static final Mode WRAP = new Mode("wrap");
  public static final Mode NOWRAP = new Mode("nowrap");

  // The availabe alignments in a paragraph element.
  // The current definition supports only "left", "center" and
  // "right".
  public static final Align LEFT = new Align("left");
  public static final Align CENTER = new Align("center");
  public static final Align RIGHT = new Align("right"); 

  WMLParagraph()
  {
    super(WML.Tag.P);
  }

  // return the paragraph's align-attribute. If "align" is null then
  // return "left" for default alignment
  public Align getAlignment()
  {
    if ("right".equals(getAttribute(WML.Attribute.ALIGN)))
      return RIGHT;
    else if ("center".equals(getAttribute(WML.Attribute.ALIGN)))
      return CENTER;     
    else if ("left".equals(getAttribute(WML.Attribute.ALIGN)))
      return LEFT;
    return LEFT;
  }

  // return the paragraph's mode-attribute. If "mode" is null then
  // search the most recent paragraph element and return its mode.
  // If there are no paragraph elements before this element,
  // just return "wrap" for default mode.
  public Mode getMode()
  {
    if ("wrap".equals(getAttribute(WML.Attribute.MODE)))
      return WRAP;
    else if ("nowrap".equals(getAttribute(WML.Attribute.MODE)))
      return NOWRAP;
    else
    {
      // Scanning starts at the sibling just before this one. At index 0 no sibling is examined,
      // and the result is WRAP.
      int i = getElementIndex() - 1;
      WMLElement
        element = null;

        //...Search the most recent paragraph element.
        for (; i >= 0; i--)
        {
          element = getParent().getElementAt(i);

          // If an object is found return the object's mode.
          if (element instanceof WMLParagraph)
            break;
          else
            element = null;
        }

        // Recursing here means a run of paragraphs without 'mode' walks back until one states it,
        // or defaults to WRAP.
        if (element instanceof WMLParagraph)
          return ((WMLParagraph) element).getMode();
    }
    return WRAP;
  }

	public void getRenderableContent(Applicator visitor)
  {
    int count = getElementCount();

    // A paragraph with no children emits nothing, not even start and end tags.
    if (count > 0)
    {
      Vector elementList = (Vector)visitor.getValue();

      MutableAttributeSet attrs = new SimpleAttributeSet();
      attrs.addAttribute(StyleConstants.NameAttribute, getType());
      attrs.addAttribute(StyleConstants.ModelAttribute, this);

      // Set paragraph's align attributes
      Align align = getAlignment();
      if (align == LEFT)
        StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
      else if (align == CENTER)
        StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
      else if (align == RIGHT)
        StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_RIGHT);

      // TODO: If mode equals NOWRAP then preserve whitespace of contents
			getMode();
      // Start and end tags share one attribute set and bracket whatever the visitor appends for
      // the children.
      elementList.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.StartTagType));

      applyToDescendents(visitor);

      elementList.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.EndTagType));
    }
  }

  /**
   * Returns "-?-" for null or for any value that is not one of the three constants.
   */
  public static final String toString(Align a)
  {
    if (WMLParagraph.LEFT.equals(a))
      return "left";
    else if (WMLParagraph.CENTER.equals(a))
      return "center";
    else if (WMLParagraph.RIGHT.equals(a))
      return "right";
    else
      return "-?-";
  }

  public static final String toString(Mode m)
  {
    if (WMLParagraph.WRAP.equals(m))
      return "wrap";
    else if (WMLParagraph.NOWRAP.equals(m))
      return "nowrap";
    else
      return "-?-";
  }

  public static class Mode extends com.nokia.wap.sdk.util.Enum
  {
    protected Mode(String name)
    {
      super(name);
    }

    /**
     * Requiring a Mode means a Mode and an Align with the same name never compare equal.
     */
    public final boolean equals(Object o)
    {
      return ((o instanceof Mode) ? super.equals(o) : false);
    }
  }

  public static class Align extends com.nokia.wap.sdk.util.Enum
  {
    protected Align(String name)
    {
      super(name);
    }

    public final boolean equals(Object o)
    {
      return ((o instanceof Align) ? super.equals(o) : false);
    }
  }
}
