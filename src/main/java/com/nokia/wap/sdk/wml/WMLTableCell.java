/*
 * Turns one WML table cell into the Swing styled-document element specs that the table view
 * renders. The cell's column position comes from its parent row, which may pad with cells of its
 * own. Its horizontal alignment comes from the table's setting for that column.
 * getRenderableContent opens a cell spec and an implied paragraph, writes the children or a
 * single-space placeholder, and then closes both. The cell in the last column also pulls any cells
 * beyond the table's column count into its own paragraph.
 */
package com.nokia.wap.sdk.wml;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class WMLTableCell extends WMLElement implements WMLRenderable
{
	WMLTableCell()
	{
		super(WML.Tag.TD);
	}

	public int getColumnIndex()
	{
		// The row looks in its padded cell array first, so padding cells the row creates get their
		// array slot rather than an element index.
		return getRow().getColumnIndex(this);
	}
	public int getColumnSpan()
	{
		return 1;
	}
	public WMLParagraph.Align getHorizontalAlignment()
	{
		return getTable().getColumnAlignment(getColumnIndex());
	}

	// WMLRenderable methods
	public void getRenderableContent(Applicator callback)
	{
		// The callback's value must be the Vector of element specs being built, and specs are
		// appended to it in document order.
		Vector elements = (Vector) callback.getValue();
		MutableAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.ModelAttribute, this);
		WMLParagraph.Align a = getHorizontalAlignment();
		// Any alignment other than these three leaves no alignment attribute set.
		if (a == WMLParagraph.LEFT)
			StyleConstants.setAlignment(attr, StyleConstants.ALIGN_LEFT);
		else if (a == WMLParagraph.CENTER)
			StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER);
		else if (a == WMLParagraph.RIGHT)
			StyleConstants.setAlignment(attr, StyleConstants.ALIGN_RIGHT);
		// The copy is made before the name is set, so the paragraph keeps the model and alignment
		// but is named P_IMPLIED instead of the cell type.
		MutableAttributeSet pAttr = new SimpleAttributeSet(attr);
		pAttr.addAttribute(StyleConstants.NameAttribute, WML.Tag.P_IMPLIED);
		attr.addAttribute(StyleConstants.NameAttribute, getType());
		elements.addElement(new DefaultStyledDocument.ElementSpec(attr, DefaultStyledDocument.ElementSpec.StartTagType));
		elements.addElement(new DefaultStyledDocument.ElementSpec(pAttr, DefaultStyledDocument.ElementSpec.StartTagType));
		if (this.getElementCount() > 0)
			this.applyToDescendents(callback);
		else
		{
			MutableAttributeSet wsAttr = new SimpleAttributeSet();
			wsAttr.addAttribute(StyleConstants.NameAttribute, WML.Tag.WS_IMPLIED);
			// An empty cell gets one space of content so its paragraph is not empty.
			elements.addElement(new DefaultStyledDocument.ElementSpec(wsAttr, DefaultStyledDocument.ElementSpec.ContentType, " ".toCharArray(), 0, 1));
		}
		int columns = getTable().getColumnCount();
		int items = getRow().getElementCount();
		// The last column also renders the row's surplus cells
		if (getColumnIndex() == columns - 1)
		{
			// For example, with 3 columns and 5 cells in the row, the cell at index 2 also renders
			// cells 3 and 4, each preceded by a space separator.
			for (int i = columns; i < items; i++)
			{
				MutableAttributeSet wsAttr = new SimpleAttributeSet();
				wsAttr.addAttribute(StyleConstants.NameAttribute, WML.Tag.WS_IMPLIED);
				elements.addElement(new DefaultStyledDocument.ElementSpec(wsAttr, DefaultStyledDocument.ElementSpec.ContentType, " ".toCharArray(), 0, 1));
				WMLTableCell cell = (WMLTableCell) getRow().getElementAt(i);
				if (cell.getElementCount() > 0)
					cell.applyToDescendents(callback);
				else
				{
					MutableAttributeSet wsAttr2 = new SimpleAttributeSet();
					wsAttr2.addAttribute(StyleConstants.NameAttribute, WML.Tag.WS_IMPLIED);
					elements.addElement(new DefaultStyledDocument.ElementSpec(wsAttr2, DefaultStyledDocument.ElementSpec.ContentType, " ".toCharArray(), 0, 1));
				}
			}
		}
		// End specs close in the reverse order of the start specs.
		elements.addElement(new DefaultStyledDocument.ElementSpec(pAttr, DefaultStyledDocument.ElementSpec.EndTagType));
		elements.addElement(new DefaultStyledDocument.ElementSpec(attr, DefaultStyledDocument.ElementSpec.EndTagType));
	}

	public WMLTableRow getRow()
	{
		return (WMLTableRow) getParent();
	}
	public int getRowIndex()
	{
		return getParent().getElementIndex();
	}
	public int getRowSpan()
	{
		return 1;
	}
	private WMLTable getTable()
	{
		return getRow().getTable();
	}
}
