/*
 * Text-formatting elements that apply their style to Swing attribute sets and mark themselves in
 * bit sets indexed by their tag's bit index. getRenderableAttributes adds this element's style to
 * a set that accumulates as nesting is walked, so nested big and small tags move the size one step
 * at a time within 1..7. isTextAttrSet and setTextAttr let callers track which formats are active
 * in a BitSet. The static toString turns such a set into a readable label.
 */
package com.nokia.wap.sdk.wml;

import java.util.BitSet;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class WMLTextAttribute extends WMLElement
{
	/**
	 * These are keys for marking attribute sets, and equals only matches other Attribute
	 * instances.
	 */
	public static class Attribute extends com.nokia.wap.sdk.util.Enum
	{
		private Attribute(String name)
		{
			super(name);
		}

		public final boolean equals(Object obj)
		{
			if (!(obj instanceof Attribute))
				return false;
			else
				return super.equals(obj);
		}
	}

	public static final Attribute
		EMPHASIS  = new Attribute("wml.text.emphasis"),
		STRONG    = new Attribute("wml.text.strong"),
		BOLD      = new Attribute("wml.text.bold"),
		ITALIC    = new Attribute("wml.text.italic"),
		UNDERLINE = new Attribute("wml.text.underline"),
		TEXTSIZE  = new Attribute("wml.text.size"),
		IMAGE     = new Attribute("wml.image"),
		ACTION    = new Attribute("wml.action");

	/**
	 * The size scale runs from 1 to 7, and 4 is the base used when no size is present yet.
	 */
	public static final int TEXTSIZE_MIN = 1;
	public static final int TEXTSIZE_BASE = 4;
	public static final int TEXTSIZE_MAX = 7;

	WMLTextAttribute(WML.Tag type)
	{
		super(type);
	}

	public void getRenderableAttributes(MutableAttributeSet attributes)
	{
		if (attributes != null)
		{
			int bitIndex = getType().getBitIndex();
			// Dispatch compares bit indexes, and EM and STRONG also add their own marker keys
			// alongside the font style.
			if (bitIndex == WML.Tag.EM.getBitIndex())
			{
				attributes.addAttribute(EMPHASIS, Boolean.TRUE);
				StyleConstants.setBold(attributes, true);
			}
			else if (bitIndex == WML.Tag.STRONG.getBitIndex())
			{
				attributes.addAttribute(STRONG, Boolean.TRUE);
				StyleConstants.setItalic(attributes, true);
			}
			else if (bitIndex == WML.Tag.B.getBitIndex())
				StyleConstants.setBold(attributes, true);
			else if (bitIndex == WML.Tag.I.getBitIndex())
				StyleConstants.setItalic(attributes, true);
			else if (bitIndex == WML.Tag.U.getBitIndex())
				StyleConstants.setUnderline(attributes, true);
			else if (bitIndex == WML.Tag.BIG.getBitIndex())
			{
				// For example, no size yet gives 5, a size of 5 gives 6, and 7 stays at 7.
				Integer size = (Integer) attributes.getAttribute(TEXTSIZE);
				if (size == null)
					attributes.addAttribute(TEXTSIZE, new Integer(TEXTSIZE_BASE + 1));
				else
				{
					int sizeValue = Math.min(size.intValue() + 1, TEXTSIZE_MAX);
					attributes.addAttribute(TEXTSIZE, new Integer(sizeValue));
				}
			}
			else if (bitIndex == WML.Tag.SMALL.getBitIndex())
			{
				// For example, no size yet gives 3, and 1 stays at 1.
				Integer size = (Integer) attributes.getAttribute(TEXTSIZE);
				if (size == null)
					attributes.addAttribute(TEXTSIZE, new Integer(TEXTSIZE_BASE - 1));
				else
				{
					int sizeValue = Math.max(size.intValue() - 1, TEXTSIZE_MIN);
					attributes.addAttribute(TEXTSIZE, new Integer(sizeValue));
				}
			}
		}
	}

	public boolean isTextAttrSet(BitSet bs)
	{
		// A null set reads as not set.
		return (bs != null) ? bs.get(getType().getBitIndex()) : false;
	}

	public void setTextAttr(BitSet value)
	{
		if (value != null)
			value.set(getType().getBitIndex());
	}

	public static final String toString(BitSet container)
	{
		StringBuffer sb = new StringBuffer();
		if (container != null)
		{
			WML.Tag tags[] = { WML.Tag.EM, WML.Tag.STRONG, WML.Tag.B, WML.Tag.I, WML.Tag.U, WML.Tag.BIG, WML.Tag.SMALL, WML.Tag.IMG };
			for (int i = 0; i < tags.length; i++)
			{
				if (container.get(tags[i].getBitIndex()))
				{
					if (sb.length() > 0)
						sb.append('+');
					sb.append(tags[i].toString());
				}
			}
			// bit 10 marks an action field
			if (container.get(10))
			{
				if (sb.length() > 0)
					sb.append('+');
				sb.append("ActionField");
			}
			if (sb.length() == 0)
				sb.append("none");
		}
		sb.insert(0, '{');
		sb.append('}');
		return sb.toString();
	}
}
