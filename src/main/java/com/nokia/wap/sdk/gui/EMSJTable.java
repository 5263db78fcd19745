/*
 * Adds a right-click menu with a single Copy action to a table, and exposes that action for an
 * edit menu. Cut, paste, undo and redo are reported as absent. Every constructor calls doInit,
 * which wires a mouse listener that selects the clicked cell and shows the menu. Row and column
 * selection changes enable Copy only while at most one row and one column are selected. Copying
 * goes through the selected cell's editor component and uses its text.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.util.EditMenuSupport;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * JTable that also supports the EMS (Edit Menu Support) and implements a popup menu
 */
class EMSJTable extends JTable
	implements EditMenuSupport, ClipboardOwner
{
    private final AbstractAction copyAction = new CopyAction (this);
	protected final JPopupMenu rightClick = new JPopupMenu ();

	public EMSJTable ()
	{
		super ();
        doInit ();
	}

	public EMSJTable (final int numRows, final int numColumns)
	{
		super (numRows, numColumns);
        doInit ();
	}

	public EMSJTable (final Vector rowData, final Vector columnNames)
	{
		super (rowData, columnNames);
        doInit ();
	}

	public EMSJTable (final TableModel m)
	{
	    super (m);
        doInit ();
	}

	public EMSJTable (final TableModel dm, final TableColumnModel cm)
	{
		super (dm, cm);
        doInit ();
	}

	public EMSJTable (
		final TableModel dm, final TableColumnModel cm, final ListSelectionModel sm)
	{
		super (dm, cm, sm);
        doInit ();
	}

	public EMSJTable (final Object[][] rowData, final Object[] columnNames)
	{
		super (rowData, columnNames);
        doInit ();
	}

    /**
     * Example: selecting rows 2 to 4 gives a row count of 3, which disables Copy; a single cell or
     * no selection enables it.
     */
    protected void adjustActionAccordingToSelection ()
	{
        if (getSelectedColumnCount () > 1 || getSelectedRowCount () > 1)
        {
	        copyAction.setEnabled (false);
        }
        else
        {
	        // copyAction is set by a field initializer, which runs only after the JTable
	        // constructor returns, so any earlier call sees null.
	        if (copyAction != null)
	        	copyAction.setEnabled (true);
        }		
	}
	
	/**
	 * Events marked as still adjusting during a drag are skipped; Copy is re-evaluated once the
	 * column selection settles.
	 */
	public void columnSelectionChanged (final ListSelectionEvent e)
	{
		super.columnSelectionChanged (e);
		if (e.getValueIsAdjusting ()) return;
        adjustActionAccordingToSelection ();
	}	

	private void doInit ()
	{
		addMouseListener (new MouseAdapter ()
		{
			// Platforms report the popup trigger on press or on release, so all three mouse events
			// come here. On a trigger the selection becomes only the cell under the pointer, such
			// as row 3 column 1, so Copy acts on that cell.
			public void maybePress (final MouseEvent e)
			{
				if (e.isPopupTrigger ())
				{
					clearSelection ();
					final int column = columnAtPoint (e.getPoint ());
					final int row = rowAtPoint (e.getPoint ());
					setColumnSelectionInterval (column, column);
					setRowSelectionInterval (row, row);
					rightClick.show ((Component) e.getSource (), e.getX (), e.getY ());
				}
			}
    
			public void mouseClicked (MouseEvent e)  { maybePress (e); }
			public void mousePressed (MouseEvent e)  { maybePress (e); }
			public void mouseReleased (MouseEvent e) { maybePress (e); }
		});
		rightClick.add (copyAction);
		rightClick.setInvoker (this);
	}

    public AbstractAction getCopyAction ()
    {
    	return copyAction;
    }

	/**
	 * Returning null marks cut as unsupported; paste, undo and redo below do the same.
	 */
	public AbstractAction getCutAction()
	{
	    return null;
	}

	public AbstractAction getPasteAction()
	{
	    return null;
	}

	public AbstractAction getRedoAction()
	{
	    return null;
	}

	public JPopupMenu getRightClickMenu()
	{
		return rightClick;
	}

	public AbstractAction getUndoAction()
	{
	    return null;
	}
	
	public void lostOwnership (final Clipboard clipboard,
	                           final Transferable contents)
	{
	}
	
	/**
	 * Row selection follows the same rule as column selection: re-evaluate only after adjusting
	 * ends.
	 */
	public void valueChanged (final ListSelectionEvent e)
	{
		super.valueChanged (e);
		if (e.getValueIsAdjusting ()) return;
        adjustActionAccordingToSelection ();
	}	

    /**
     * Copies the text of the selected cell's editor component, not the model value directly.
     */
    private static class CopyAction extends AbstractAction
    {
		private final EMSJTable table;

		public CopyAction (final EMSJTable t)
		{
			super ("Copy");
			table = t;			
		}

		public void actionPerformed (final ActionEvent e)
		{
			if (table.getSelectedRow () < 0 || table.getSelectedColumn () < 0) return;
			final Object o = table.getValueAt (table.getSelectedRow (),
													 table.getSelectedColumn ());
			final TableCellEditor cellEd = table.getCellEditor (table.getSelectedRow (),
				                                                     table.getSelectedColumn ());
			if (cellEd != null)
			{
				final Component c = cellEd.getTableCellEditorComponent (table, o, true,
				                                                        table.getSelectedRow (),
				                                                        table.getSelectedColumn ());
				// Only text editors are copied from, with the whole text selected first; any other
				// editor copies nothing.
				if (c instanceof JTextComponent)
				{
					final JTextComponent comp = (JTextComponent)c;
					comp.setSelectionEnd (comp.getText ().length ());
					comp.setSelectionStart (0);
					comp.copy ();         
				}
			}												
		}
    }
}
