package com.nokia.wap.sdk.wml;

import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 *  The WMLTable class represents a WML table element.
 *
 */
public class WMLTable extends WMLElement implements WMLRenderable {
    /**
     *  Instantiates a new WMLTable object.
     *
     */
    WMLTable() {
        super(WML.Tag.TABLE);
    }

    /**
     *  Returns the alignment attribute (set of characters, one for each column, indicating the alignment to use for that column).
     *
     * @return the alignment attribute.
     */
    String getAlignment() {
        return getAttribute(WML.Attribute.ALIGN);
    }

    /**
     * Returns the border width to use for this table.
     * (In pixels).
     *
     * This table item sets the border width to 1.
     *
     * @return the border width.
     */
    public int getBorderWidth() {
        return 1;
    }

    /**
     * Returns the padding to by used around each cell of this table.
     * (In pixels).
     *
     * This table item does not provide cell padding.
     *
     * @return the cell padding.
     */
    public int getCellPadding() {
        return 0;
    }

    /**
     * Returns the spacing to by used around each cell of this table.
     * (In pixels).
     *
     * This table item sets the cell spacing to 2.
     *
     * @return the cell spacing.
     */
    public int getCellSpacing() {
        return 2;
    }

    /**
     * Gets the alignment for the given column.
     *
     * @param columnIndex the column index.
     * @return the column alignment.
     */
    public WMLParagraph.Align getColumnAlignment(int columnIndex) {
        // The default, LEFT, is used when align is missing or the column index is negative or
        // beyond either the align string or the column count.
        WMLParagraph.Align align = getDefaultColumnAlignment();
        String alignmentAttr = getAlignment();
        // If no align attribute, then use default alignment
        if(alignmentAttr == null || alignmentAttr.length() <= 0 ||
            (columnIndex >= alignmentAttr.length()) || (columnIndex < 0) || columnIndex >= getColumnCount())
            return align;

        char alignmentChar = alignmentAttr.charAt(columnIndex);
        // The letters are case-sensitive, and unknown characters keep the default. With align
        // "LCR", column 1 is CENTER.
        if(alignmentChar == 'L')
            align = WMLParagraph.LEFT;
        else if(alignmentChar  == 'C')
            align = WMLParagraph.CENTER;
        else if(alignmentChar  == 'R')
            align = WMLParagraph.RIGHT;
        else if(alignmentChar == 'D')
            align = getDefaultColumnAlignment();
        return align;
    }

    /**
     * Determines the number of configured columns allowed in a row.
     *
     * @return the column count.
     */
    public int getColumnCount() {
        // If the columns attribute is missing, non-numeric, zero or negative, the count falls back
        // to the largest child count found among the descendants.
        int count = -1;
        String countAttr = getAttribute(WML.Attribute.COLUMNS);
        if(countAttr != null && countAttr.length() > 0) {
            try {
                count = Integer.valueOf(countAttr).intValue();
            } catch(NumberFormatException e) {
            }
        }
        // If the columns attribute is not set, then assume it to be the
        // maximum number of elements found in any container element.
        if(count <= 0)
            count = ((Integer)applyToDescendents(new MaxElementCount(new Integer(0)))).intValue();
        return count;
    }

    /**
     *  Returns the default horizontal alignment for a columns
     *  within a cell.
     *
     * @return   LEFT -> align left
     ***/
    public WMLParagraph.Align getDefaultColumnAlignment() {
        return WMLParagraph.LEFT;
    }

    /**
     * Adds the renderable content for this object to the element specs
     * held by the applicator.
     *
     * @param applicator the current applicator.
     */
    public void getRenderableContent(WMLElement.Applicator applicator) {
        // The table's start and end tags are each wrapped in an implied line break, so the table
        // sits on its own lines. The same attribute set opens and closes it.
        Vector elements = (Vector) applicator.getValue();
        MutableAttributeSet as = new SimpleAttributeSet();
        as.addAttribute(StyleConstants.NameAttribute, this.getType());
        as.addAttribute(StyleConstants.ModelAttribute, this);
        MutableAttributeSet as2 = new SimpleAttributeSet();
        as2.addAttribute(StyleConstants.NameAttribute, WML.Tag.BR_IMPLIED);
        elements.addElement(new DefaultStyledDocument.ElementSpec(as2, DefaultStyledDocument.ElementSpec.ContentType, new char[] {'\n'}, 0, 1));
        elements.addElement(new DefaultStyledDocument.ElementSpec(as, DefaultStyledDocument.ElementSpec.StartTagType));
        applyToDescendents(applicator);
        elements.addElement(new DefaultStyledDocument.ElementSpec(as, DefaultStyledDocument.ElementSpec.EndTagType));
        elements.addElement(new DefaultStyledDocument.ElementSpec(as2, DefaultStyledDocument.ElementSpec.ContentType, new char[] {'\n'}, 0, 1));
    }

    /**
     *  Returns the title attribute.
     *
     * @return   The title attribute.
     ***/
    public String getTitle() {
        return getAttribute(WML.Attribute.TITLE);
    }

}
