/*
 * Lets each registered component live either as a tab in one shared tabbed pane or in its own
 * frame, and moves components between the two. It keeps a component-to-frame map and its inverse
 * in step, and the tabbed-or-framed choice for a component is read from these maps. One window
 * listener is shared by every detached frame and by the pane's own top-level window, and tab
 * selection changes also report in. Both paths call processNewComponentActive, which records the
 * active component and fires a property change to registered listeners.
 */
package com.nokia.wap.sdk.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/*
* Need: To have a container that may or may not be a tabbed pane, it may be arranged differently.
*/
class ApplicationWindowsManager
{
	/**
	 * Tabbed pane that reports every selection change to the manager as the new active component.
	 */
	static class AppJTabbedPane extends JTabbedPane
	{
		private Window topLevelAncestor;

		final ApplicationWindowsManager windowsManager;

		public AppJTabbedPane (ApplicationWindowsManager m)
		{
			windowsManager = m;
			topLevelAncestor = null;
			super.addChangeListener (new javax.swing.event.ChangeListener ()
			{
				public void stateChanged (final javax.swing.event.ChangeEvent e)
				{
					windowsManager.processNewComponentActive (getSelectedComponent ());
				}
			});
		}

		/**
		 * Runs whenever the pane joins a hierarchy. It moves the shared window listener off the
		 * previous top-level window and onto the current one, so the old window stops reporting
		 * activations.
		 */
		public void addNotify ()
		{
			super.addNotify ();
			if (topLevelAncestor != null)
				topLevelAncestor.removeWindowListener (windowsManager.tabPaneWindowAdapter);

			final Container i = getTopLevelAncestor ();
			if (i instanceof Window)
			{
				topLevelAncestor = (Window)i;
				topLevelAncestor.addWindowListener (windowsManager.tabPaneWindowAdapter);
			}
		}

		/**
		 * Returns the deepest visible component under (x, y) among the tab components, translating
		 * the point into each child's coordinates. It returns null outside the pane and the pane
		 * itself when no visible child is hit.
		 */
		public Component findComponentAt (int x, int y)
		{
			if (!contains (x, y)) return null;
			Component c;
			for (int i = 0, j = this.getComponentCount (); i < j; i ++)
			{
				c = getComponentAt (i);
				if (c == null) continue;
				if (c instanceof Container)
				{
					// A hidden container is not searched; c stays as that container and the
					// visibility check below skips it.
					if (c.isVisible ())
						c = ((Container)c).findComponentAt (x - c.getX (), y - c.getY ());
				}
				else
					c = c.getComponentAt (x - c.getX (), y - c.getY ());
				if (c != null && c.isVisible ()) return c;
			}
			return this;
		}
	}

	public static final String activeComponentChangedProperty = "activeComponentChangedProperty";

	protected final JTabbedPane tabbedPane = new AppJTabbedPane (this);
	/**
	 * Activating a detached frame makes its component active. A window with no map entry, such as
	 * the main window, makes the selected tab active.
	 */
	private final WindowAdapter tabPaneWindowAdapter = new WindowAdapter ()
	{
		public void windowActivated (final WindowEvent evt)
		{
			Component c = (Component) framesToComponent.get (evt.getWindow ());
			if (c == null) c = getJTabbedPane ().getSelectedComponent ();
			processNewComponentActive (c);
		}
	};
	/**
	 * Inverse of framesToComponent; makeFrame adds to both maps and removeFrame removes from both.
	 */
	protected Hashtable componentsToFrame = new Hashtable (6);
	protected Hashtable framesToComponent = new Hashtable (6);
	protected final ChangeEvent changeEvent = new ChangeEvent (this);
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	private Component activeComponent = null;
	private Component previousActiveComponent = null;

	/**
	 * Adds c as a tab titled name and returns null, or gives it a new frame that is returned
	 * unshown for the caller to display.
	 */
	public JFrame addComponent (final String name, final JComponent c, final boolean makeExpectedPreference)
	{
		if (!makeExpectedPreference)
			return makeFrame (c, name);
		getJTabbedPane ().add (name, c);
		return null;
	}

	public void addPropertyChangeListener (final PropertyChangeListener l)
	{
		propertySupport.addPropertyChangeListener (l);
	}

	public Component getActiveComponent ()
	{
		return activeComponent;
	}

	public JFrame getFrame (final Component c)
	{
		return (JFrame) componentsToFrame.get (c);
	}

	public JTabbedPane getJTabbedPane ()
	{
		return tabbedPane;
	}

	/**
	 * Adding c to the content pane takes it out of its current parent, so for popOff this lifts it
	 * out of the tabbed pane.
	 */
	private final JFrame makeFrame (final Component c, final String name)
	{
		final JFrame f = new JFrame ();
		f.setTitle (name);
		f.addWindowListener (tabPaneWindowAdapter);
		final Container i = getJTabbedPane ().getTopLevelAncestor ();
		if (i instanceof Frame)
			f.setIconImage (((Frame)i).getIconImage ());
		componentsToFrame.put (c, f);
		framesToComponent.put (f, c);
		f.getContentPane ().add (c, BorderLayout.CENTER);
		return f;
	}

	public JFrame popOff (final Component c)
	{
		if (c == null) return null;
		final int index = getJTabbedPane ().indexOfComponent (c);
		if (index == -1) return null;
		return makeFrame (c, getJTabbedPane ().getTitleAt (index));
	}

	public void popOn (final Component c)
	{
		final JFrame frame = (JFrame) componentsToFrame.get (c);
		String title = "frame";
		if (frame != null) title = frame.getTitle ();
		// Cleared so the event fired by setActiveComponent has null as its old value. If c was
		// already active in its frame, old and new would otherwise be equal and
		// PropertyChangeSupport would send nothing.
		activeComponent = null;
		// Expects the tabbed pane to already sit inside a window.
		getJTabbedPane ().getTopLevelAncestor ().setVisible (true);
		getJTabbedPane ().add (title, c);
		removeFrame (frame, c);
		setActiveComponent (c);
	}

	protected void processNewComponentActive (final Component c)
	{
		previousActiveComponent = activeComponent;
		activeComponent = c;
		propertySupport.firePropertyChange (activeComponentChangedProperty, previousActiveComponent, activeComponent);
	}

	public void removeComponent (final Component c)
	{
		final JFrame frame = (JFrame) componentsToFrame.get (c);
		if (frame != null)
		{
			frame.getContentPane ().remove (c);
			removeFrame (frame, c);
		}
		else
			getJTabbedPane ().remove (c);
	}

	private void removeFrame (final JFrame frame, final Component c)
	{
		if (frame != null)
		{
			frame.removeWindowListener (tabPaneWindowAdapter);
			frame.setJMenuBar (null);
			componentsToFrame.remove (c);
			framesToComponent.remove (frame);
			frame.dispose ();
		}
		System.gc ();
	}

	public void removePropertyChangeListener (final PropertyChangeListener l)
	{
		propertySupport.removePropertyChangeListener (l);
	}

	/**
	 * For a framed component, showing the frame lets the window listener report activation. For a
	 * tab, selecting it may fire the change listener first, and the direct call afterwards is then
	 * dropped as an equal-value event.
	 */
	public void setActiveComponent (final Component c)
	{
		final Window frame = getFrame (c);
		if (frame != null)
			frame.show ();
		else
		{
			getJTabbedPane ().setSelectedComponent (c);
			try
			{
				((Window) getJTabbedPane ().getTopLevelAncestor ()).toFront ();
			}
			catch (ClassCastException ignoreMe) {}
			catch (NullPointerException terrible) {}
			processNewComponentActive (c);
		}
	}

	/**
	 * Tab titles are searched first, then frame titles in table order. The first matching frame is
	 * shown, and an unknown title does nothing.
	 */
	public void setActiveComponent (final String title)
	{
		if (title == null) return;
		final int idx = getJTabbedPane ().indexOfTab (title);
		if (idx == -1)
		{
			for (final Enumeration e = componentsToFrame.elements (); e.hasMoreElements ();)
			{
				final JFrame frame = (JFrame)e.nextElement ();
				if (title.equals (frame.getTitle ()))
				{
					frame.show ();
					return;
				}
			}
		}
		else
			setActiveComponent (getJTabbedPane ().getComponentAt (idx));
	}

	/**
	 * Null titles and components that are neither framed nor tabbed are ignored.
	 */
	public void setTitle (final Component c, final String title)
	{
		if (title == null) return;
		final JFrame frame = (JFrame) componentsToFrame.get (c);
		if (frame != null)
			frame.setTitle (title);
		else
		{
			final int idx = getJTabbedPane ().indexOfComponent (c);
			if (idx != -1)
				getJTabbedPane ().setTitleAt (idx, title);
		}
	}
}
