/*
 * Shows the URL cache contents in a single non-modal dialog holding a JTable backed by
 * CacheTableModel. The one instance is created on the first getInstance call. Its constructor
 * builds the dialog and registers the panel as a change listener on URLCache, so each cache change
 * reloads the table and re-announces the changed response's URL, MIME type and the current time as
 * property changes. showDialog also reloads the table before display, and main seeds one fake
 * entry so the dialog can be shown standalone.
 */
package com.nokia.wap.sdk.http;

import com.nokia.wap.sdk.push.DateTime;
import com.nokia.wap.sdk.util.Resources;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CacheView extends javax.swing.JPanel implements ChangeListener {

    /**
     * Field CACHEVIEW_TITLE
     */
    private static final String CACHEVIEW_TITLE = "title";

    /* Field names found in the cache model URLresponse items */
    public static final String URL_NAME = "URL";
    /**
     * These names, with URL_NAME, are the property names that stateChanged fires.
     */
    public static final String DATE_NAME = "Date";
    public static final String MIME_TYPE_NAME = "MIME-Type";

    private static CacheView g_instance = null;
    JDialog m_dialog;
    private JPanel m_content;
    private CacheTableModel m_tm = null;
    private URLCache m_cache = null;
    private javax.swing.JTable  m_jt = null;

    /** Cached class reference used for resource lookup */
    static Class cacheViewClass;


    private CacheView() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The frame is never shown; it only serves as the dialog's owner.
        JFrame frame = new javax.swing.JFrame();
        m_dialog = new javax.swing.JDialog(frame, "URL Cache", false);  // not modal
        m_dialog.addWindowListener(
            new java.awt.event.WindowAdapter() {
                /**
                 * Method windowClosing
                 */
                public void windowClosing(WindowEvent we) {
                    m_dialog.dispose();
                }
            }
        );

        m_cache = URLCache.getInstance();
        // stateChanged reads the table model that buildDialog creates on the next line.
        m_cache.addChangeListener(this);
        buildDialog();
    }


    /**
     * The table panel goes into this panel, which fills the dialog's center; pack sizes the dialog
     * to the table's preferred size before it is placed at 100,100.
     */
    private void   buildDialog() {
        Component sp1 = createCacheTable();

        add(sp1);
        m_dialog.getContentPane().add("Center", this);

        // Resize
        m_dialog.pack();

        m_dialog.setLocation(100, 100);
    }


    /**
     * Method classForName
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exn) {
            throw new NoClassDefFoundError(exn.getMessage());
        }
    }


    private    Component    createCacheTable() {
        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // The title text comes from the resource bundle under the key "title".
        TitledBorder lineBorder = new TitledBorder(new EmptyBorder(3, 3,
            3, 3), getString(CACHEVIEW_TITLE));

        lineBorder.setTitleFont(new Font("TimesRoman", Font.BOLD, 14));

        CompoundBorder cb = new CompoundBorder(new BevelBorder(BevelBorder.RAISED), lineBorder);

        panel.setBorder(cb);

        m_tm = new CacheTableModel();
        m_jt = new JTable(m_tm);
        // With row, column and cell selection all turned off, the table serves only for display.
        m_jt.setRowSelectionAllowed(false);
        m_jt.setColumnSelectionAllowed(false);
        m_jt.setCellSelectionEnabled(false);
        m_jt.getTableHeader().setReorderingAllowed(false);
        m_jt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_jt.setBackground(java.awt.Color.white);

        m_jt.getSelectionModel();

        JScrollPane sp = new JScrollPane(m_jt);

        panel.add(sp);

        return panel;
    }


    private void debugOut(String s) {
        System.out.println("Pushview: " + s);
    }


    public static CacheView getInstance() {
        if ( g_instance == null ) {
            g_instance = new CacheView();
        }

        return g_instance;
    }


    /**
     * The class reference is resolved by name once and cached for later lookups.
     */
    private static String getString(String id) {
        return Resources.getString((cacheViewClass != null ? cacheViewClass
                                    :
                                    (cacheViewClass =
                                         classForName("com.nokia.wap.sdk.http.CacheView"))),
                                   null, id);
    }


    public static void main(String[] args) {
        // fake a cache entry

        setupCache();

        getInstance().showDialog();
    }


    private static void setupCache() {
        URL url = null;

        try {
            url = new URL("http://test1");
        } catch (MalformedURLException me) {
            System.out.println("Bad URL in main()");
            System.exit(1);
        }

        URLCache cache = URLCache.getInstance();
        URLrequest request = new URLrequest(url);
        URLresponse reply = new URLresponse();

        reply.setURL(url);

        Header header = new Header("Date",
                                   DateTime.dateToString(new java.util.Date()));

        reply.replaceHeader(header);
        cache.putReply(request, reply);
    }


    /**
     * Reloads the model first so the dialog opens on the cache's current contents.
     */
    public void showDialog() {
        m_tm.update();
        m_dialog.show();
    }


    /**
     * @param       e       A ChangeEvent object
     * @see         ChangeEvent
     */
    public void stateChanged(ChangeEvent e) {
        System.out.println("CacheView: Got Change!");
        m_tm.update();

        // The event source must be a URLresponse; any other source type fails this cast with a
        // ClassCastException.
        URLresponse r = (URLresponse )e.getSource();

        if ( r == null ) {
            return;
        }

        URL url = r.getURL();

        if ( url == null ) {
            // The changed value travels as the old value, with null as the new one.
            firePropertyChange(URL_NAME, "<Unknown URL>", null);

        } else {
            firePropertyChange(URL_NAME, url.toExternalForm(), null);
        }

        firePropertyChange(MIME_TYPE_NAME, r.getMimeType(), null);
        // The date fired is the time of the event, not the response's Date header.
        firePropertyChange(DATE_NAME,
                           DateTime.dateToString(new java.util.Date()), null);
    }
};
