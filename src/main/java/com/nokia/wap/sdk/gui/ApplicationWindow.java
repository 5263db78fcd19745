package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.device.DeviceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * The main window of the toolkit, a frame holding the application component and its menu bar.
 * Moving, resizing, iconifying and closing the window are reported to the property change
 * listeners as application.window.location (Point), .size (Dimension), .iconified (Boolean) and
 * .visible (Boolean; closing the window reports false and leaves the decision to the listener).
 */
public class ApplicationWindow
{
	private final JFrame frame = new JFrame();
	private final PropertyChangeSupport propChange = new PropertyChangeSupport(this);

	public ApplicationWindow()
	{
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				propChange.firePropertyChange("application.window.visible", Boolean.TRUE, Boolean.FALSE);
			}
			public void windowIconified(WindowEvent e)
			{
				propChange.firePropertyChange("application.window.iconified", Boolean.FALSE, Boolean.TRUE);
			}
			public void windowDeiconified(WindowEvent e)
			{
				propChange.firePropertyChange("application.window.iconified", Boolean.TRUE, Boolean.FALSE);
			}
		});
		frame.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e)
			{
				propChange.firePropertyChange("application.window.location", null, frame.getLocation());
			}
			public void componentResized(ComponentEvent e)
			{
				propChange.firePropertyChange("application.window.size", null, frame.getSize());
			}
		});
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propChange.addPropertyChangeListener(listener);
	}

	public JMenuBar getMenuBar()
	{
		return frame.getJMenuBar();
	}

	/**
	 * Puts the component in the window. The toolkit UI brings its menu bar, which is installed
	 * here before the device menu is filled in.
	 */
	public void setApplicationComponent(JComponent component)
	{
		frame.getContentPane().add(component, BorderLayout.CENTER);
		if (component instanceof ToolkitUI)
		{
			frame.setJMenuBar(((ToolkitUI)component).menuBar);
			DeviceManager.createDeviceSelectionMenu();
		}
		frame.validate();
	}

	public int showConfirmDialog(String message, String title, int optionType)
	{
		return JOptionPane.showConfirmDialog(frame, message, title, optionType);
	}

	public void setWindowIcon(ImageIcon icon)
	{
		if (icon != null)
		{
			frame.setIconImage(icon.getImage());
		}
	}

	public void setWindowIconified(boolean iconified)
	{
		frame.setExtendedState(iconified ? Frame.ICONIFIED : Frame.NORMAL);
	}

	public void setWindowLocation(Point location)
	{
		frame.setLocation(location);
	}

	public void setWindowSize(Dimension size)
	{
		frame.setSize(size);
	}

	public void setWindowTitle(String title)
	{
		frame.setTitle(title);
	}

	public void setWindowVisible(boolean visible)
	{
		frame.setVisible(visible);
		if (visible)
		{
			frame.toFront();
		}
	}
}
