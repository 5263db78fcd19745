package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.browser.WMLHistory;
import com.nokia.wap.sdk.browser.WMLHistoryEntry;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The visual customizer for the WMLHistory instance.
 */

class WMLHistoryView extends JPanel implements Customizer {
    /////////////////////////////////////////////////////////////////////////////////////////////
    // constants...
    //
    // - SHORT_TITLE - the key to lookup the short title string in the resources
    private static final String SHORT_TITLE = "wmlhistory.title.short";
    // - LONG_TITLE - the key to lookup the long title string in the resources
    private static final String LONG_TITLE = "wmlhistory.title.long";
    // - THE LABEL  on the 'go' button in this panel
    private static final String GO_BUTTON_LABEL = "wmlhistory.go.label";
    // - THE LABEL on the 'clear' button in this panel
    private static final String CLEAR_BUTTON_LABEL = "wmlhistory.clear.label";
    // - THE LABEL on the history size limit indication
    private static final String SIZE_LABEL = "wmlhistory.size.label";
    // - THE TEXT representing 'no-size-limit'
    private static final String SIZE_NONE = "wmlhistory.size.none";
    // - THE TEXT representing 'no-history'
    private static final String NO_HISTORY_TEXT = "wmlhistory.nohistory.text";

    // - THE DEVICE-SPECIFIC WML HISTORY INSTANCE
    private WMLHistory history;
    // - THE LIST to display a browser history
    JList historyList;
    // - THE BUTTON to activate the selected history item
    private JButton goButton;
    // - THE BUTTON to clear the current history
    JButton clearButton;
    // - THE HISTORY SIZE LIMIT indicator
    JLabel sizeLabel;
    // - THE HISTORY LIST scrolling pane
    JScrollPane listScroller;
    // - THE MODEL for the history list
    private HistoryListModel listModel;
    // - A MOUSE LISTENER (implements Go on Double-Click)
    private MouseListener mouseListener;
    // - THE EXPECTED SIZE of browser history
    private int historySize=-1;
    // - TEXT TABLE, when 'no-updates'
    JTextArea noTable;
    // - Is GO available?
    private boolean allowGo = true;

    /**
     * Resolved on first use by getString and then reused for every later resource lookup.
     */
    static Class historyViewClass;

    /**
     * Constructs a new BorderLayout-based view with no History attached
     */
    public WMLHistoryView() {
        // create a BorderLayout-based panel and add the viewable items
        super( new BorderLayout() );
        // the ScrollPane...
        listScroller = new JScrollPane();
        // The scroll pane's view is later switched between the history list and noTable, depending
        // on whether the device sends history notifications.
        add( listScroller, BorderLayout.CENTER );
        // the Control-Panel at the bottom...
        add( createControlPanel(), BorderLayout.SOUTH );
        // finally, the mouse-listener
        mouseListener = new MouseAdapter() {
                // A double click on a list entry acts like the Go button, with the same selection
                // and allowGo checks in doGo.
                public void mouseClicked(MouseEvent event) {
		    if( event.getClickCount() == 2 )
                        doGo();
                }
            };
        // the no-history text to use when no length indication can be given.
        noTable = new JTextArea( getString(NO_HISTORY_TEXT) );
        // Disabled so the message reads as a notice and cannot be edited.
        noTable.setEnabled( false );
        noTable.setFont( LookFactory.getStandardBoldFont() );
    }

    /**
     * constructs a WMLHistoryView instance with the WMLHistory instance attached.
     *
     * @param hist The WMLHistory instance used for this customizer.
     */
    public WMLHistoryView(WMLHistory hist) {
        // The no-argument constructor must run first, because setObject needs sizeLabel,
        // listScroller, goButton and mouseListener to exist.
        this();
        setObject( hist );
    }
    /**
     * Turns the checked ClassNotFoundException into an Error, so getString needs no catch.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // construction helpers --

    /**
     * Constructs the Control-Panel needed at the bottom of the Customizer.
     *
     * @return The panel to be placed at the Bottom of the view
     */
    private JPanel createControlPanel()
    {
        // a panel for the buttons...
        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS) );
        panel.setBorder( LookFactory.wideBorder() );

        // The 'Go' button...
        goButton = new JButton( getString(GO_BUTTON_LABEL) );
        // Go starts disabled; only the list selection listener turns it on, and only when an entry
        // is selected and allowGo is true.
        goButton.setEnabled( false );
        goButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    doGo();
                }
            });

        // the History Size indicator...
        sizeLabel = new JLabel(" ", SwingConstants.CENTER); // intially an empty label...
        sizeLabel.setBorder( LookFactory.loweredBorder() );

        // The 'Clear' button...
        clearButton = new JButton( getString(CLEAR_BUTTON_LABEL) );
        clearButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    doClear();
                }
            });

        // put them together on the panel (with a glue after the buttons)...
        panel.add( goButton );
        panel.add( clearButton );
        panel.add( Box.createHorizontalGlue() );

        // and a set of PropertyChangeListeners (register the listeners to WAPTerminal...)
        DeviceManager.addPropertyChangeListener( "device.browser.supports-external-newcontext",
            new PropertyChangeListener() {
                public void propertyChange( PropertyChangeEvent evt ) {
                    // The new value must be a non-null Boolean. The button change is posted to the
                    // event dispatch thread, where Swing components are meant to be changed.
                    final boolean enabled = ((Boolean)evt.getNewValue()).booleanValue();
                    SwingUtilities.invokeLater(new Runnable(){
                            public void run() {
                                clearButton.setEnabled( enabled );
                            }
                        });
                }
            }
        );
        DeviceManager.addPropertyChangeListener( "device.browser.supports-external-generic-go",
            new PropertyChangeListener() {
                public void propertyChange( PropertyChangeEvent evt ) {
                    // Only gates later Go actions; the button keeps its current state until the
                    // next selection, Go or Clear.
                    allowGo = ((Boolean)evt.getNewValue()).booleanValue();
                }
        });
        DeviceManager.addPropertyChangeListener( "device.browser.history-limit",
            new PropertyChangeListener() {
                public void propertyChange( PropertyChangeEvent evt ) {
                    // The event value is not used; both properties are read again so the label
                    // also shows whether any limit applies. With no limit the SIZE_NONE text is
                    // shown, otherwise the number, defaulting to 0.
                    Boolean bool = (Boolean)DeviceManager.getProperties().getValue(
                         "device.browser.has-history-limit", Boolean.FALSE );
		    String val = getString( SIZE_NONE );
		    if( bool.booleanValue() ) {
			val = ((Integer)DeviceManager.getProperties().getValue(
			    "device.browser.history-limit", new Integer(0) )).toString();
		    }
                    final String limit = val;
                    SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                sizeLabel.setText(
				    getString( SIZE_LABEL )+
				    " = "
				    + limit
				);
                            }
                        });
                }
            }
        );
        // determine the initial values...           Enabled/Disabled
        Boolean bool =
	  (Boolean)DeviceManager.getProperties().getValue(
	    "device.browser.supports-external-generic-go",Boolean.FALSE );
        // The listeners above fire only on later changes, so the current values are read once
        // here. Unset properties count as false, leaving Go and Clear unavailable.
        allowGo = bool.booleanValue();
        bool = (Boolean)DeviceManager.getProperties().getValue(
           "device.browser.supports-external-newcontext",Boolean.FALSE );
        clearButton.setEnabled( bool.booleanValue() );

        return panel;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // implementation details...

    /**
     * Implements the Action of the 'clear' button
     */
    private void doClear()
    {
        // historySize goes back to -1, so the model's selection shift stays off until the next Go.
        history.newContext( true );
        goButton.setEnabled( false );
        historySize = -1;
    }

    /**
     * Implements the Action of the 'go' button.
     */
    final void doGo()
    {
        // Go needs both a selection and device support; otherwise the button is disabled, so an
        // enabled state left over from an earlier selection does not stay.
        if( !historyList.isSelectionEmpty() && allowGo )
        {
            // remember the history size and fetch the selected history item
            historySize = history.size();
            // historySize was taken just before navigating, so the model can tell when this
            // navigation adds an entry.
            WMLHistoryEntry entry = (WMLHistoryEntry)historyList.getSelectedValue();
            // With no current device, nothing is sent.
            WAPTerminal terminal = DeviceManager.getCurrentDevice();
            if( terminal != null )
                terminal.getWMLBrowser().go( entry.getRequest() );
        }
        else
        {
            goButton.setEnabled( false );
        }
    }

    /**
     * Returns the ListModel used to display the WML history.
     *
     * @return The model of the History list
     */
    final HistoryListModel getListModel()
    {
        // Created lazily so the history listener and the JList share one model.
        if( listModel == null )
            listModel = new HistoryListModel(this);
        return listModel;
    }

    /**
     * Returns the Long Title (an internationalized string) related to this View
     *
     * @return The Long Title of the View
     */
    static public String getLongTitle()
    {
        return getString( LONG_TITLE );
    }

    /**
     * Returns the internationalized string for the given resource key.
     *
     * @param key The resource key
     * @return The resource string
     */
    static String getString( String key )
    {
        return Resources.getString( historyViewClass != null ? historyViewClass
            : (historyViewClass = loadClass("com.nokia.wap.sdk.gui.WMLHistoryView")), null, key );
    }

    /**
     * Returns a Short Title (an internationalized string) related to this View.
     *
     * @return The Short Title of the View
     */
    public static String getTitle()
    {
        return getString( SHORT_TITLE );
    }

    /*
     * Set whether the BrowserHistory object provides updated information for the view.
     *
     * @param updates If true, the History list in the customizer is updated. Otherwise, no updates occur.
     */
    private void setHistoryUpdates( final boolean updates )
    {
        // The viewport is switched on the event dispatch thread because this is also called from a
        // DeviceManager listener.
        SwingUtilities.invokeLater( new Runnable(){
            public void run(){
                if( updates )
                    // if true, show the list
                    listScroller.setViewportView( historyList ); 
                else
                    // if false, don't show the list
                    listScroller.setViewportView( noTable );
            }
        });
    }

   
   /**
    * This customizer interface implementation. sets the WMLHistory instance for 
    * which this customizer is to display the browser history.
    *
    * @param obj The WMLHistory to display.
    */
    public void setObject( Object obj )
    {
        // Objects that are not a WMLHistory are ignored. Each accepted call registers another set
        // of listeners on the history and on DeviceManager.
        if( obj instanceof WMLHistory )
        {
            history = (WMLHistory)obj;
            // listen to changes to the history...
            history.addPropertyChangeListener( new PropertyChangeListener(){
                public void propertyChange( final PropertyChangeEvent evt )
                {
                    // update the list model on the event queue
                    SwingUtilities.invokeLater( new Runnable(){
                        public void run(){
                            // The event is passed on as is; the model uses null old and new values
                            // to tell a full change, an addition and a removal apart.
                            getListModel().change( evt.getPropertyName(), evt.getOldValue(), evt.getNewValue() );
                        }
                    });
                }
            });

            // create the history list...
            historyList = new JList( getListModel() );
            historyList.setFont( new java.awt.Font("sansserif", java.awt.Font.BOLD, 12) );
            historyList.setOpaque( true );
            // doGo reads getSelectedValue, which with single selection is the one selected entry.
            historyList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            historyList.addListSelectionListener( new ListSelectionListener(){
                public void valueChanged( ListSelectionEvent evt )
                {
                    // This only enables Go; doGo and doClear disable it again.
                    if( !historyList.isSelectionEmpty() && allowGo ) {
                        goButton.setEnabled( true );
		    }
                }
            });
            historyList.addMouseListener( mouseListener );

            // initialize the sizeLabel data...
            String label;
            // A limit of zero or less is shown as the SIZE_NONE text; a limit of 20 shows the size
            // label followed by " = 20".
            if( history.getSizeLimit() > 0 )
            {
                Integer limit = new Integer( history.getSizeLimit() );
                label = limit.toString();
            }
            else
            {
                label = getString( SIZE_NONE );
            }
            sizeLabel.setText( getString( SIZE_LABEL )+
			       " = "
			       + label
			       );

            // Add a listener to know whether history change-updates are available...
            DeviceManager.addPropertyChangeListener( "device.browser.sends-history-notifications",
                new PropertyChangeListener() {
                   public void propertyChange( PropertyChangeEvent evt ) {
                     // The new value must be a Boolean; false replaces the list with the
                     // no-history message. When the property is unset, the initial value counts as
                     // true and the list is shown.
                     setHistoryUpdates(((Boolean)evt.getNewValue()).booleanValue());
                   }
                }
            );
            // determine the initial value of whether history is updated or not
            Boolean bool = (Boolean)DeviceManager.getProperties().getValue(
                 "device.browser.sends-history-notifications",Boolean.TRUE );
            // trigger update
            setHistoryUpdates( bool.booleanValue() );
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    //inner classes: the History List Model
    static class HistoryListModel extends AbstractListModel {
        // The view (need access to the history list and the expected size...)
        private final WMLHistoryView view;
        // a cached size
        private int count;

        // the only constructor; the size is read lazily from the history
        HistoryListModel( WMLHistoryView view )
        {
            // count -1 means the size has not been read yet; getSize fills it on first use.
            this.view = view;
            count = -1;
        }

        // called when the history changes (makes it evident that the model should reflect
        // the ammendment...
        public synchronized void change( String propertyName, Object oldValue, Object newValue )
        {
            // get kep-selection index
            int selecti = view.historyList.getSelectedIndex();
            // Both values null means the whole history was replaced: the old rows are removed,
            // then the new ones added. With 3 cached rows and 5 entries now, rows 0..2 are removed
            // and 0..4 added.
            if( oldValue == null && newValue == null ) // the whole history changed...
            {
                // count is set before each event, so getSize already tells the size after it.
                int removed = getSize();
                count = 0;
                if( removed > 0 ) // if not empty before
                    fireIntervalRemoved( this, 0, removed-1 );
                // at this point we blew away all previous entries...
                view.historySize = -1;
                count = view.history.size();
                if( view.history.size() > 0 ) // if add entries to structure
                    fireIntervalAdded( this, 0, (view.history.size() - 1) );
            }
            else if( oldValue == null && newValue != null ) // an entry was added
            {
                // handle the problem of keeping the selection where it was...
                if( selecti > 0 && view.historySize > 0)
                {
                    // New entries go in at index 0; the list itself moves the selection down
                    // with its entry on the added interval, so the chosen entry stays selected.
                    // The size is recorded so the next addition is compared with it.
                    view.historySize = view.history.size();
                }
                // The newest entry is always reported at index 0.
                count = view.history.size();
                fireIntervalAdded( this, 0, 0 ); // added at the beginning...
            }
            else if( oldValue != null && newValue == null ) // an entry was dropped
            {
                // Only index 0 is reported as removed.
                count = view.history.size();
                fireIntervalRemoved( this, 0, 0 ); // first entry removed...
            }

            // finally, update the last size...
            count = view.history.size();
        }

        // implements the indexed return of the structure
        public synchronized Object getElementAt( int index )
        {
            WMLHistoryEntry entry = null;
            // Indexes outside the cached size return null without reaching peek.
            if( index >= 0 && index < getSize() )
                entry = view.history.peek( index );
            return entry;
        }

        // returns the cached size of the list...
        public synchronized int getSize()
        {
            // no-count has yet happened...
            if( count < 0 )
                count = view.history.size();
            // Stays at the value from the last change call until the next one.
            return count;
        }
    }

}
