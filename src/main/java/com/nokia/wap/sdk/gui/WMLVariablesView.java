/*
 * A Swing panel that shows the browser's WML variables in a two-column name/value table and lets
 * the user set one variable or clear them all. It works as a bean Customizer: setObject attaches a
 * WMLVariables object, listens for its property changes and passes each one, on the event thread,
 * to a lazily built table model. That model keeps its own ordered list of names and reads each
 * value live from the variables. Two device properties decide whether the fields can be edited and
 * whether the table or a placeholder message is shown. Picking a row copies it into the fields,
 * and the Set button writes the fields back.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.browser.WMLVariables;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
* WML Browser's variables view.
*/
class WMLVariablesView
    extends JPanel
    implements  Customizer,
                MessageWriters
{
    
    // Constants
    
    private static final String SHORT_TITLE = "wmlvariables.title.short";
    
    /**
     * Each of these constants is a resource key passed to getString, not display text; the
     * localized string comes from Resources.
     */
    private static final String LONG_TITLE = "wmlvariables.title.long";
    
    private static final String CLEAR_BUTTON_LABEL = "wmlvariables.clear.label";
    
    private static final String SET_BUTTON_LABEL = "wmlvariables.set.label";
    
    private static final String NAME_LABEL = "wmlvariables.name.label";
    
    private static final String VALUE_LABEL = "wmlvariables.value.label";
    
    private static final String NO_VARS_TEXT = "wmlvariables.novars.text";
    
    
    // Instance variables
    
    WMLVariables variables;
    
    /**
     * Created only in setObject, so it stays null until a WMLVariables object is attached.
     */
    JTable table;

    /**
     * Shown in place of the table when the device property for variable change notifications is
     * false.
     */
    JTextArea noTable;
    
    JButton clearButton;
    
    private JButton setButton;
    
    JScrollPane tableScroller;

    private VariablesTableModel tableModel;
    
    JTextField nameField;
    
    JTextField valueField;
    
    /**
     * Written by setVarsSettable on whatever thread calls it; read by updateSetButton and by the
     * variable listener on the event thread.
     */
    boolean allowSettingVariables = true;
    
    // Cached class lookups
    
    static Class classWMLVariablesView;
    
    /**
     * Both class fields are filled on first use by loadClass and then reused.
     */
    static Class classString;
    
    
    // Constructors
    
    public WMLVariablesView () {
        
        // The table scroller goes in the centre and the name/value controls go along the south
        // edge.
        super(new BorderLayout());
        
        tableScroller = new JScrollPane();
        add(tableScroller, BorderLayout.CENTER);
        add(createControlPanel(), BorderLayout.SOUTH);
        // The placeholder is disabled so it renders as greyed, read-only text.
        noTable = new JTextArea(getString(NO_VARS_TEXT));
        noTable.setEnabled(false);
        noTable.setFont(LookFactory.getStandardBoldFont());
    }
    
    
    public WMLVariablesView (WMLVariables vars) {
        
        this();
        // setObject does nothing unless the argument is a WMLVariables.
        setObject(vars);
    }
    
    
    // Methods
    
    /**
     * Loads the class by name.
     *
     * @param   s   name of the class to load
     *
     * @return  a <code>Class</code> matching the requested name
     */
    static Class loadClass(String s) {
        
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            
            // The checked exception is turned into an Error so the cached-lookup expressions need
            // no try block or throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    
    private JPanel createControlPanel () {
        
        JPanel p = new JPanel();
        
        JLabel nameLabel = new JLabel(getString(NAME_LABEL), JLabel.RIGHT);
        JLabel valueLabel = new JLabel(getString(VALUE_LABEL), JLabel.RIGHT);
        // The fields and buttons are created here, so this method must run before anything that
        // reads them, including the listeners below.
        nameField = new JTextField(10);
        nameField.setFont(new Font("sansserif", Font.BOLD, 12));
        valueField = new JTextField(10);
        valueField.setFont(new Font("sansserif", Font.BOLD, 12));
        // Every edit of the name field re-checks the Set button, so it is enabled only while the
        // name is non-empty and valid.
        nameField.getDocument().addDocumentListener(
            new DocumentListener() {
                
                public void changedUpdate (DocumentEvent ev) {
                    
                    updateSetButton();
                }
                
                
                public void insertUpdate (DocumentEvent ev) {
                    
                    updateSetButton();
                }
                
                
                public void removeUpdate (DocumentEvent ev) {
                    
                    updateSetButton();
                }
                
            }
        );
        
        clearButton = new JButton(getString(CLEAR_BUTTON_LABEL));
        // Both buttons start disabled; Clear is enabled later by the variable listener once at
        // least one variable exists and setting is allowed.
        clearButton.setEnabled(false);
        clearButton.addActionListener(
            new ActionListener() {
                
                public void actionPerformed (ActionEvent ev) {
                    
                    doClear();
                }
                
            }
        );
        
        setButton = new JButton(getString(SET_BUTTON_LABEL));
        setButton.setEnabled(false);
        setButton.addActionListener(
            new ActionListener() {
                
                public void actionPerformed (ActionEvent ev) {
                    
                    doSet();
                }
                
            }
        );
        
        // Device property listeners cast the new value to Boolean, so the property must carry a
        // Boolean or the cast throws.
        DeviceManager.addPropertyChangeListener(
            "device.browser.supports-external-setvar",
            new PropertyChangeListener() {
                
                public void propertyChange (PropertyChangeEvent ev) {
                    
                    setVarsSettable(((Boolean) ev.getNewValue()).booleanValue());
                }
                
            }
        );
        DeviceManager.addPropertyChangeListener(
            "device.browser.sends-variable-change-notifications",
            new PropertyChangeListener() {
                
                public void propertyChange (PropertyChangeEvent ev) {
                    
                    setVarsGettable(((Boolean) ev.getNewValue()).booleanValue());
                }
                
            }
        );
        
        // Both rows share the smallest height of the three sample components; labels, fields and
        // buttons are then sized in matching pairs.
        int height = LookFactory.getSmallestHeight(nameLabel, nameField, clearButton);
        LookFactory.equalizeSize(nameLabel, valueLabel, 20, height);
        LookFactory.equalizeSize(nameField, valueField, 0, height);
        LookFactory.equalizeSize(clearButton, setButton, 10, height);
        
        Box nameLine = Box.createHorizontalBox();
        nameLine.add(nameLabel);
        nameLine.add(Box.createHorizontalStrut(5));
        nameLine.add(nameField);
        nameLine.add(Box.createHorizontalStrut(20));
        nameLine.add(clearButton);
        
        Box valueLine = Box.createHorizontalBox();
        valueLine.add(valueLabel);
        valueLine.add(Box.createHorizontalStrut(5));
        valueLine.add(valueField);
        valueLine.add(Box.createHorizontalStrut(20));
        valueLine.add(setButton);
        
        // Two rows and one column, with a 1-pixel horizontal gap and a 2-pixel vertical gap.
        p.setLayout(new GridLayout(2, 1, 1, 2));
        p.setBorder(LookFactory.wideBorder());
        p.add(nameLine);
        p.add(valueLine);
        
        // A missing property defaults to true, so a device that does not declare these properties
        // is treated as supporting both setting and notifications.
        setVarsSettable(
            ((Boolean) DeviceManager.getProperties().getValue(
                "device.browser.supports-external-setvar", Boolean.valueOf(true))
            ).booleanValue()
        );
        setVarsGettable(
            ((Boolean) DeviceManager.getProperties().getValue(
                "device.browser.sends-variable-change-notifications", Boolean.valueOf(true))
            ).booleanValue()
        );

        return p;
    }
    
    
    private void doClear () {
        
        // Clearing works only when the variables are editable; the fields are emptied and Set is
        // disabled because no name remains.
        if (variables.isEditable()) {
            
            variables.clear();
            nameField.setText("");
            valueField.setText("");
            setButton.setEnabled(false);
        }
    }
    
    
    private void doSet () {
        
        // doSet needs all of these to hold: the variables are editable, the name is non-empty, and
        // it passes isValidVariableName. An empty name leaves the status line unchanged.
        if (variables.isEditable()) {
            
            String name = nameField.getText();

            if (name != null && name.length() > 0) {
                if (WMLVariables.isValidVariableName(name)) {
                    // Only pass the variable on when a device is connected
                    if (DeviceManager.getCurrentDevice() != null) {
                        variables.set(name, valueField.getText());
                    }
                    // "Ready" is printed whenever the name is valid, even when no device is
                    // connected and nothing was set.
                    StatusMsg.println("Ready");
                }
                else {
                    StatusMsg.println("Illegal variable name");
                }
            }
        }
    }
    
    
    /**
     * Returns the localized long title for this view.
     *
     * @return  the long title
     */
    public static String getLongTitle () {
        
        return getString(LONG_TITLE);
    }
    
    
    private static String getString (String key) {
        
        // The class is resolved on the first call and cached; Resources receives it with a null
        // second argument.
        return Resources.getString(
            (classWMLVariablesView != null ? classWMLVariablesView :
                (classWMLVariablesView = loadClass("com.nokia.wap.sdk.gui.WMLVariablesView"))
            ),
            null, key);
    }
    
    
    final VariablesTableModel getTableModel () {
        
        // The first call creates the model bound to this view. Later calls return the same
        // instance, so the table and the listener share one model.
        if (tableModel == null)
            tableModel = new VariablesTableModel(this);
        
        return tableModel;
    }
    
    
    /**
     * Get the title of this view.
     *
     * @return  the title for this view.
     */
    public static String getTitle () {
        
        return getString(SHORT_TITLE);
    }
    
    
    // Implementation of Customizer
    
    /**
     * Set the object to be edited.
     *
     * @param   bean    An object that is of the type supported by this customizer.
     */
    public void setObject (Object bean) {
        
        if (bean instanceof WMLVariables) {
            
            variables = (WMLVariables) bean;
            variables.addPropertyChangeListener(
                new PropertyChangeListener() {   // Handle changes in variables in the GUI thread
                    
                    public void propertyChange (final PropertyChangeEvent ev)
                    {
                        // Property changes may arrive on any thread, so the model update is posted
                        // to the event thread; ev is final so the Runnable can capture it.
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                
                                public void run ()
                                {
                                    getTableModel().change(
                                        ev.getPropertyName(),
                                        ev.getOldValue(),
                                        ev.getNewValue());
                                    // Clear is re-evaluated after every change. For example,
                                    // removing the last variable makes size() 0 and disables the
                                    // button.
                                    clearButton.setEnabled(
                                        variables.size() > 0 && allowSettingVariables);
                                }
                            }
                        );
                    }
                }
            );
            // The Set button is re-checked now that variables is assigned, because its state
            // depends on isEditable().
            updateSetButton();
            
            table = new JTable(getTableModel());
            
            table.setShowVerticalLines(false);
            table.setGridColor(Color.lightGray);
            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(false);
            table.getTableHeader().setReorderingAllowed(false);
            // Disabling cell selection after enabling row selection leaves whole-row selection
            // only.
            table.setCellSelectionEnabled(false);
            table.setFont(new Font("sansserif", Font.BOLD, 12));
            
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    
                    public void valueChanged (ListSelectionEvent ev) {
                        
                        ListSelectionModel model = table.getSelectionModel();
                        
                        // Events from another model, and events with a negative first index, are
                        // ignored.
                        if (ev.getSource() != model || ev.getFirstIndex() < 0) {
                            return;
                        }
                        
                        // This check uses only isEditable(), not allowSettingVariables.
                        setButton.setEnabled(variables.isEditable());
                        
                        // When nothing is selected, getSelectedRow returns -1. getValueAt returns
                        // "" for an out-of-range row, so both fields are emptied.
                        int row = table.getSelectedRow();
                        String varName = (String) tableModel.getValueAt(row, 0);
                        String value = (String) tableModel.getValueAt(row, 1);
                        nameField.setText(varName);
                        valueField.setText(value);
                    }
                }
            );
            // Applied again here because the table now exists, so the viewport can show it instead
            // of the placeholder.
            setVarsGettable(
                ((Boolean) DeviceManager.getProperties().getValue(
                    "device.browser.sends-variable-change-notifications",
                    Boolean.valueOf(true))).booleanValue()
            );
        }
    }
    
    
    /**
     * The fields and the viewport are changed on the event thread; when gettable is false, the
     * placeholder message replaces the table.
     */
    private void setVarsGettable (final boolean gettable) {
        
        SwingUtilities.invokeLater(
            new Runnable() {
                
                public void run () {
                    
                    nameField.setEnabled(gettable);
                    valueField.setEnabled(gettable);
                    
                    if (gettable) {
                    	
                    	tableScroller.setViewportView(table);
                    }
                    else {
                    	
                    	tableScroller.setViewportView(noTable);
                    }
                }
            }
        );
    }
    
    
    /**
     * The flag changes at once, but the button and field updates are posted to the event thread.
     */
    private void setVarsSettable (boolean settable) {
        
        allowSettingVariables = settable;
        SwingUtilities.invokeLater(
            new Runnable() {
                
                public void run () {
                    
                    updateSetButton();
                    nameField.setEditable(allowSettingVariables);
                    valueField.setEditable(allowSettingVariables);
                }
                
            }
        );
    }
    
    
    private void updateSetButton () {
        
        // When setting is not allowed, Set stays disabled whatever the name holds.
        if (! allowSettingVariables) {
            
            setButton.setEnabled(false);
            return;
        }
        
        String name = nameField.getText();

        // For example, an empty name disables Set, while a valid name enables it only if the
        // variables are editable.
        if (name != null && name.length() > 0 && WMLVariables.isValidVariableName(name)) {
            setButton.setEnabled(variables.isEditable());
        }
        else {
            setButton.setEnabled(false);
        }
    }
    
    
    /**
     * Table model that lists variable names in the order they were first seen; values are not
     * stored but fetched from the owner's variables on each read.
     */
    static class VariablesTableModel
        extends AbstractTableModel
    {
        
        
        // Constants
        
        private final WMLVariablesView owner;
        
        
        // Instance variables
        
        Vector varNames;
        
        
        // Constructors
        
        VariablesTableModel (WMLVariablesView owner) {
            
            this.owner = owner;
        }
        
        
        // Methods
        
        public void change (String name, Object oldval, Object newval) {
            
            // The first change of any kind loads every name, and an event whose name, old value
            // and new value are all null reloads the whole list.
            if (varNames == null) {    // get all initial values
                
                refresh();
            }
            else if (name == null && oldval == null && newval == null) {
                
                refresh();
            }
            else {                  // incremental updates
                
                if (name != null) {
                    
                    // A null old value with a non-null new value means a new variable. With 3 rows
                    // listed, a new name is appended and row 3 is reported inserted; a name
                    // already listed just has its row repainted.
                    if (oldval == null && newval != null) {
                        
                        int row = varNames.indexOf(name);
                        if (row < 0) {
                            
                            row = getRowCount();
                            varNames.addElement(name);
                            fireTableRowsInserted(row, row);
                        }
                        else {
                            fireTableRowsUpdated(row, row);
                        }
                    }
                    else if (oldval != null && newval == null) {
                        
                        // The index is taken before removal so the deleted event reports the row
                        // the name occupied.
                        int row = varNames.indexOf(name);
                        varNames.remove(name);
                        fireTableRowsDeleted(row, row);
                    }
                    else if (oldval != null && newval != null) {
                        
                        // A changed value keeps its row; only that row is repainted.
                        int row = varNames.indexOf(name);
                        fireTableRowsUpdated(row, row);
                    }
                }
            }
        }
        
        
        public Class getColumnClass (int col) {
            
            // Every column holds strings, whatever the column index.
            return classString != null ? classString :
                (classString = loadClass("java.lang.String"));
        }
        
        
        public int getColumnCount () {
            
            // Column 0 is the name and column 1 is the value; getColumnName returns null for any
            // other column.
            return 2;
        }
        
        
        public String getColumnName (int col) {
            
            if (col == 0) {
                
                return getString(NAME_LABEL);
            }
            else if (col == 1) {
                
                return getString(VALUE_LABEL);
            }
            else return null;
        }
        
        
        public int getRowCount () {
            
            // Reports zero rows until the first refresh fills the list.
            return varNames != null ? varNames.size() : 0;
        }
        
        
        public Object getValueAt (int row, int col) {
            
            String val = null;
            
            // Reading a cell before any change event loads the names on demand.
            if (varNames == null)
                refresh();

            if (row >= 0 && row < getRowCount()) {
                
                String name = (String) varNames.elementAt(row);
                
                if (col == 0) {
                    
                    val = name;
                }
                else if (col == 1) {
                    
                    // The value is read live from the variables, so the cell shows the current
                    // value rather than the one carried by the last event.
                    val = owner.variables.get(name);
                }
            }
            // A missing value, an unknown column or a row out of range all come back as an empty
            // string.
            return val != null ? val : "";
        }
        
        
        public void refresh () {
            
            if (varNames == null) {
                
                // The vector is created once and emptied on later refreshes, so the same list
                // object is kept.
                varNames = new Vector(8);
            }
            else {
                
                varNames.removeAllElements();
            }
            
            // Names are copied in the order names() returns them, which sets the row order.
            String[] names = owner.variables.names();
            
            for (int i=0;  i < names.length;  i++) {
                
                varNames.addElement(names[i]);
            }
            // Tells the table that every row may have changed, so it rebuilds its whole view.
            fireTableDataChanged();
        }
        
    }
    
}
