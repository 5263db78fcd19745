package com.nokia.wap.sdk.wml.render;

import com.nokia.wap.sdk.wml.WML;
import com.nokia.wap.sdk.wml.WMLElement;
import com.nokia.wap.sdk.wml.WMLTable;
import com.nokia.wap.sdk.wml.WMLTableCell;
import com.nokia.wap.sdk.wml.WMLTableRow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.TableView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Renders an instance of a wml table element.
 */
class WMLTableView extends TableView {

	static class RowView extends TableView.TableRow {	
		private final WMLTableView tableView;
        /**
         * Creates a new RowView
         */
        public RowView(WMLTableView parent, Element elem) {
        	// TableRow is an inner class of TableView, so its constructor needs the enclosing
        	// table as a qualified outer instance.
        	parent.super(elem);
	    	tableView = parent;
	    }

        @Override
		protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
	    	return super.calculateMinorAxisRequirements(axis, r);
	    }

        @Override
		public float getMinimumSpan(int axis) {
	    	return super.getMinimumSpan(axis);
	    }
	    
	   
	    private WMLTableRow getRowElement() {
	    	return (WMLTableRow)getElement().getAttributes().getAttribute(StyleConstants.ModelAttribute); 
	    }
	    
	    private int getRowIndex() {
	    	return getRowElement().getRowIndex();
	    }
	}
	
	/**
	 * TableCell implementation which provides a vertical layout of
	 * a the row contents.
	 */
	static class CellView extends TableView.TableCell  {
		private final WMLTableView tableView;
	    /**
	     * Creates a new CellView
	     */
	    public CellView(WMLTableView parent, Element elem) {
	    	// TableCell is an inner class of TableView, so its constructor needs the enclosing
	    	// table as a qualified outer instance.
	    	parent.super(elem);
	    	tableView = parent;

	    	int cellPadding = parent.getTableElement().getCellPadding();
	    	int cellSpacing = parent.getTableElement().getCellSpacing();
	    	// Top and left get padding plus spacing; bottom and right get padding only. Padding 2
	    	// and spacing 3 give 5, 5, 2, 2. The short casts truncate values outside the short
	    	// range.
	    	setInsets((short)(cellPadding + cellSpacing), (short)(cellPadding + cellSpacing), (short)(cellPadding), (short)(cellPadding));
	    }

	    /**
		 * Lets the cell grow without limit along the major axis.
		 */
        @Override
		protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
    		SizeRequirements reqs = super.calculateMajorAxisRequirements(axis, r);
    		// An unbounded maximum along the major (vertical) axis lets the cell stretch to the
    		// full row height. layoutMajorAxis then positions the content inside that height.
    		reqs.maximum = Integer.MAX_VALUE;
    		return reqs;
		}

        @Override
		protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
	    	r = super.calculateMinorAxisRequirements(axis, r);

	    	// Get the maximum minimum width across the set of all wrapped paragraph sections along the X_AXIS
			int nCount = getViewCount();
			int maxMinWidth = 0;
			
			for (int i=0; i < nCount; i++) {
				View v = getView(i);
				int totalWidth = 0;

				if (v instanceof WMLParagraphView) {
					View pv;
					WMLParagraphView pView = (WMLParagraphView)v;
					int n = pView.getLayoutViewCount();
					for (int j=0; j < n; j++) {
						pv = pView.getLayoutView(j);
						totalWidth = (int)pv.getMinimumSpan(View.X_AXIS);
						maxMinWidth = Math.max(totalWidth, maxMinWidth);
					}
				}
				else {
					totalWidth = (int)v.getMinimumSpan(View.X_AXIS);
					maxMinWidth = Math.max(totalWidth, maxMinWidth);
				}
			}
			r.minimum = maxMinWidth;
	    	
	    	return r;
	    }
	   
	    private WMLTableCell getCellElement() {
	    	return (WMLTableCell)getElement().getAttributes().getAttribute(StyleConstants.ModelAttribute); 
	    }
	    
	    public int getColumnCount() {
	    	// The table grid uses the model's column span to reserve columns for this cell.
	    	return getCellElement().getColumnSpan();
	    }
	    
	    private int getColumnIndex() {
	    	return getCellElement().getColumnIndex();
	    }
	    
	    /**
	     * Returns the minimum span this view should consume along the axis.
	     */
        @Override
		public float getMinimumSpan(int axis) {
	    	return super.getMinimumSpan(axis);
        }

	    /**
	     * Get the number of rows spanned
	     */
	    public int getRowCount() {
	    	// The table grid uses the model's row span to reserve rows for this cell.
	    	return getCellElement().getRowSpan();
	    }

	    private int getRowIndex() {
	    	return getCellElement().getRowIndex();
	    }
	    
	    @Override
	    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
	        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
	        
	        int width = 0;
	        for (int i=0, n = spans.length; i < n; i++) {
	            width += spans[i];
	        }

	        int delta = 0;
	        // When the content is shorter than the cell, every child is shifted down so the
	        // content's bottom meets the cell's bottom. For example, target 40 and spans summing
	        // to 28 give a shift of 12.
	        if (width < targetSpan) {
	        	String align = "bottom";
				if ((align == null) || align.equals("middle")) {			// Place in the center
					delta = (targetSpan - width) / 2;
				}
				else if (align.equals("bottom")) {							// Have the bottom edge of this cell touch the bottom row edge
					delta = targetSpan - width;
				}
	        }
	        
	        // Apply to layout of cell for paragraph
	        if (delta != 0) {
		        for (int i=0, n = spans.length; i < n; i++) {
		            offsets[i] += delta;
		        }
	        }
	    }
	    
	    @Override
	    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
	    	super.layoutMinorAxis(targetSpan, axis, offsets, spans);
	    }
	    
	    /**
	     * Paints a light gray border around the cell, then the cell contents
	     * through the superclass.
         */
        @Override
		public void paint(Graphics g, Shape allocation) {
	    	// Requires a Rectangle allocation and a Graphics2D. The border is drawn before the
	    	// contents, so the contents paint over it. The caller's colour is restored before
	    	// delegating.
	    	Rectangle bounds = (Rectangle)allocation;
	    	Color origColor = g.getColor();
	    	
	    	g.setColor(Color.lightGray);

			Graphics2D g2d = (Graphics2D)g;
	    	g2d.draw(bounds);
	    	g.setColor(origColor);
	    	super.paint(g, bounds);
	    }
	}

	/**
	 * Create a table view that can be shown as a table.
	 */
	public WMLTableView(Element e) {
		super(e);

		// The border width of the table model is used as the inset on every side
		int tableBorder = getTableElement().getBorderWidth();
		setInsets((short)tableBorder, (short)tableBorder, (short)tableBorder, (short)tableBorder);
	}
	
	@Override
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
		return super.calculateMinorAxisRequirements(axis, r);
	}
	
	/**
	 * Create a table cell to hold the contents of a &lt;TD&gt; container.
	 * 
	 * @param elem  the XML elem which takes on the role of a table cell
	 * @return the cell view, or {@code null} if the element is not a &lt;TD&gt;
	 */
	@Override
	protected TableCell createTableCell(Element elem) {
		// Any element that is not a <td> yields null, and TableFactory then falls back to the
		// wrapped factory.
		Object tagSymbol = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if (tagSymbol instanceof WML.Tag) {
			WML.Tag symbol = (WML.Tag)tagSymbol;

			if (symbol.equals(WML.Tag.TD)) {	// <TD element>
				return new CellView(this, elem);
			}
			return null;
		}
		return null;
	}

	/**
	 * Create a table row (&lt;TR&gt;) to hold the collection of &lt;TD&gt;'s.
	 * <p>
	 * Returns {@code null} if the element is not a &lt;TR&gt; or already has a row view.
	 * 
	 * @param elem  the XML elem which takes on the role of a table row
	 */
	@Override
	protected TableRow createTableRow(Element elem) {
		Object tagSymbol = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if (tagSymbol instanceof WML.Tag) {
			WML.Tag symbol = (WML.Tag)tagSymbol;

			if (symbol.equals(WML.Tag.TR)) {	// <TR element>
				// Scans the existing children from the end. Every child must be a TableRow, or the
				// cast fails. A duplicate returns null, so TableFactory gives that element the
				// wrapped factory's view instead.
				for (int i = getViewCount(); i-- > 0;) {
					TableView.TableRow testRow = (TableView.TableRow)getView(i);
					if (testRow.getElement().equals(elem)) {
						// A row view already exists for this element
						return null;
					}
				}
				return new RowView(this, elem);
			}

			return null;
		}
		return null;
	}
	
	class TableFactory implements ViewFactory {
		ViewFactory factory;
		
		TableFactory(ViewFactory factory) {
			this.factory = factory;
		}

		/**
		 * <tr> and <td> elements get this table's row and cell views. Everything else, or any null
		 * result, goes to the wrapped factory.
		 */
		public View create(Element elem) {
			View v = null;

			Object tagSymbol = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
			if (tagSymbol instanceof WML.Tag) {
				WML.Tag symbol = (WML.Tag)tagSymbol;

				WMLElement componentModel = (WMLElement)elem.getAttributes().getAttribute(StyleConstants.ModelAttribute);
			
				if (symbol.equals(WML.Tag.TR)) {
					v = createTableRow(elem);
				}
				else if (symbol.equals(WML.Tag.TD)) {
					v = createTableCell(elem);
				}
			}

			if (v == null) {
				v = factory.create(elem);
			}
			return v;
		}
	}
	
	private WMLTable getTableElement() {
		return (WMLTable)getElement().getAttributes().getAttribute(StyleConstants.ModelAttribute);
	}

	/*
	 * Wrap the factory so that table rows and cells get their own views.
	 */
	ViewFactory createViewFactory(ViewFactory factory) {
		return new TableFactory(factory);
	}

    @Override
	public float getMaximumSpan(int axis) {
    	// The maximum equals the preferred span, so the table never grows beyond its preferred
    	// size.
    	return getPreferredSpan(axis);
    }

    @Override
	public ViewFactory getViewFactory() {
    	// Wraps the parent's factory in a new TableFactory on every call.
    	return createViewFactory(super.getViewFactory());
    }

    @Override
	public void paint(Graphics g, Shape s) {
		super.paint(g, (Rectangle)s);
    }
}
