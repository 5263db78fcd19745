/*
 * Models an option group whose label is its title. It exposes its option children, renders itself
 * as a bold label, and when activated asks the current device's phone UI to show a screen for it.
 * Rendering appends two ElementSpecs to the Vector held by the applicator: a one-character newline
 * tagged BR_IMPLIED, then the label text, which carries this element as both model and action
 * attribute so that events reach it. getOptions gathers WMLOption descendants through
 * applyToDescendents into a fresh array.
 */
package com.nokia.wap.sdk.wml;

import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.nwtk.Phone;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class WMLOptionGroup extends WMLOption implements WMLRenderable
{
  private static BrowserContext bc = BrowserContext.sharedInstance();

  WMLOptionGroup()
  {
    // Uses the OPTGROUP tag; the tag-taking constructor lets other tag types share this behaviour.
    this(WML.Tag.OPTGROUP);
  }

  WMLOptionGroup(WML.Tag t)
  {
    super(t);
  }

  public String getLabel()
  {
    String label = getTitle();
    // A missing title gives an empty label, so getRenderableContent's length check never sees
    // null.
    if (label == null)
      label = "";
    return label;
  }

  public WMLOption getOptionAt(int index)
  {
    WMLElement e = getElementAt(index);
    // The index counts all child elements, so a non-option child at that position yields null
    // rather than a cast failure.
    if (e instanceof WMLOption)
      return (WMLOption)e;
    else
      return null;
  }

  public WMLOption[] getOptions()
  {
    final Vector optionElements = new Vector();

    applyToDescendents(new Applicator()
    {
      public boolean apply(WMLElement e)
      {
        if (e instanceof WMLOption)
        {
          optionElements.addElement(e);
        }
        // Returns false for every element; the result is gathered as a side effect into the
        // captured vector.
        return false;
      }
    });

    // The array is sized to the collected count, so a group with no options gives a zero-length
    // array.
    WMLOption[] elems = new WMLOption[optionElements.size()];
    optionElements.copyInto(elems);
    return elems;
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
    // An empty label becomes a single space, so the leaf always has one character to carry its
    // attributes.
    if (s.length() == 0) 
      s = " ";
    
    // To aid in event delivery (for preserving focus, handling events)
    // tag content with an attribute that holds our address
    attrs.addAttribute(WMLTextAttribute.ACTION, this);
    StyleConstants.setBold(attrs, true);
    elementList.addElement(new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.ContentType, s.toString().toCharArray(), 0, s.length()));
  }

  public void performTask()
  {
    WAPTerminal wt = DeviceManager.getCurrentDevice();
    // With no current device, or a UI that is not a Phone, activation does nothing.
    if (wt != null)
    {
      WAPTerminalUI wtui = wt.getDeviceUI();
      if (wtui instanceof Phone)
        ((Phone)wtui).showWMLElementScreen(this);
    }
  }
}
