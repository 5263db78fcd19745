/*
 * Renders one WML table row and maps its cells to column positions. On first use the row builds an
 * array with exactly one cell per table column. It reuses its real child cells and fills any gap
 * with a new empty cell that is parented to the row but never added as a child. Rendering wraps
 * the array's cells in the row's start and end specs, and column lookups use the same array.
 */
package com.nokia.wap.sdk.wml;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class WMLTableRow extends WMLElement implements WMLRenderable
{
	/**
	 * This array is built once and is not rebuilt if the children or the column count change
	 * later.
	 */
	private WMLTableCell virtualCells[];

	WMLTableRow()
	{
		super(WML.Tag.TR);
	}

	int getColumnIndex(WMLTableCell cell)
	{
		int index = -1;
		if (cell != null)
		{
			if  (virtualCells != null)
				for (int i = 0; i < virtualCells.length; i++)
					if (virtualCells[i] == cell)
					{
						index = i;
						break;
					}
			// Cells that are not in the array, such as surplus cells beyond the column count, or
			// any lookup made before the array exists, fall back to the cell's element index.
			if (index < 0)
				index = cell.getElementIndex();
		}
		return index;
	}

	public void getRenderableContent(Applicator callback)
	{
		Vector vec = (Vector) callback.getValue();
		MutableAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.NameAttribute, getType());
		attr.addAttribute(StyleConstants.ModelAttribute, this);
		vec.addElement(new DefaultStyledDocument.ElementSpec(attr, DefaultStyledDocument.ElementSpec.StartTagType));

		// This must run first because the loop reads the field length directly.
		WMLTableCell[] cells = getVirtualCells();
		for (int i = 0; i < virtualCells.length; i++)
			cells[i].apply(callback);

		vec.addElement(new DefaultStyledDocument.ElementSpec(attr, DefaultStyledDocument.ElementSpec.EndTagType));
	}
	public int getRowIndex()
	{
		return getElementIndex();
	}
	public WMLTable getTable()
	{
		return (WMLTable) getParent();
	}
	// One cell per table column; missing cells are filled with empty ones
	private WMLTableCell[] getVirtualCells()
	{
		if (virtualCells == null)
		{
			virtualCells = new WMLTableCell[((WMLTable) getParent()).getColumnCount()];
			int cellCount = this.getElementCount();
			for (int i = 0; i < virtualCells.length; i++)
			{
				// For example, with 3 columns and 1 child, slot 0 reuses the child and slots 1 and
				// 2 get new empty cells.
				WMLTableCell cell = (i < cellCount) ? (WMLTableCell) this.getElementAt(i) : null;
				if (cell == null)
				{
					cell = new WMLTableCell();
					// The parent is set so that a padding cell's getRow and getTable still
					// resolve.
					cell.setParent(this);
				}
				virtualCells[i] = cell;
			}
		}
		return virtualCells;
	}
}
