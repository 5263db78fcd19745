package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.device.WAPTerminalProperties;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
* Simple window frame for a device.
*/
public class InternalDeviceWindow
	implements WAPTerminalProperties,MessageWriters
{
	
	JFrame deviceFrame;							// window
	private JPanel deviceContainer;				// internal area that the window contents are placed inside
	
	// Properties
	private PropertySet propertySet;
	private Point lastLocation;		
	private PropertyChangeSupport propChange = null;

public InternalDeviceWindow() 
{
	}

/**
 * Registers a PropertyChangeListener.  When a bound or constrained
 * property is changed, this PropertyChangeListener is notified.
 */
public void addPropertyChangeListener(PropertyChangeListener listener) 
{
	// A null listener only prints the current stack for diagnosis and is otherwise ignored.
	if (listener == null) 
	{
		Thread.dumpStack();
	}

	if (listener != null) 
	{
		if (propChange == null) 
		{
			// This is created on the first registration. Until then, property changes are not
			// fired at all.
			propChange = new PropertyChangeSupport(this);
		} 
		propChange.addPropertyChangeListener(listener);
	}
}

/**
* Dispose of the window.
*/
public void dispose() 
{
	if (deviceContainer != null) {
		deviceContainer.removeAll();
	}
	// since this was created as an internal frame for the device, it should own its frame and hence get rid of it when we're done.
	if (getFrame() != null) {
		getFrame().dispose();
	}
}

/**
* Fetch the window or create it if not yet created
*/
private JFrame getFrame() 
{
	if (deviceFrame == null) {
		deviceFrame = new JFrame();
		// Closing is routed through setWindowVisible(false), so the frame is only hidden and kept,
		// and listeners see the visibility change.
		deviceFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		deviceFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				InternalDeviceWindow.this.setWindowVisible(false);
			}});
		deviceFrame.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e)
			{
				// This keeps lastLocation and the listeners in step when the user drags the
				// window.
				InternalDeviceWindow.this.setWindowLocation(deviceFrame.getLocation());
			}});
		deviceFrame.setResizable(false);
	}
	return deviceFrame;
	}
	
/**
* Get the properties of the device terminal
*/
public PropertySet getProperties() 
{
	if (propertySet == null) 
	{
		propertySet = new PropertySet();
		
		PropertyDescriptor p;
		
// no one should change these
		p = propertySet.addProperty(DeviceWindowLocation_Property,		this,	"getWindowLocation",	"setWindowLocation");
        // Location and visibility are live window state, so both are excluded from archive reading
        // and writing.
        if (p != null) {
			PropertySet.setArchiveReadable(p, false);
			PropertySet.setArchiveWriteable(p, false);
		}
		p = propertySet.addProperty(DeviceWindowVisible_Property,		this,	"isWindowVisible",	"setWindowVisible");
        if (p != null) {
			PropertySet.setArchiveReadable(p, false);
			PropertySet.setArchiveWriteable(p, false);
		}
	}
	
	return propertySet;
}

/**
* Get the current location of the window
*/
public Point getWindowLocation() {
	// getFrame builds the frame on first use, so these getters always query a real frame.
	return getFrame().getLocation();
	}

/**
* Check to see if the window is actually visible
*/
public boolean isWindowVisible() {
	return getFrame().isVisible();
	}

/**
* Remove the PropertyChangeListener.
*/
public void removePropertyChangeListener(PropertyChangeListener listener) 
{
	if (listener != null && propChange != null) 
	{
		propChange.removePropertyChangeListener(listener);
	}
}

/**
* Set the component that is used as the window's contents.
*/
public void setDeviceComponent(Component deviceComponent) 
{
	if (deviceContainer == null)
	{
		deviceContainer = new JPanel(new BorderLayout());
		deviceContainer.setBorder(BorderFactory.createCompoundBorder(LookFactory.emptyBorder(),LookFactory.loweredBorder()));
		getFrame().getContentPane().setLayout(new BorderLayout());
		getFrame().getContentPane().add(deviceContainer,BorderLayout.CENTER);
	} 
	else 
	{
		deviceContainer.removeAll();
	}
	if (deviceComponent != null)
	{
		deviceContainer.add(deviceComponent,BorderLayout.CENTER);
	}
	deviceContainer.validate();
	
	// deviceFrame is non-null here because the frame was created when deviceContainer was first
	// built.
	deviceFrame.pack();
	
	}

/*
 * Set an icon for the window itself. Note: not necessarily for taskbar
 */
public void setWindowIcon(ImageIcon windowIcon)
{
	if (windowIcon != null) {
		Image newImage = windowIcon.getImage();
		getFrame().setIconImage(newImage);
		}
	}

/**
* Set the location of the window
*/
public void setWindowLocation(Point where) 
{
	Point oldLocation = lastLocation;
	// Unchanged locations are skipped. Because of this, the componentMoved callback that
	// setLocation triggers finds the same point and fires nothing again.
	if (!PropertySet.isEqual(where,oldLocation)) 
	{
		Component frame = getFrame();
		// This is recorded before moving the frame so that the re-entrant componentMoved call
		// already sees the new value.
		lastLocation = where;
		frame.setLocation( where );
		if (propChange != null)
		{
			propChange.firePropertyChange(DeviceWindowLocation_Property,oldLocation,where);
		}
	}
}

/**
* Set a title for the window
*/
public void setWindowTitle(String title)
{
	getFrame().setTitle(title);
	}

public void setWindowVisible( boolean visible ) {
	// The comparison is against the frame's actual state, so nothing changes or fires when the
	// window is already shown or hidden as requested.
	boolean oldvis = isWindowVisible();
  	if (visible != oldvis) {
  		getFrame().setVisible(visible);
  		if (visible) {
  			getFrame().toFront();
  			}
	  	if (propChange != null) {
	  		propChange.firePropertyChange(DeviceWindowVisible_Property,oldvis,visible);
  			}
 		}
	}

}
