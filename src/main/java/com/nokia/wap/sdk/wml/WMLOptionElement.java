package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.http.URLutil;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class represents the <code>WML</code> <code>Option</code> tag.
 */

public class WMLOptionElement extends WMLOption implements WMLRenderable
{
  public static final String SELECTED_PROPERTY = "selected";

  private static BrowserContext bc = BrowserContext.sharedInstance();

  private transient boolean selected; // Whether this Option element is selected

  WMLOptionElement()
  {
    super(WML.Tag.OPTION);
  }

  protected void dumpElementExtraInfo(PrintWriter w)
  {
    w.print(new StringBuffer(", [selected=").append(selected).append("]"));
  }

  /**
   * Falls back from inline content, to the title, to the expanded 'value' attribute. Only that
   * last step is turned into an empty string when it yields null.
   */
  public String getLabel()
  {
    String s = null;
    WMLContent content = getInlineContent();
    if (content != null)
    {
      s = content.getContent();
    }
    else
    {
      s = getTitle();
      if (s == null)
      {
        s = bc.getVariables().expandString(getAttribute(WML.Attribute.VALUE));
        if (s == null)
          s = "";
      }
    }
    return s;
  }

  public void getRenderableContent(Applicator applicator)
  {
    Vector elementList = (Vector)applicator.getValue();

    MutableAttributeSet attrs = new SimpleAttributeSet();
    attrs.addAttribute(StyleConstants.NameAttribute, getType());
    attrs.addAttribute(StyleConstants.ModelAttribute, this);

    // Rendered content is preceded by an implied line break
    MutableAttributeSet lineAttrs = new SimpleAttributeSet();
    lineAttrs.addAttribute(StyleConstants.NameAttribute, WML.Tag.BR_IMPLIED);
    elementList.addElement(new DefaultStyledDocument.ElementSpec(lineAttrs, DefaultStyledDocument.ElementSpec.ContentType, new char[] { '\n'}, 0, 1));

    // Content itself is represented as a leaf
    String s = getLabel();
    // An empty label becomes one space so the option still emits a one-character leaf that carries
    // the bold style and the ACTION attribute.
    if (s.length() == 0) 
      s = " ";
    
    // To aid in event delivery (for preserving focus, handling events)
    // tag content with an attribute that holds our address
    attrs.addAttribute(WMLTextAttribute.ACTION, this);
    StyleConstants.setBold(attrs, true);
    elementList.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.ContentType, s.toString().toCharArray(), 0, s.length()));
  }

  public String getValue()
  {
    return bc.getVariables().expandString(getAttribute(WML.Attribute.VALUE));
  }

  public boolean isMultipleSelectionItem()
  {
    return getSelectionParent().isMultiple();
  }

  public boolean isSelected()
  {
    return selected;
  }

  /**
   * The first 'onevent' child of type "onpick" wins, and other 'onevent' types are skipped. If
   * that handler is a noop, nothing happens, and the 'onpick' attribute is not consulted.
   */
  private void performClick()
  {
    WMLOnEvent ev = null;

    Enumeration kids = elements();
    while ((kids != null) && kids.hasMoreElements())
    {
      WMLElement e = (WMLElement)kids.nextElement();
      if (e.isType(WML.Tag.ONEVENT) == true)
      {
        ev = (WMLOnEvent)e;
        if ("onpick".equalsIgnoreCase(ev.getAttribute(WML.Attribute.TYPE)) == false)
        {
          ev = null;
          continue;
        }

        if (ev.isNoop() == true)
          return;
        break;
      }
    }

    String onpick = null;
    if (ev == null)
    {
      // Note: we need to apply escaping rules to the 'ONPICK' attribute.
      // The reason is that the 'ONPICK' attribute's value is a URI which
      // contains WML identifiers (hmmm, would this be an identifier-list perhaps - the
      // spec says nothing explicitly...). The upshot of this is that unescaped
      // characters like '+' which appear as part of the attribute value not part
      // of a substitution spec, will be interpreted as part of an expanded
      // variable's value. So, double dollars ($$) appearing in a variable value
      // must also be escaped, because the no-escape mode will revert '$$' to '$'.
      // 
      // Example
      //           <onevent type="onpick" onpick="http://host.example/page?result=$$(A)$$(B)$$$$$$(C).php+C">
      //
      onpick = bc.getVariables().expandString(getAttribute(WML.Attribute.ONPICK), WMLVariables.ESCAPE);

      // An attribute that expands to an empty string counts as no target, just like a missing one.
      if ((onpick != null) && (onpick.length() == 0))
        onpick = null;
    }

    if ((ev != null) || (onpick != null))
    {
      // Cater for either an 'onevent', or a target defined by an "onpick" attribute
      if (ev != null)
        ev.performTask();
      else if (onpick != null)
      {
        // A relative 'onpick' is resolved against the URL of the deck holding this option. A null
        // result means no navigation.
        URL ul = URLutil.getAbsoluteUrl(onpick, WMLDeck.getDeckContaining(this).getURL());
        if (ul != null)
        {
          GoRequest gr = new GoRequest(ul);
          gr.setThreading(true);
          bc.getBrowser().go(gr);
        }
      }
    }
    return;
  }

  /**
   * For a single-selection option the toggle to false is ignored by setSelected(boolean), so
   * picking an already selected option leaves it selected.
   */
  public void performTask()
  {
    // Toggle currently selected status
    setSelected(!isSelected());
  }

  public void setSelected(boolean b)
  {
    // Only a multiple-selection option can be deselected through this public path.
    if ((b == true) || (isMultipleSelectionItem()))
    {
      setSelected(b, true);
    }
  }

  /**
   * When selfSufficient is false, the option only changes its own flag. Peers deselected by
   * another option use it, so they neither notify the parent nor fire pick actions, and the sweep
   * does not recurse.
   */
  void setSelected(boolean b, boolean selfSufficient)
  {
    boolean oldVal = this.selected;
    this.selected = b;
    // Setting the current value again is a no-op: no deselection sweep, no notification and no
    // pick action.
    if (b != oldVal)
    {
      if (b && !isMultipleSelectionItem())
      {
        // If we're being selected, deselect any option elements which aren't us
        getSelectionParent().applyToDescendents(new Applicator()
        {
          public boolean apply(WMLElement e)
          {
            if (e.isType(WML.Tag.OPTION) && e != WMLOptionElement.this)
              ((WMLOptionElement)e).setSelected(false, false);
            return true;
          }
        });
      }

      if (selfSufficient)
      {
        // Notify the selection parent and fire the pick action
        getSelectionParent().selectionChanged(this);
        // Deselecting fires the pick action only for multiple-selection options.
        if ((b == true) || (isMultipleSelectionItem()))
          performClick();
      }
    }

    return;
  }
}
