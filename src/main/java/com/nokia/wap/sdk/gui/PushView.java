/*
 * Builds a Swing panel with an inbox table, a headers pane above a content pane, and a row of
 * buttons for creating, opening, executing, deleting and flushing push messages. Messages come
 * from the URLloader singleton: the constructor drains its queue, then an action listener pulls
 * one message per event into the PushTableModel. Selecting a row fills both panes and enables
 * execute and delete. The device property "device.browser.listens-for-push-messages" toggles every
 * control and swaps the table for a placeholder text whenever push is not received.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.http.URLutil;
import com.nokia.wap.sdk.push.PushContent;
import com.nokia.wap.sdk.push.PushDecoderFactory;
import com.nokia.wap.sdk.push.PushMessage;
import com.nokia.wap.sdk.push.SIBuilder;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A class (for arbitrary parents) which displays
 * a GUI for Push messages.
 */
class PushView extends javax.swing.JPanel implements javax.swing.event.ListSelectionListener {
	private static String DO_EXECUTE = "push.control.execute";
	private static String DO_DELETE = "push.control.delete";
	private static String DO_CREATE = "push.control.create";
	private static String DO_OPEN = "push.control.open";
	private static String DO_FLUSH = "push.control.flush";
	private static String DO_AUTO_INVOKE = "push.control.auto-invoke";

	private static String LONG_TITLE = "push.title.long";
	private static String SHORT_TITLE = "push.title.short";

	private static String RCV_TITLE = "push.receiving.label";
	private static String INBOX_TITLE = "push.inbox.label";
	private static String MSG_TITLE = "push.message.label";
	private static String HDR_TITLE = "push.headers.label";

	private static final String NO_PUSH_TEXT = "push.nopush.text";


	/**
	 * Created in createInboxPanel; the constructor's loader listener and drain loop use it, so
	 * that panel must be built first.
	 */
	private PushTableModel m_tm = null;

	JTable m_jt = null;
	JTextArea m_text = null;
	private JScrollPane m_text_sp = null;
	JTextArea m_headers = null;
	private JScrollPane m_headers_sp = null;

	/**
	 * Shared by every instance; genPushMessage takes an ID from it and then advances it, giving
	 * "1", "2" and so on.
	 */
	private static int m_counter = 1;

	URLloader m_ul = null;
	JButton m_execB = null;
	JButton m_delB = null;
	JButton m_openB = null;
	JButton m_createB = null;
	JButton m_flushB = null;

	JScrollPane m_listsp = null;

	File m_curDir = null;

	private File m_sourceFile = null;

	JTextArea noTable = new JTextArea();

	public PushView() {
		super();

		noTable = new JTextArea( getString( NO_PUSH_TEXT ) );
		noTable.setEnabled( false );
		noTable.setFont( LookFactory.getStandardBoldFont() );

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		Component panes_comp = createInboxPanel();
		gbc.fill = GridBagConstraints.BOTH;
		// The inbox and the message panel both get weighty 0.5, so they split extra height evenly
		// while the control row below keeps its preferred height.
		gbc.weightx = 1.0;
		gbc.weighty = 0.5;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(panes_comp, gbc);
		add(panes_comp);
		JComponent mp = createMessagePanel();
		mp.setBorder(LookFactory.wideBorder());
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(mp, gbc);
		add(mp);
		Insets toolbar_insets =
			LookFactory.wideBorder().getBorderInsets(mp);
		// The toolbar reuses the message panel's side and bottom insets so its buttons line up
		// with the panes, with no gap added above.
		toolbar_insets.top = 0;
		JComponent cp = createControlPanel();
		cp.setBorder(new javax.swing.border.EmptyBorder(toolbar_insets));
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(cp, gbc);
		add(cp);

		// listen for pushes on the loader
		m_ul = URLloader.getInstance();
		m_ul.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// an ActionEvent really means a Push Notification.
				debugOut("Got Push Event!");
				// One message is pulled per event; a null result is ignored so a spurious event
				// adds no row.
				PushMessage pm = m_ul.getNextPushMessage();
				if (pm == null) {
					debugOut("...but no Push message?!");
					return;
				}
				m_tm.addPushMessage(pm);
			}
		});

		// make sure we pick up existing messages
		PushMessage pm = m_ul.getNextPushMessage();
		// Drains whatever the loader already holds, calling addPushMessage on each until
		// getNextPushMessage returns null.
		while (pm != null) {
			m_tm.addPushMessage(pm);
			pm = m_ul.getNextPushMessage();
		}

		DeviceManager.addPropertyChangeListener( "device.browser.listens-for-push-messages", new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent pce ) {
				// The new property value is cast to Boolean, so the event must carry one.
				setPushUsable( ((Boolean)pce.getNewValue()).booleanValue() );
			}
		} );

		// An unset property counts as true, so the view starts usable.
		Boolean w = (Boolean) DeviceManager.getProperties().getValue( "device.browser.listens-for-push-messages", new Boolean( true ) );

		setPushUsable( w.booleanValue() );

	} // end constructor

	public void addPushMessage(PushMessage pm) {
		debugOut("PushView: Add push msg");
		m_tm.addPushMessage(pm);
	}

	/**
	 * Sizes the inner columns to fit their header
	 * and cell text.
	 */
	public void adjustColumnWidths() {
		JTableHeader head = m_jt.getTableHeader();
		FontMetrics fm = head.getFontMetrics(head.getFont());
		TableColumnModel tcm = m_jt.getColumnModel();
		TableColumn col = null;
		// Only view columns from 1 up to the third-to-last are sized; with the four headers that
		// is column 1 alone, and its width becomes the widest of its header and cell strings plus
		// 10 pixels, fixed as both minimum and maximum.
		for (int ki = 1; ki < (tcm.getColumnCount() - 2); ki ++) {
			col = tcm.getColumn(ki);
			int colidx = col.getModelIndex();
			int width = fm.stringWidth(m_tm.getColumnName(colidx));
			for (int kj = 0; kj < m_tm.getRowCount(); kj ++) {
				int nw = fm.stringWidth(
					(String)m_tm.getValueAt(kj, colidx));
				if (nw > width) width = nw;
			}
			col.setMinWidth(width + 10);
			col.setMaxWidth(width + 10);
		}
	}
	private JComponent createControlPanel() {
		JPanel tp = new JPanel();
		tp.setLayout(new javax.swing.BoxLayout(tp, javax.swing.BoxLayout.X_AXIS));
		m_createB = new JButton(getString(DO_CREATE));
		m_createB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ev) {
				debugOut("Got " + ev.getActionCommand());
				PushContentDialog pcd = PushContentDialog.getInstance();
				int retval = pcd.showDialog();
				// Only a return of 1 from showDialog leads to reading a message from the dialog,
				// and a null message is skipped.
				if (retval == 1) {
					PushMessage pm = pcd.getPushMessage();
					// The message is handed to the loader, not to the table model.
					if (pm != null) m_ul.addPushMessage(pm);
				}
				return;
			}
		});
		m_openB = new JButton(getString(DO_OPEN));
		m_openB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ev) {
				debugOut("Got " + ev.getActionCommand());

				// Use JFileChooser
				JFileChooser fc = new JFileChooser();
				//Set current directory, if we have one.
				if (m_curDir != null) {
					fc.setCurrentDirectory(m_curDir);
				}
				// Handle open button action.
				int retval = fc.showOpenDialog(tp);
				// The directory is kept even when the dialog is cancelled, so the next dialog
				// opens there.
				m_curDir = fc.getCurrentDirectory();
				// get the file
				if (retval == JFileChooser.APPROVE_OPTION) {
					debugOut("Opening file " +
						((fc.getSelectedFile() != null) ?
						 fc.getSelectedFile().getName() :
						 "<none>"));
					String path =
						(fc.getSelectedFile() != null) ?
							fc.getSelectedFile().getPath() : null;
					if (path != null) {
						PushMessage pm = readFile(path);
						if (pm != null)
							m_ul.addPushMessage(pm);
					}
				}
			}
		});
		m_execB = new JButton(getString(DO_EXECUTE));
		m_execB.getModel().setEnabled(false);
		m_execB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ev) {
				// With no selection getSelectedRow gives -1, which getPushMessage turns into null,
				// so nothing runs.
				int idx = m_jt.getSelectedRow();
				PushMessage pm = m_tm.getPushMessage(idx);
				if (pm == null) {
					return;
				}
				debugOut("Executing row " + idx + " Message " + pm.getID());
				// execute the message
				if (pm.getContent() != null)
					m_tm.execPushMessage(pm, idx);
				else {
					debugOut("Null contents: can't invoke");
				}
			}
		});
		m_delB = new JButton(getString(DO_DELETE));
		m_delB.getModel().setEnabled(false);
		m_delB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ev) {
				// With no valid row the panes are still cleared and the selection buttons
				// disabled.
				int idx = m_jt.getSelectedRow();
				PushMessage pm = m_tm.getPushMessage(idx);
				if (pm == null) {
					m_text.setText("");
					m_headers.setText("");
					setMessageSelectedButtons(false);
					return;
				}
				debugOut("Deleting row " + idx + " Message ID " + pm.getID());
				m_tm.deletePushMessage(idx);
				// The panes still show the deleted message, so they are cleared here.
				m_text.setText("");
				m_headers.setText("");
				setMessageSelectedButtons(false);
			}
		});
		m_flushB = new JButton(getString(DO_FLUSH));
		m_flushB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ev) {
				debugOut("Got " + ev.getActionCommand());
				// Clears every row, then empties both panes and disables execute and delete.
				m_tm.flush();
				m_text.setText("");
				m_headers.setText("");
				setMessageSelectedButtons(false);
			}
		});

		tp.add(m_createB);
		tp.add(m_openB);
		tp.add(Box.createHorizontalGlue());
		tp.add(m_execB);
		tp.add(Box.createHorizontalGlue());
		tp.add(m_delB);
		tp.add(m_flushB);
		return tp;
	}
	/**
	 * Creates the inbox table inside a scroll pane.
	 */
	private Component createInboxPanel() {

		m_tm = new PushTableModel();
		m_jt = new JTable(m_tm);
		m_jt.setRowSelectionAllowed(true);
		m_jt.setColumnSelectionAllowed(false);
		m_jt.setCellSelectionEnabled(false);
		m_jt.getTableHeader().setReorderingAllowed(false);
		// Single selection keeps getSelectedRow pointing at the one row the panes and buttons act
		// on.
		m_jt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_jt.setBackground(java.awt.Color.white);
		m_jt.setGridColor(Color.lightGray);
		m_jt.setShowVerticalLines(false);
		// This panel receives each selection change through valueChanged.
		m_jt.getSelectionModel().addListSelectionListener(this);

		m_listsp = new JScrollPane(m_jt);
		return m_listsp;
	}
	/**
	 * @return a JComponent whose containers have been initialized.
	 */
	private JPanel createMessagePanel() {
		JPanel mp = new JPanel();
		mp.setLayout(new javax.swing.BoxLayout(mp, javax.swing.BoxLayout.Y_AXIS));

		m_text = new JTextArea("<Push Message Content>", 6, 50);
		m_text.setFont(LookFactory.getStandardCodeFont());
		m_text.setEditable(false);
		m_text.setLineWrap(false);
		m_text.setTabSize(4);
		m_text.setOpaque(true);
		m_text_sp = new JScrollPane(m_text);

		m_headers = new JTextArea("<Push Message Headers>", 4, 50);
		m_headers.setFont(LookFactory.getStandardBoldFont());
		m_headers.setEditable(false);
		m_headers.setLineWrap(false);
		m_headers.setTabSize(4);
		m_headers.setOpaque(true);
		m_headers_sp = new JScrollPane(m_headers);

		mp.add(m_headers_sp);
		mp.add(m_text_sp);
		return mp;
	}

	// for debugging --------------------------------------------
	final void debugOut(String str) {
	}

	/**
	 * @return an example Push Message with an SI body.
	 */
	public static PushMessage genPushMessage() {
		// Header text with an example content type, application id, initiator and today's date,
		// one header per line.
		String msg = "Content-Type:application/vnd.wap.sic" + "\n" +
					 "X-Wap-Application-Id: 1\n" +
					 "X-Wap-Initiator-URI: http://internal.test\n" +
					 "Date:" + DateFormat.getDateInstance().format(new Date());
		byte[] si_b = SIBuilder.getExampleBytecode();
		PushMessage pm = new PushMessage(msg);
		PushContent content =
			PushDecoderFactory.decodePushMessage(si_b, pm);
		// Assigns the next static counter value as the ID, so each generated message differs from
		// the last.
		content.setID(Integer.toString(m_counter ++)); // this is an arg
		pm.setData(si_b);
		pm.setContent(content);
		return pm;
	}

	public String getLongTitle() {
		return getString(LONG_TITLE);
	}

	/**
	 * @return the file from which this message was created.
	 */
	public File getSourceFile() {
		return m_sourceFile;
	}

	private static String getString(String key) {
		// Strings come from the resources keyed to PushView, so each key constant above names an
		// entry there.
		return Resources.getString(PushView.class, null, key);
	}

	public PushTableModel getTableModel() {
		return m_tm;
	}

	public String getTitle() {
		return getString(SHORT_TITLE);
	}
	public static void main(String[] argv) {
		PushView pv = new PushView();
		JFrame f = new JFrame();
		Container c = f.getContentPane();
		c.add(pv, BorderLayout.CENTER);
		f.setSize(600,300);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				System.exit(0);
			}
		});
		f.setVisible(true);
		// A generated example message is added once the demonstration frame is visible.
		pv.addPushMessage(PushView.genPushMessage());
	}
	final PushMessage readFile(String path) {

		// make sure we can support it.
		if (!PushDecoderFactory.isFileExtSupported(path))
			return null;

		FileInputStream fis = null;
		BufferedInputStream bis;
		byte[] data = null;
		try {
			fis = new FileInputStream(path);
			bis = new BufferedInputStream(fis);
		} catch (FileNotFoundException fne) {
			debugOut("Couldn't open " + path);
			return null;
		}
		try {
			// Failure to open or to read the file yields null.
			data = URLutil.convertStream(bis);
		} catch (IOException ioe) {
			debugOut("Couldn't read " + path);
			return null;
		}
		PushMessage pm = new PushMessage(data, null);
		PushContent pc =
			PushDecoderFactory.decodePushMessage(
				data, pm);
		if (pc == null) {
			debugOut("Couldn't decode Push Message");
			// A message whose data does not decode is still returned, without content; the execute
			// action logs such rows and does not run them.
			return pm;
		}
		pm.setContent(pc);
		return pm;
	}
	private void setMessageSelectedButtons(boolean selected) {
		m_delB.getModel().setEnabled(selected);
		m_execB.getModel().setEnabled(selected);
	}
	private void setPushUsable(
		final boolean getsPush ) {
		// Runs the Swing updates on the event dispatch thread, whichever thread delivers the
		// property change.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				m_execB.setEnabled( getsPush );
				m_delB.setEnabled( getsPush );
				m_openB.setEnabled( getsPush );
				m_createB.setEnabled( getsPush );
				m_flushB.setEnabled( getsPush );

				m_headers.setEnabled( getsPush );
				m_text.setEnabled( getsPush );

				// When push is not received, the scroll pane shows the disabled placeholder text
				// instead of the table.
				if( getsPush )
					m_listsp.setViewportView( m_jt );
				else
					m_listsp.setViewportView( noTable );
			}
		} );
	}
	/**
	 * Sets the file from which this message was created.
	 * @param file the open file for this message.
	 */
	public void setSourceFile(File file) {
		m_sourceFile = file;
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
		// a list selection event really means a message selection
		if (lse.getValueIsAdjusting() == true) {
			debugOut("Selecting list item (adjusting..)");
		} else
			debugOut("Got list item: " + lse.toString());
		int idx = m_jt.getSelectedRow();
		PushMessage pm = m_tm.getPushMessage(idx);
		if (pm != null) {
			m_headers.setText(pm.getHeaderText());
			// Caret set to 0 so each pane shows the start of its text instead of the end.
			m_headers.setCaretPosition(0);
			m_text.setText(pm.getContentText());
			m_text.setCaretPosition(0);
			setMessageSelectedButtons(true);
			return;
		}
		// else, null
		setMessageSelectedButtons(false);
		return;
	}

} // end class
