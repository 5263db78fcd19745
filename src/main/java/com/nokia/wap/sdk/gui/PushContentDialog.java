/*
 * Builds a modal Swing dialog for composing a WAP push message as either a Service Indication or a
 * Service Loading, each on its own tab with push-header rows and content rows. Every row's widget
 * is stored in a per-tab Hashtable keyed by the row's label text, and the gen methods read those
 * widgets back by the same keys to assemble a PushMessage with headers and content. Switching tabs
 * sets m_contentType, which decides whose widgets getPushMessage and saveFile read. showDialog
 * blocks until OK, Cancel or a window close, while the two store buttons write the current content
 * to a file as XML text or binary and leave the dialog open.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.http.Header;
import com.nokia.wap.sdk.push.DateTime;
import com.nokia.wap.sdk.push.PushMessage;
import com.nokia.wap.sdk.push.ServiceIndication;
import com.nokia.wap.sdk.push.ServiceLoading;
import com.nokia.wap.sdk.util.FilingManager;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.util.ToolkitFileFilter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Built once through getInstance and reused; the panel itself is the listener for its buttons,
 * combo boxes, text fields and tab pane, so all events arrive in the methods below.
 */
public class PushContentDialog
  extends JPanel
  implements ActionListener, ItemListener, ChangeListener
{
    /**
     * Row labels that double as Hashtable keys; the same string must be used when the row is built
     * and when its widget is looked up, or the lookup returns null and the cast field is
     * dereferenced.
     */
    private static final String TEXT_MESSAGE_KEY = "Text Message";
    private static final String INFO_CLASS1_KEY = "Class 1";
    private static final String INFO_CLASS2_KEY = "Class 2";
    private static final String INFO_CONTENT1_KEY = "Info 1";
    private static final String INFO_CONTENT2_KEY = "Info 2";

    /** Return code from showDialog indicating OK. */
    public static final int OK_OPTION = 1;

    /** Return code from showDialog indicating Cancel. */
    public static final int CANCEL_OPTION = 2;

    /**
     * Default file names offered by saveFile, chosen by tab and by XML or binary form.
     */
    private static final String DEFAULT_SI_SOURCE_NAME = "pushmsg.si";
    private static final String DEFAULT_SI_BINARY_NAME = "pushmsg.sic";

    private static final String DEFAULT_SL_SOURCE_NAME = "pushmsg.sl";
    private static final String DEFAULT_SL_BINARY_NAME = "pushmsg.slc";

    /**
     * Lazily created singleton, so widget contents and defaults persist between showings.
     */
    private static PushContentDialog g_instance = null;
    /**
     * Modal, so showing it blocks the caller until it is hidden or disposed.
     */
    JDialog m_dialog;

    private JPanel m_headers;
    private JPanel m_content;
    private JPanel m_siPane;
    private JPanel m_slPane;

    private JButton m_okButton;
    private JButton m_cancelButton;
    private JButton m_storeXMLButton;
    private JButton m_storeBinButton;

    //--- Dimensional constants ---
    public static final Dimension hpad10 = new Dimension(10, 1);
    /**
     * Sizes of the rigid spacers between buttons and around the button row.
     */
    public static final Dimension vpad10 = new Dimension(1, 10);
    public static final Dimension vpad100 = new Dimension(1, 100);

    /**
     * Values stored in m_contentType; its default of 0 matches neither, and getMessage and
     * getPushMessage then return null.
     */
    private final int SI_CONTENT = 1, SL_CONTENT = 2;

    private int m_contentType;
    /**
     * Set to CANCEL_OPTION by showDialog and changed to OK_OPTION only by the OK button.
     */
    private int m_selected_option;

    /**
     * Row label to JTextField or JComboBox, one table per tab, filled while the tabs are built.
     */
    private Hashtable m_sl_widgets;
    private Hashtable m_si_widgets;

    /**
     * Directory the file chooser was last left in, reused to open the next save dialog there.
     */
    private File m_curDir = null;

    /**
     * Cached by getString on first use so the class is resolved once.
     */
    static Class contentDialogClass;

    //-------------------------------------------------------------------
    private PushContentDialog()
    {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	m_si_widgets = new Hashtable();
	m_sl_widgets = new Hashtable();

	// The hidden JFrame exists only as the dialog's owner, carrying the title and the toolkit
	// icon.
	String title = getString("dialog.title");
	Frame f = new JFrame();
	f.setTitle(title);
	f.setIconImage(Toolkit.getIcon().getImage());
	m_dialog = new JDialog(f, title, true);

	// Closing the window disposes the dialog without touching m_selected_option, so showDialog
	// reports CANCEL_OPTION.
	m_dialog.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e)
		{
		    m_dialog.dispose();
		}
	    });
	// Must come after m_dialog is created, since buildDialog adds this panel to the dialog's
	// content pane and packs it.
	buildDialog();
    }

    //-------------------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
	// Combo boxes and text fields also send action events here; they match no branch and are
	// ignored.
	JComponent comp = (JComponent)e.getSource();

	if (comp == m_okButton)
        {
	    // Hiding the modal dialog lets the blocked show call in showDialog return, which then
	    // reports OK_OPTION.
	    m_selected_option = OK_OPTION;
	    m_dialog.setVisible(false);
	}
	else if (comp == m_cancelButton) {
	    m_dialog.setVisible(false);
	}
	else if (comp == m_storeXMLButton || comp == m_storeBinButton) {
	    // Storing does not hide the dialog, so several files can be saved before OK or Cancel.
	    if (comp == m_storeXMLButton)
		saveFile(true);
	    else
		saveFile(false);
	}
    }

    //-------------------------------------------------------------------
    private void addPushHeaderRows(JPanel pane, String contentType,
				   Hashtable wid)
    {
	// Only Content-Type gets a default value; the other three rows start empty and genPushEnvelope
	// skips them while they stay empty.
	pane.add(getLabelRow("Content-Type", contentType, wid));
	pane.add(getLabelRow("X-Wap-Application-Id", null, wid));
	pane.add(getLabelRow("X-Wap-Content-URI", null, wid));
	pane.add(getLabelRow("X-Wap-Initiator-URI", null, wid));
    }

    //-------------------------------------------------------------------
    private void buildDialog()
    {
	JTabbedPane    tabPane = new JTabbedPane();
	// Registered before the tabs are added, so tab selection changes from here on are reported to
	// stateChanged and update m_contentType.
	tabPane.addChangeListener(this);

	m_siPane = getSIPane();
	tabPane.add(getString("label.si_tab"), m_siPane);
	m_slPane = getSLPane();
	tabPane.add(getString("label.sl_tab"), m_slPane);

	add(tabPane);

	m_okButton = new JButton(getString("label.ok"));
	m_okButton.addActionListener(this);
	m_okButton.setMnemonic('o');

	m_storeXMLButton = new JButton(getString("label.store_xml"));
	m_storeXMLButton.addActionListener(this);
	m_storeXMLButton.setMnemonic('x');

	m_storeBinButton = new JButton(getString("label.store_bin"));
	m_storeBinButton.addActionListener(this);
	m_storeBinButton.setMnemonic('s');

	m_cancelButton = new JButton(getString("label.cancel"));
	m_cancelButton.addActionListener(this);
	m_cancelButton.setMnemonic('c');

	JPanel buttonPanel = new JPanel();
	buttonPanel.add(Box.createRigidArea(hpad10));
	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	buttonPanel.add(m_okButton);
	buttonPanel.add(Box.createRigidArea(hpad10));
	buttonPanel.add(m_storeXMLButton);
	buttonPanel.add(Box.createRigidArea(hpad10));
	buttonPanel.add(m_storeBinButton);
	buttonPanel.add(Box.createRigidArea(hpad10));
	buttonPanel.add(m_cancelButton);
	buttonPanel.add(Box.createRigidArea(hpad10));

	add(Box.createRigidArea(vpad10));
	add(buttonPanel);
	add(Box.createRigidArea(vpad10));

	// pack sizes the dialog to this panel's preferred size; the fixed location puts it 100 pixels
	// from the screen's top left corner.
	m_dialog.getContentPane().add("Center", this);
	m_dialog.pack();
	m_dialog.setLocation(100, 100);
    }

    //-------------------------------------------------------------------
    private void checkTextField(StringBuffer buff, String key)
    {
	Object temp = null;

	JTextField field = (JTextField)m_si_widgets.get(key);
	String text = field.getText();
	if ((text != null) && (text.length() > 0)) {
	    buff.append(new StringBuffer("\t").append(key).
			append("=\"").append(text).append("\"\n").toString());
	}
    }

    //-------------------------------------------------------------------
    static Class loadClass(String s)
    {
	try
	{
	    // Any ClassNotFoundException is rethrown as NoClassDefFoundError, keeping its message, so
	    // callers need no checked-exception handling.
	    return Class.forName(s);
	}
	catch (ClassNotFoundException classnotfoundexception)
	{
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }

    //-------------------------------------------------------------------
    private PushMessage genPushEnvelope(String contentType, Hashtable wids)
    {
	PushMessage pm = new PushMessage();
	// Content-Type is always added from the argument, not from the editable Content-Type row, so
	// edits to that row do not reach the message.
	pm.appendHeader(new Header("Content-Type", contentType));

	// Each optional header is added only when its field holds non-empty text, in the fixed order
	// Application-Id, Content-URI, Initiator-URI.
	JTextField field = (JTextField)wids.get("X-Wap-Application-Id");
	String text = field.getText();
	if ((text != null) && (text.length() > 0)) {
	    pm.appendHeader(new Header("X-Wap-Application-Id", text));
	}

	field = (JTextField)wids.get("X-Wap-Content-URI");
	text = field.getText();
	if ((text != null) && (text.length() > 0)) {
	    pm.appendHeader(new Header("X-Wap-Content-URI", text));
	}

	field = (JTextField)wids.get("X-Wap-Initiator-URI");
	text = field.getText();
	if ((text != null) && (text.length() > 0)) {
	    pm.appendHeader(new Header("X-Wap-Initiator-URI", text));
	}

	return pm;
    }

    //-------------------------------------------------------------------
    private PushMessage genSIMessage()
    {
	PushMessage pm = genPushEnvelope("text/vnd.wap.si", m_si_widgets);

	ServiceIndication si = new ServiceIndication();
	URL url = null;
	JTextField field = (JTextField)m_si_widgets.get("href");
	String text = field.getText();
	// A malformed href is swallowed and leaves the indication's href null, with no error shown
	// here, unlike genSLMessage.
	try {
	    if (text != null)
		url = new URL(text);
	}
	catch (MalformedURLException e) {
	    url = null;
	}
	si.setHref(url);
	// Called before the combo's action is applied below, so a ParseException from setAction leaves
	// whatever setActionMedium set.
	si.setActionMedium();

	JComboBox combo = (JComboBox)m_si_widgets.get("action");
	try {
	    text = (String)combo.getSelectedItem();
	    si.setAction(text);
	}
	catch (ParseException ex) {
	}

	field = (JTextField)m_si_widgets.get("si-id");
	text = field.getText();
	if ((text != null) && (text.length() > 0))
	    si.setID(text);

	JTextField textField = (JTextField)m_si_widgets.get(TEXT_MESSAGE_KEY);
	text = textField.getText();
	// The display text is passed even when empty, unlike si-id and the dates, which are set only
	// when non-empty.
	si.setDisplayMsg(text);

	field = (JTextField)m_si_widgets.get("created");
	text = field.getText();
	// A date that DateTime.stringToDate cannot parse is skipped silently, so the indication is
	// built without that attribute.
	if ((text != null) && (text.length() > 0))
	{
	    Date date;
	    try {
		date = DateTime.stringToDate(text);
		si.setCreated(date);
	    }
	    catch (ParseException ex) {
	    }
	}

	field = (JTextField)m_si_widgets.get("si-expires");
	text = field.getText();
	if ((text != null) && (text.length() > 0))
	{
	    Date date;
	    try {
		date = DateTime.stringToDate(text);
		si.setExpires(date);
	    }
	    catch (ParseException ex) {
	    }
	}

	textField = (JTextField)m_si_widgets.get(INFO_CLASS1_KEY);
	String className = textField.getText();
	// An info item is added only when its class field is non-empty; its content is added as typed,
	// even if empty, and class 1 goes before class 2.
	if ((className != null) && (className.length() > 0))
	{
	    textField = (JTextField)m_si_widgets.get(INFO_CONTENT1_KEY);
	    String content = textField.getText();
	    si.addItem(className, content);
	}

	textField = (JTextField)m_si_widgets.get(INFO_CLASS2_KEY);
	className = textField.getText();
	if ((className != null) && (className.length() > 0))
	{
	    textField = (JTextField)m_si_widgets.get(INFO_CONTENT2_KEY);
	    String content = textField.getText();
	    si.addItem(className, content);
	}

	pm.setContent(si);
	return pm;
    }

    //-------------------------------------------------------------------
    private String genSIText()
    {
	StringBuffer buf = new StringBuffer();
	Object temp = null;

	buf.append("<si>\n  <indication");

	JComboBox combo = (JComboBox)m_si_widgets.get("action");
	String value = (String)combo.getSelectedItem();
	buf.append(new StringBuffer("\taction=\"").
		   append(value).append("\"\n").toString());

	checkTextField(buf, "href");
	checkTextField(buf, "si-id");
	checkTextField(buf, "si-expires");
	checkTextField(buf, "created");
	checkTextField(buf, TEXT_MESSAGE_KEY);

	buf.append("  </indication>\n");

	//--- Info section ---
	String info = null;
	JTextField field =
	    (JTextField)m_si_widgets.get(INFO_CLASS1_KEY);
	String text = field.getText();
	if ((text != null) && (text.length() > 0))
	{
	    field = (JTextField)m_si_widgets.get(INFO_CONTENT1_KEY);
	    info =
		new String(new StringBuffer("\t<item class=\"").
			   append(text).append("\">").
			   append(field.getText()).append("</item>\n").toString());
	}

	field = (JTextField)m_si_widgets.get(INFO_CLASS2_KEY);
	text = field.getText();
	if ((text != null) && (text.length() > 0))
	{
	    field = (JTextField)m_si_widgets.get(INFO_CONTENT2_KEY);
	    info =
		new String(new StringBuffer(info != null ? info : "").
			   append("\t<item class=\"").
			   append(text).append("\">").
			   append(field.getText()).append("</item>\n").toString());
	}

	if (info != null)
	{
	    buf.append("   <info>\n");
	    buf.append(info);
	    buf.append("   </info>\n");
	}

	buf.append("</si>");

	return buf.toString();
    }

    //-------------------------------------------------------------------
    private PushMessage genSLMessage()
    {
	PushMessage pm = genPushEnvelope("text/vnd.wap.sl", m_sl_widgets);

	ServiceLoading sl = new ServiceLoading();
	URL url = null;
	JTextField field = (JTextField)m_sl_widgets.get("href");
	String text = field.getText();
	try {
	    if (text != null)
		url = new URL(text);
	}
	catch (MalformedURLException e) {
	    // An unparseable href is reported on the error writer and the loading gets a null href.
	    url = null;
	    MessageWriters.ErrorMsg.
		println(new StringBuffer("Invalid href: ").
			append(text).toString());
	}
	sl.setHref(url);

	JComboBox combo = (JComboBox)m_sl_widgets.get("action");
	try {
	    // The combo only offers fixed action strings; a ParseException from setAction is ignored
	    // and leaves the action as ServiceLoading sets it by default.
	    sl.setAction((String)combo.getSelectedItem());
	}
	catch (ParseException ex) {
	}

	pm.setContent(sl);
	return pm;
    }

    //-------------------------------------------------------------------
    private String genSLText()
    {
	StringBuffer buf = new StringBuffer();

	buf.append("<sl\n");

	JComboBox combo = (JComboBox)m_sl_widgets.get("action");
	String value = (String)combo.getSelectedItem();
	buf.append(new StringBuffer("\taction=\"").
		   append(value).append("\"\n").toString());

	JTextField field = (JTextField)m_sl_widgets.get("href");
	String text = field.getText();
	buf.append(new StringBuffer("\thref=\"").
		   append(text).append("\"\n").toString());

	buf.append("  >\n</sl>");

	return buf.toString();
    }

    //-------------------------------------------------------------------
    private Box getComboRow(String label, String items[], Hashtable wid)
    {
	// Create the row
	Font font = new Font("sansserif", Font.PLAIN, 12);
	// The combo is registered for action events twice (here and below), so each selection calls
	// actionPerformed twice, where it matches no branch.
	JComboBox combo = new JComboBox(items);
	combo.addActionListener(this);
	combo.addItemListener(this);

	JLabel jlabel = new JLabel("", JLabel.RIGHT);
	jlabel.setFont(font);
	jlabel.setText(label);
	jlabel.setPreferredSize(new Dimension(120, 14));

	// The label text is the widget's lookup key in the tab's Hashtable.
	wid.put(label, combo);
	Box box = Box.createHorizontalBox();
	box.add(Box.createHorizontalStrut(10));
	box.add(jlabel);
	box.add(Box.createHorizontalStrut(10));
	box.add(combo);
	box.add(Box.createHorizontalStrut(10));
	combo.addActionListener(this);

	return box;
    }

    //-------------------------------------------------------------------
    public static PushContentDialog getInstance()
    {
	// Not synchronized; the instance is created on first call and returned unchanged on every
	// later one.
	if (g_instance == null) {
	    g_instance = new PushContentDialog();
	}
	return g_instance;
    }

    //-------------------------------------------------------------------
    private Box getLabelRow(String label, String defaultStr, Hashtable wid)
    {
	Font font = new Font("sansserif", Font.PLAIN, 12);
	Box row = Box.createHorizontalBox();

	// Setup Label
	JLabel jLabel = new JLabel("", JLabel.RIGHT);
	jLabel.setFont(font);
	jLabel.setText(label);
	jLabel.setPreferredSize(new java.awt.Dimension(120, 14));

	// Setup text field to match Label
	JTextField field = new JTextField(15) {
		public java.awt.Dimension getMaximumSize() {
		    java.awt.Dimension dim = super.getMaximumSize();
		    dim.height = getPreferredSize().height;

		    return dim;
		}
		public java.awt.Dimension getMinimumSize() {
		    java.awt.Dimension dim = super.getMinimumSize();
		    dim.height = getPreferredSize().height;

		    return dim;
		}
	    };

	field.addActionListener(this);
	field.setFont(font);
	// A null default leaves the field empty.
	field.setText(defaultStr);

	// Add them all together
	wid.put(label, field);

	row.add(Box.createHorizontalStrut(10));
	row.add(jLabel);
	row.add(Box.createHorizontalStrut(10));
	row.add(field);
	row.add(Box.createHorizontalStrut(10));

	// Return the assembled row
	return row;
    }

    //-------------------------------------------------------------------
    private PushMessage getMessage()
    {
	// Same result as getPushMessage; used by saveFile.
	if (m_contentType == SI_CONTENT)
	    return genSIMessage();
	else if (m_contentType == SL_CONTENT)
	    return genSLMessage();
        else
            return null;
    }

    //-------------------------------------------------------------------
    public PushMessage getPushMessage()
    {
	PushMessage pm = null;

	if (m_contentType == SI_CONTENT)
	    pm = genSIMessage();
	else if (m_contentType == SL_CONTENT)
	    pm = genSLMessage();

	return pm;
    }

    //-------------------------------------------------------------------
    private JPanel getSIPane()
    {
	String actions[] =
	{
	    "signal-high",
	    "signal-medium",
	    "signal-low",
	    "signal-none",
	    "delete"
	};

	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

	JPanel headerPanel = new JPanel();
	headerPanel.setBorder(new TitledBorder(new EtchedBorder(),
					       getString("label.si_hdr_title")));
	headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
	addPushHeaderRows(headerPanel, "text/vnd.wap.si", m_si_widgets);

	JPanel siPanel = new JPanel();
	siPanel.setBorder(new TitledBorder(new EtchedBorder(),
					   getString("label.si_title")));
	siPanel.setLayout(new BoxLayout(siPanel, BoxLayout.Y_AXIS));

	// Both defaults are computed once, when the singleton builds this pane: created is now, and
	// expires is one calendar day later, e.g. created on the 10th gives expires on the 11th at the
	// same time, and they are not refreshed on later showings.
	String created = DateTime.dateToString(new Date());

	Calendar cal = Calendar.getInstance();
	cal.add(Calendar.DATE, 1);
	String expired = DateTime.dateToString(cal.getTime());

	siPanel.add(getComboRow("action", actions, m_si_widgets));
	siPanel.add(getLabelRow("href", "http://", m_si_widgets));
	siPanel.add(getLabelRow("si-id", null, m_si_widgets));
	siPanel.add(getLabelRow("si-expires", expired, m_si_widgets));
	siPanel.add(getLabelRow("created", created, m_si_widgets));

	siPanel.add(getLabelRow(TEXT_MESSAGE_KEY,
				"This is displayed text.", m_si_widgets));

	JPanel infoPanel = new JPanel();
	infoPanel.setBorder(new TitledBorder(new EtchedBorder(),
					     getString("label.si_info_title")));
	infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

	infoPanel.add(getLabelRow(INFO_CLASS1_KEY, null, m_si_widgets));
	infoPanel.add(getLabelRow(INFO_CONTENT1_KEY, null, m_si_widgets));
	infoPanel.add(getLabelRow(INFO_CLASS2_KEY, null, m_si_widgets));
	infoPanel.add(getLabelRow(INFO_CONTENT2_KEY, null, m_si_widgets));

	mainPanel.add(headerPanel);
	mainPanel.add(siPanel);
	mainPanel.add(infoPanel);

	return mainPanel;
    }

    //-------------------------------------------------------------------
    private JPanel getSLPane()
    {
	String actions[] =
	{
	    "execute-high",
	    "execute-low",
	    "cache"
	};

	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

	JPanel headerPanel = new JPanel();
	headerPanel.setBorder(new TitledBorder(new EtchedBorder(),
					       getString("label.sl_hdr_title")));
	headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
	addPushHeaderRows(headerPanel, "text/vnd.wap.sl", m_sl_widgets);

	JPanel slPanel = new JPanel();
	slPanel.setBorder(new TitledBorder(new EtchedBorder(),
					   getString("label.sl_title")));
	slPanel.setLayout(new BoxLayout(slPanel, BoxLayout.Y_AXIS));
	slPanel.add(getComboRow("action", actions, m_sl_widgets));
	slPanel.add(getLabelRow("href", "http://", m_sl_widgets));

	mainPanel.add(headerPanel);
	mainPanel.add(slPanel);

	return mainPanel;
    }

    //-------------------------------------------------------------------
    private static String getString(String s)
    {
	// Looks the key up in the resources tied to this class, resolving and caching the Class object
	// on the first call.
	return Resources.getString(contentDialogClass != null
				   ? contentDialogClass
				   : (contentDialogClass = loadClass("com.nokia.wap.sdk.gui.PushContentDialog")),
				   null, s);
    }

    //-------------------------------------------------------------------
    public void itemStateChanged(ItemEvent e)
    {
	JComponent comp = (JComponent)e.getSource();
    }

    //-------------------------------------------------------------------
    public static void main(String args[])
    {
	PushContentDialog dialog = PushContentDialog.getInstance();

	// Blocks until the modal dialog is hidden or closed, then prints which option was chosen and
	// exits the JVM.
	int rv = dialog.showDialog();
	System.out.println(new StringBuffer("Returned ").
			   append(rv == OK_OPTION ? "OK" : "CANCEL").toString());
	System.exit(0);
    }

    //-------------------------------------------------------------------
    private void saveFile(boolean xmlForm)
    {
	String fileName = null;
	ToolkitFileFilter filter = null;

	// The default file name and file filter depend on both the active tab and the chosen form,
	// e.g. the SL tab in binary form offers pushmsg.slc with the SL binary filter.
	if (m_contentType == SI_CONTENT) {
	    if (xmlForm) {
		fileName = DEFAULT_SI_SOURCE_NAME;
		filter = FilingManager.SI_SOURCE_FILTER;
	    }
	    else {
		fileName = DEFAULT_SI_BINARY_NAME;
		filter = FilingManager.SI_BINARY_FILTER;
	    }
	}
	else if (m_contentType == SL_CONTENT)
	{
	    if (xmlForm) {
		fileName = DEFAULT_SL_SOURCE_NAME;
		filter = FilingManager.SL_SOURCE_FILTER;
	    }
	    else {
		fileName = DEFAULT_SL_BINARY_NAME;
		filter = FilingManager.SL_BINARY_FILTER;
	    }
	}

	JFileChooser fc = new JFileChooser();
	if (m_curDir != null)
	    fc.setCurrentDirectory(m_curDir);
	fc.setSelectedFile(new File(fileName));
	fc.addChoosableFileFilter(filter);

	int rc = fc.showSaveDialog(m_dialog);
	// The directory is remembered even when the user cancels, so the next save opens where they
	// left off.
	m_curDir = fc.getCurrentDirectory();
	if (rc != JFileChooser.APPROVE_OPTION)
	    return;

	MessageWriters.DetailMsg.println(new StringBuffer("Saving as ").
			     append(fc.getSelectedFile() != null
				    ? (fc.getSelectedFile()).getName()
				    : "<none>").toString());

	String msgPath = (fc.getSelectedFile() != null)
	    ? (fc.getSelectedFile()).getPath()
	    : null;

	// The message is built from the widgets only after a path is chosen, so it reflects the fields
	// as they are at save time.
	PushMessage pm = getMessage();
	if (pm == null)
	    return;

	// The shared FilingManager directory is updated only once a message exists to write.
	FilingManager.setCurrentDirectory(fc.getCurrentDirectory());

	if (xmlForm)
	{
	    // The XML form is written through FileWriter, which uses the platform's default character
	    // encoding.
	    String msg = (pm.getContent()).toXML();
	    FileWriter output_stream = null;
	    try {
		output_stream = new FileWriter(msgPath);
		// Write the content.
		output_stream.write(msg, 0, msg.length());
		// Closed explicitly here and again in finally; the second close is guarded and any
		// exception from it is dropped.
		output_stream.close();
	    }
	    catch (IOException ex) {
		MessageWriters.ErrorMsg.
		    println(new StringBuffer("Couldn't write data to ").
			    append(msgPath).toString());
		return;
	    }
	    finally {
		if (output_stream != null)
		    try { output_stream.close(); } catch (IOException e) { }
	    }
	}
	else
	{
	    // The binary form writes the content's toBXML bytes with no headers from the push
	    // envelope, as does the XML branch with toXML.
	    byte msgData[] = (pm.getContent()).toBXML();
	    OutputStream output_stream = null;
	    try {
		output_stream = new FileOutputStream(msgPath);
		// Write the content.
		output_stream.write(msgData, 0, msgData.length);
		output_stream.close();
	    }
	    catch (IOException ex) {
		MessageWriters.ErrorMsg.
		    println(new StringBuffer("Couldn't write data to ").
			    append(msgPath).toString());
		return;
	    }
	    finally {
		if (output_stream != null)
		    try { output_stream.close(); } catch (IOException e) { }
	    }
	}
    }

    //-------------------------------------------------------------------
    public int showDialog()
    {
	// Reset before every showing so that a window close or Cancel reports CANCEL_OPTION even after
	// an earlier OK.
	m_selected_option = CANCEL_OPTION;
	// The deprecated show call blocks for a modal dialog until OK or Cancel hides it or the window
	// close disposes it.
	m_dialog.show();
	return m_selected_option;
    }

    //-------------------------------------------------------------------
    public void stateChanged(ChangeEvent e)
    {
	JTabbedPane pane = (JTabbedPane)e.getSource();
	// Compares the selected panel by identity with the two tab panels; any other component leaves
	// m_contentType unchanged.
	JComponent comp = (JComponent)pane.getSelectedComponent();
	if (comp == m_siPane)
	    m_contentType = SI_CONTENT;
	else if (comp == m_slPane)
	    m_contentType = SL_CONTENT;
    }
}
