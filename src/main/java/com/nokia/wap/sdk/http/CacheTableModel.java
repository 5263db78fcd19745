/*
 * Supplies a Swing JTable with a read-only snapshot of the URL cache, one row per cached
 * URLresponse, with string columns for URL, MIME type and Date header. update() swaps the row list
 * for the one URLCache returns and fires a full data change, while flush() empties the list; every
 * cell lookup goes through getEntry.
 */
package com.nokia.wap.sdk.http;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/*
 * Class CacheTableModel
 */
class CacheTableModel extends AbstractTableModel {
    static Class stringClass;

    private	static String[]	m_headers = new String [] {
        "URL", "MimeType", "Date"
    };


    Integer[]       m_id_list = new Integer[0];

    Vector          m_list = null;
    int             m_max_messages = 1000;
    URLCache        m_ucache = null;


    CacheTableModel() {
        m_list = new Vector(5);
        m_ucache = URLCache.getInstance();
    }

    public void change(String propertyName,
                       Object oldValue,
                       Object newValue) {
        System.out.println("PushView: Got change event!");
    }


    /**
     * Turns the checked ClassNotFoundException into an error so the lookup can sit inside an
     * expression.
     */
    static Class classForName( String name ) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException exn) {
            throw new NoClassDefFoundError(exn.getMessage());
        }
    }


    public void flush() {
        m_list.clear();
        fireTableDataChanged();
    }


    /**
     * Every column reports String; the class is looked up once and kept in the static field.
     */
    public Class getColumnClass(int column) {
        return (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
    }


    public int getColumnCount() {
        return m_headers.length;
    }


    public String getColumnName(int column) {
        return m_headers[column];
    }


    /**
     * Rows past the end give null, which getValueAt passes on as an empty cell.
     */
    public URLresponse getEntry(int row) {
        if ( row >= m_list.size() ) {
            return null;
        }

        return (URLresponse )m_list.elementAt(row);
    }


    public int getRowCount() {
        return m_list.size();
    }


    public Object getValueAt(int row, int column) {
        URLresponse entry = getEntry(row);
        if ( entry == null ) {
            return null;
        }

        switch( column ) {
        case 0:
            return entry.getURL().toString();
        case 1:
            return entry.getMimeType();
        case 2:
            return entry.getHeaderValue("Date");
        default:
            return new String("<?>");
        }
    }


    /**
     * Zero or negative limits are ignored, leaving the previous value (1000 by default).
     */
    public void setMaxMessages(int max) {
        if ( max > 0 ) {
            m_max_messages = max;
        }

        return;
    }


    public void update() {
        m_list =  m_ucache.getCachedResponses();

        fireTableDataChanged();
    }

};
