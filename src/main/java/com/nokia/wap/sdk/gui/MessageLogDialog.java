/*
 * Registers two writers on the shared message log, one for ERROR and one for CRITICAL messages.
 * Each written message, minus trailing line breaks, is shown as an error dialog over the current
 * parent component. Each writer is created once on first use and cached.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.util.MessageLog;

import java.awt.Component;
import java.io.Writer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class shows a javax.swing.JOptionPane with message(s) that got logged with
 * the message consumer.
 */
public class MessageLogDialog
{
	private MessageLog messages = null;
	Component parent = null;
	private Writer writer = null;
	private Writer criticalWriter = null;

	public MessageLogDialog (final Component c)
	{
		super ();
		parent = c;
		setObject (MessageLog.getInstance ());
	}

	private Writer getCriticalWriter ()
	{
		if (criticalWriter == null) criticalWriter = new Writer ()
		{
			public void close ()                    {}
			public void flush ()                    {}
			public synchronized void write (char[] cbuf, int off, int len)
			{
				if (cbuf != null && len > 0)
				{
					String s = new String (cbuf, off, len);
					// Trailing CR and LF characters are removed, so "Disk full\r\n" shows "Disk
					// full". A write made only of line breaks shows no dialog.
					while (s.length () > 0 && (s.endsWith ("\r") || s.endsWith ("\n"))) 
						s = s.substring (0, s.length () - 1);
					if (s.length () > 0) showDialog ("Critical Error", s);
				}
			}
		};
		return criticalWriter;
	}

	private Writer getErrorWriter ()
	{
		if (writer == null) writer = new Writer ()
		{
			public void close ()                    {}
			public void flush ()                    {}
			public synchronized void write (char[] cbuf, int off, int len)
			{
				if (cbuf != null && len > 0)
				{
					String s = new String (cbuf, off, len);
					while (s.length () > 0 && (s.endsWith ("\r") || s.endsWith ("\n"))) 
						s = s.substring (0, s.length () - 1);
					if (s.length () > 0) showDialog ("Error", s);
				}
			}
		};
		return writer;
	}

	public Component getParent ()
	{
		return parent;
	}

	/**
	 * Objects other than a MessageLog are ignored. A failure to register one writer is swallowed
	 * so the other is still tried. The cached writers mean a repeat call registers the same
	 * instances.
	 */
	public void setObject (final Object o)
	{
		if (o instanceof MessageLog)
		{
			messages = (MessageLog)o;
			try
			{
				messages.addConsumer (getErrorWriter (), MessageLog.ERROR);
			}
			catch (Exception ignored) {}
			try
			{
				messages.addConsumer (getCriticalWriter (), MessageLog.CRITICAL);
			}
			catch (Exception ignored) {}
		}
	}
			
	public void setParent (final Component c)
	{
		parent = c;
	}

	/**
	 * Queued on the event thread so writers can be called from any thread. parent is read when the
	 * dialog runs, so a later setParent still applies.
	 */
	final void showDialog (final String title, final String msg)
	{
		SwingUtilities.invokeLater (new Runnable ()
		{
			public void run ()
			{
				JOptionPane.showMessageDialog (parent, msg, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
