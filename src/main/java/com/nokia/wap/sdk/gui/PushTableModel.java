/*
 * Holds push messages in a Vector as the rows of a four-column Swing table and decides which of
 * them survive when one is executed. addPushMessage appends up to a cap and, when the gateway
 * preference "http.gateway.push.auto-activate" is true, passes the message straight to
 * execPushMessage. execPushMessage marks expired or replaced entries as zombies, rebuilds the list
 * without them and invokes the new content only if it survived. Each change ends in
 * fireTableDataChanged so an attached JTable redraws.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.http.GatewayLoader;
import com.nokia.wap.sdk.push.PushContent;
import com.nokia.wap.sdk.push.PushMessage;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class PushTableModel extends AbstractTableModel {

	Vector m_list = null;

	private static String[] m_headers = {
		"Type", "ID", "Date", "Message"
	};

	PushTableModel() {
		super();
		m_list = new Vector(10);
	}

	// associated with a message table index.
	Integer[] m_id_list = new Integer[0];

	/**
	 * Row cap checked by addPushMessage: with the default 1000, the 1001st message is dropped
	 * without notice.
	 */
	int m_max_messages = 1000;

	public void addPushMessage(PushMessage pm) {
		if (m_list.size() >= m_max_messages)
			return;
		m_list.add(pm);

		// auto-activate the message if requested.
		if (((Boolean) GatewayLoader
				.getPreferences()
				.getValue(
					"http.gateway.push.auto-activate",
					new Boolean(false)))
				.booleanValue()) {
			// Vector.indexOf matches by equals and returns the first hit, so an equal message
			// already stored yields that earlier position as the row execPushMessage skips.
			int idx = m_list.indexOf(pm);
			PushContent pc = pm.getContent();
			if (pc != null)
				execPushMessage(pm, idx);
		}

		fireTableDataChanged();
	}

	public void change(String name, Object old, Object value) {

	}

	private void debugOut(String msg) {
	}

	public void deletePushMessage(int msg_id) {
		if (msg_id < 0 || msg_id >= m_list.size())
			return;
		m_list.removeElementAt(msg_id);
		fireTableDataChanged();
	}

	public void deletePushMessage(PushMessage pm) {
		if (m_list.removeElement(pm)) {
			fireTableDataChanged();
		}
	}


	public void execPushMessage(PushMessage pm, int idx) {

		// First, determine if the new message would
		// be replaced, or replaces, any old ones in
		// our list.

		PushContent newpc = pm.getContent();

		// Every other row with content is checked: an old row becomes a zombie if it has expired
		// or the new content replaces it, and the new content becomes one if any old row replaces
		// it.
		for (int ki = 0; ki < m_list.size(); ki ++) {
			if (ki == idx)
				continue;		// skip self, if in list.
			PushMessage oldpm = getPushMessage(ki);
			PushContent oldpc = oldpm.getContent();
			if (oldpc == null) {
				continue;
			}

			if (oldpc.hasExpired()) {
				debugOut("Msg " + ki + " has expired!");
				oldpc.setZombie(true);
			}
			if (newpc.replaces(oldpc)) {
				debugOut("Replacing message " + ki);
				oldpc.setZombie(true);
			}

			if (oldpc.replaces(newpc)) {
				debugOut("Inbox msg " + idx + " is replacing selected msg");
				newpc.setZombie(true);
			}
		}

		// now, post-process the new message
		if (newpc.hasExpired()) {
			// it's expired, cannot invoke it
			debugOut("Selected message has expired!");
			newpc.setZombie(true);
		}
		// A "delete" action that was already invoked is marked too, so it leaves the list and is
		// not invoked again.
		if ("delete".equals(newpc.getAction())) {
			if ( newpc.isInvoked() )
				newpc.setZombie( true );
		}
		// replace the list with all those not zombies.
		Enumeration en = m_list.elements();
		// Rows without content are always kept and only zombie contents are left out; m_list is
		// then swapped for this new Vector.
		Vector otav = new Vector(10);
		while (en.hasMoreElements()) {
			PushMessage opm = (PushMessage)en.nextElement();
			PushContent opc = opm.getContent();
			if (opc == null) {
				otav.add(opm);
			} else if (opc.isZombie() == true) {
				debugOut("Delete PM " + opc.getDisplayMsg());
				continue;
			} else {
				otav.add(opm);
			}
		}
		m_list = otav;
		// and finally, execute what was not expired or replaced
		if (!newpc.isZombie())
			newpc.invoke();
		fireTableDataChanged();
	}

	public void flush() {
		m_list.clear();
		fireTableDataChanged();
	}

	public Class getColumnClass(int col) {
		return String.class;
	}
	public int getColumnCount() {
		return m_headers.length;
	}
	public String getColumnName(int col) {
		return m_headers[col];
	}

	public PushMessage getPushMessage(int ri) {
		if (ri < 0 || ri >= m_list.size())
			return null;
		return (PushMessage) m_list.elementAt(ri);
	}

	public int getRowCount() {
		return m_list.size();
	}

	public Object getValueAt(int row, int col) {
		PushMessage pm = getPushMessage(row);
		if (pm == null)
			return null;
		switch (col) {
			case 0 :
				return pm.getContentType();
			case 1 :
				return pm.getID();
			case 2 :
				return pm.getDate();
			case 3 :
				return pm.getMessage();
			default :
				return new String("<?>");
		}
	}
	public void setMaxMessages(int max_m) {
		// Zero or negative values are ignored, and a lower cap does not trim rows already stored.
		if (max_m > 0)
			m_max_messages = max_m;
	}
	public int size() {
		return m_list.size();
	}
}
