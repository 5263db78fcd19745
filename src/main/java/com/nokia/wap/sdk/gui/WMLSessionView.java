package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.util.EditMenuSupport;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A GUI for displaying session related data
 */
class WMLSessionView extends JPanel implements Customizer, EditMenuSupport {

    /////////////////////////////////////////////////
    // Constants...
    //
    // - THE LONG TITLE
    private static final String LONG_TITLE =
        "wmlsession.title.long";
    // - THE SHORT TITLE
    private static final String SHORT_TITLE =
        "wmlsession.title.short";
    // - the LABEL on the button
    private static final String RESET_BUTTON_LABEL = 
        "wmlsession.reset_button.label";
    // - THE LABEL for the current limit of the session
    private static final String SIZE_LABEL =
        "wmlsession.size.label";
    // - THE MESSAGE to use when no session information is to be displayed
    private static final String NO_SESSION_TEXT =
        "wmlsession.nosession.text";

    ///////////////////////////////////////////////////
    // instance variables...
    //
    // - DISPLAY AREAS
    JTextArea noTable;
    /**
     * Its copy action backs getCopyAction and is switched on and off with session updates.
     */
    EMSJTable table;
    JScrollPane tableScroller;
    JButton resetButton;
    private JLabel sizeLabel;
    // - DATA
    private SessionTableModel tableModel;
    private Session session;
    /**
     * Running total of the Size values received since the last reset.
     */
    private int counter=0;

    /**
     * Class objects resolved on first use by getString and getColumnClass, then reused.
     */
    static Class sessionViewClass;
    static Class integerClass;
    static Class stringClass;

    /**
     * Constructs a new table-based data display area
     */
    public WMLSessionView()
    {
        // The table and its model are built here, but the table is configured and shown only by
        // setObject.
        super( new BorderLayout() );
        // TABLE...
            tableScroller = new JScrollPane();
            // fill the contents...
            add( tableScroller, BorderLayout.CENTER );
            // create the table of Session info
            table = new EMSJTable( getTableModel() );
            // create when 'no-browser-updates' available...
            noTable = new JTextArea( getString(NO_SESSION_TEXT) );
            // Disabled so the message reads as a notice and cannot be edited.
            noTable.setEnabled( false );
            noTable.setFont( LookFactory.getStandardBoldFont() );
            
        // CONTROL PANEL...
            add( createControlPanel(), BorderLayout.SOUTH );
    }

    /**
     * constructs a WMLSessionView instance with the Session instance attached.
     *
     * @param sessInfo The Session instance used for this customizer.
     */
    public WMLSessionView(Object sessInfo) {
        // The no-argument constructor must run first, because setObject needs table, tableScroller
        // and resetButton.
        this();
        setObject( sessInfo );
    }
    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no catch.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }


    /**
     * Helper for constructing the panel at the bottom
     */
    private JPanel createControlPanel()
    {
        // The buttons at the bottom (the panel...)
        JPanel panel = new JPanel();
        // The 'Reset' button...
        resetButton = new JButton( getString(RESET_BUTTON_LABEL) );
        resetButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    doReset();
                }
            } );
        // Create a label that will represent the amount of data measured...
        sizeLabel = new JLabel(
                new StringBuffer(String.valueOf(getString(SIZE_LABEL))).append(" ").append(String.valueOf(counter)).toString(),
                SwingConstants.CENTER );
        sizeLabel.setBorder( LookFactory.loweredBorder() );

        // and a combination of space/buttons/sizelabel...
        Box box = Box.createHorizontalBox();
        box.add( resetButton );
        box.add( Box.createHorizontalGlue() );
        box.add( sizeLabel );
        // and set it on the panel...
        panel.setLayout(new GridLayout(1,1,1,2));
        panel.setBorder( LookFactory.wideBorder() );
        // The single-cell GridLayout set above stretches the box across the panel, so the glue
        // pushes sizeLabel to the right edge.
        panel.add( box );

        return panel;
    }

    /**
     * Clear the data from view
     */
    private void doReset()
    {
        // The total and the rows are cleared together, so the label matches the rows shown: the
        // label reads the size label text followed by " 0".
        counter = 0;
        sizeLabel.setText( new StringBuffer(String.valueOf(getString(SIZE_LABEL))).append(" ").append(String.valueOf(counter)).toString() );
        tableModel.refresh();
    }

    /**
     * Only copy is offered; cut, paste, undo and redo return null.
     */
    public AbstractAction getCopyAction(){ return table.getCopyAction(); }
    public AbstractAction getCutAction(){ return null; }
    /**
     * Returns the Long Title (an internationalized string) related to this View
     *
     * @return The Long Title of the View
     */
    public static String getLongTitle(){ return getString(LONG_TITLE); }
    public AbstractAction getPasteAction(){ return null; }
    public AbstractAction getRedoAction(){ return null; }
    static private String getString(String key){ return Resources.getString( sessionViewClass != null ? sessionViewClass : (sessionViewClass = loadClass("com.nokia.wap.sdk.gui.WMLSessionView")), null, key); }
    final SessionTableModel getTableModel()
    {
        if( tableModel == null ) tableModel = new SessionTableModel(this);
        return tableModel;
    }
    public static String getTitle(){ return getString(SHORT_TITLE); }
    public AbstractAction getUndoAction(){ return null; }

    ////////////////////////////////////////////////////////////////////
    // java.beans.Customizer related code...

    /**
     * This customizer interface implementation. sets the Session instance for
     * which this customizer is to display the session information.
     *
     * @param obj The Session
     */
    public void setObject(Object obj)
    {
        // Objects that are not a Session are ignored. Each accepted call registers another set of
        // listeners on the session and on DeviceManager.
        if( obj instanceof Session )
        {
            session = (Session)obj;
            // if session is updated, then have the table become reflected...
            session.addPropertyChangeListener(new PropertyChangeListener(){
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    // lets handle dispatch issues (all changes occur in the event queue)
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The model takes its data from the old value of the event.
                            getTableModel().change( evt.getPropertyName(), evt.getOldValue(), evt.getNewValue() );
                        }
                    });
                }
            });
            // prepare the table
            table.setGridColor( Color.lightGray );
            table.setShowVerticalLines( false );
            table.setShowHorizontalLines( true );
            // Selection is switched off in every form, so the table only displays data.
            table.setRowSelectionAllowed( false );
            table.setColumnSelectionAllowed( false );
            table.getTableHeader().setReorderingAllowed( false );
            table.setCellSelectionEnabled( false );
            table.setFont( LookFactory.getStandardBoldFont() );
            table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            // add the table and the data will populate accordingly...
            tableScroller.setViewportView( table );

            // now register device-specifics
            DeviceManager.addPropertyChangeListener( "device.browser.sends-content-notifications",
                new PropertyChangeListener() {
                    public void propertyChange( PropertyChangeEvent evt ) {
                        // The new value must be a Boolean.
                        setSessionUpdates(((Boolean)evt.getNewValue()).booleanValue());
                    }
            });
            // and update currently...                                   Enabled/Disabled
            Boolean bool = (Boolean)DeviceManager.getProperties().getValue(
                "device.browser.sends-content-notifications", Boolean.TRUE );
            // An unset property counts as true, so the table is shown.
            setSessionUpdates( bool.booleanValue() );
        }
    }

    /**
     * If true, this GUI will receive updates to the data on the session.
     *
     * @param update the state of the update channel
     */
    private void setSessionUpdates( final boolean update ) {
        // switch the view on the event queue
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // For Reset...
                resetButton.setEnabled( update );
                // Reset and copy follow the update state: without updates there is nothing new to
                // clear or copy.
                if( update ) { // if updates, then add the table
                    tableScroller.setViewportView( table );
                    // Also, put copy-able information back on the GUI...
                    table.getCopyAction().setEnabled( true );
                } else { // add mesage with no updates
                    tableScroller.setViewportView( noTable );
                    table.getCopyAction().setEnabled( false );
                }
            }
        } );
    }


    /**
     * A table model for session data. Columns: 0 URL (String),
     * 1 MIME-type (String), 2 Size (Integer).
     */
    static class SessionTableModel extends AbstractTableModel {
        // The view...
        private final WMLSessionView view;
        // some lists to provide as Vectors
        Vector urlList;
        Vector mimeTypeList;
        Vector sizeList;

        /**
         * Creates a new, empty session table model.
         *
         * @param view The view showing this model
         */
        SessionTableModel(WMLSessionView view)
        {
            this.view = view;
            urlList = null;
            mimeTypeList = null;
            sizeList = null;
        }

        //////////////////////////////////////////////////////////////////////////////////////
        // Dynamic update of table...

        /**
         * Accepts a data change. For the keys "URL", "MIME-Type" and "Size" the
         * oldValue is appended to the matching column; a "Size" value is also
         * added to the session total.
         *
         * @param key The key to the data changing
         * @param oldValue The value to store
         * @param newValue The new value (not used)
         */
        public void change(String key, Object oldValue, Object newValue)
        {
            // A null key adds nothing and fires no event.
            if( key == null )
                return;
            // find the row for which this key will be updated...
            int row=0;
            // Each key appends to its own column, and row is the index of the new value. With two
            // URLs stored, the next URL lands in row 2.
            if( key.equals("URL") )
            {
		if (urlList == null)
		    urlList = new Vector(10);
                row = urlList.size();
                // The value comes from oldValue and must be a String; newValue is ignored.
                urlList.addElement( (String)oldValue );
            }
            else if( key.equals("MIME-Type") )
            {
		if (mimeTypeList == null) 
		    mimeTypeList = new Vector(10);
                row = mimeTypeList.size();
                mimeTypeList.addElement( (String)oldValue );
            }
            else if( key.equals("Size") )
            {
		if (sizeList == null)
		    sizeList = new Vector(10);
                row = sizeList.size();
                // The value must be an Integer. It is also added to the session total: sizes 120
                // and 300 give 420.
                sizeList.addElement( (Integer)oldValue );
                // update the size of the entire session
                view.counter += ((Integer)oldValue).intValue();
                view.sizeLabel.setText( new StringBuffer(String.valueOf(getString(SIZE_LABEL))).append(" ").append(String.valueOf(view.counter)).toString() );
            }
            // Inform the view the data has changed...
            fireTableRowsInserted(row,row);
        }

        //////////////////////////////////////////////////////////////////////////////////////
        // TableModel implementation...

        public Class getColumnClass(int index)
        {
            // Column 2 holds Integers, the others Strings, in line with getColumnName.
            return index == 2 ? (integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))) : (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        }

        public int getColumnCount()
        {
            // Always three columns: URL, MIME-type and Size.
            return 3;
        }

        public String getColumnName(int index)
        {
            String ret = null;
            switch(index)
            {
                case 0: ret = "URL"; break;
                case 1: ret = "MIME-type"; break;
                case 2: ret = "Size"; break;
            }
            return ret;
        }

        public int getRowCount()
        {
            // Rows are counted from the URL column only; other columns that have fewer values show
            // null in those rows.
            int count = 0;
            if( urlList != null )
            {
                count = urlList.size();
            }
            return count;
        }

        public Object getValueAt(int row, int column)
        {
            Object ret=null;
            switch( column )
            {
                case 0: // URL
                    // Rows past a column's current length show null until that value arrives.
                    if( row >= urlList.size() ) break;
                    ret = urlList.get(row);
                    break;
                case 1: // MIME Type
                    if( mimeTypeList == null || row >= mimeTypeList.size() ) break;
                    ret = mimeTypeList.get(row);
                    break;
                case 2: // Size
                    if( sizeList == null || row >= sizeList.size() ) break;
                    ret = sizeList.get(row);
                    break;
            }
            return ret;
        }

        //////////////////////////////////////////////////////////////////////////////////////
        // Data management...

        /**
         * Removes all rows from the table.
         */
        public void refresh()
        {
            // Existing lists are cleared rather than replaced; lists still null stay null.
            if( urlList != null )
                urlList.clear();
            if( mimeTypeList != null )
                mimeTypeList.clear();
            if( sizeList != null )
                sizeList.clear();
            // One data-changed event covers the removal of all rows at once.
            fireTableDataChanged();
        }

    }

}
