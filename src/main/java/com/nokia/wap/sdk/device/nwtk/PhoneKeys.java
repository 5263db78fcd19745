package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.util.AbstractBean;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * A vector of <code>PhoneKey</code>s.
 *
 * <p>Contains methods responsible for loading the phone keys and handling their state (e.g. whether a <code>Phone</code> 
 * supports a particular key).</p>
 */
public class PhoneKeys extends AbstractBean implements MessageWriters {
	/**
	 * Listeners receive mode changes under these property names through firePropertyChange.
	 */
	public static final String ALPHAMODE_PROPERTY = "alphaMode";
	public static final String SHIFTMODE_PROPERTY	= "shiftMode";
    private Phone phone;
    private MouseInputListener mouseHandler;
	private Vector	keys;
	private boolean	alphaMode;
	private boolean	shiftMode;
	
	
	/**
	 * Creates a new <code>PhoneKeys</code> object belonging to the specified <code>Phone</code>.
	 *
	 * @param	phone	Phone to which these keys belong.
	 */
	PhoneKeys(Phone phone) {
        this.phone = phone;
        alphaMode = false;
        shiftMode = false;
        // Keys are loaded before the handler is registered, so the shared handler already has keys
        // to forward events to.
        loadPhoneKeys();
        
        // Both registrations receive the same lazily created handler, so one object serves button
        // and motion events.
        phone.addMouseListener(getMouseHandler());
        phone.addMouseMotionListener(getMouseHandler());
    }

    /**
	 * Returns whether this vector of phone keys contains a key of the given type.
	 *
	 * @param	type Type of key to look for.
	 * @return	Whether this key vector contains a key of the given type.
	 */
	public boolean containsKey(PhoneKey.Key type) {
		if(keys != null)
			for(Enumeration e = keys.elements(); e.hasMoreElements(); ) {
				PhoneKey key = (PhoneKey)e.nextElement();
				if(key.isType(type))
					return true;
			}
		return false;
	}
	

	/**
	 * Gets the <code>PhoneKey</code> whose type has the given ID.
	 *
	 * @param	id	ID of the phone key to return.
	 * @return	Requested PhoneKey, if one with that ID was loaded; <code>
	 * 			null</code> otherwise.
	 */
	public PhoneKey findKey(String id) {
		if(keys != null)
			for(Enumeration e = keys.elements(); e.hasMoreElements(); ) {
				PhoneKey key = (PhoneKey)e.nextElement();
				// The first key in load order wins if two keys share an ID. An id of null matches
				// nothing, so null is returned.
				if(key.getType().getID().equals(id))
					return key;
			}
		return null;
	}
	
	
	/**
	 * Returns the single handler registered on the phone, creating it on first use. Each event is
	 * re-based to the component's screen location and then passed to every loaded key's own
	 * handler. No key is skipped here, so any hit testing is left to the keys.
	 */
	public MouseInputListener getMouseHandler() {
		if(mouseHandler == null)
			mouseHandler = new MouseInputAdapter() {
				public void mouseClicked(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mouseClicked(e);
				}
				public void mouseDragged(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mouseDragged(e);
				}
				public void mouseEntered(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mouseEntered(e);
				}
				public void mouseExited(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mouseExited(e);
				}
				public void mouseMoved(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mouseMoved(e);
				}
				public void mousePressed(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mousePressed(e);
				}
				public void mouseReleased(MouseEvent e) {
					Component c = e.getComponent();
					e = translateMouseEvent(c, c.getLocationOnScreen(), e);
					for(Enumeration keys = PhoneKeys.this.keys(); keys.hasMoreElements(); )
						((PhoneKey)keys.nextElement()).getMouseHandler().mouseReleased(e);
				}
				// Returns e unchanged when c is still at loc. Otherwise the event is rebuilt with
				// loc shifted by the event offset minus the current location: loc (100,50), l
				// (90,50) and an event at (5,5) give (15,5).
				private MouseEvent translateMouseEvent(Component c, Point loc, MouseEvent e) {
					Point l = c.getLocationOnScreen();
					if (l.equals(loc)) 
						return e;
					loc.translate(e.getX() - l.x, e.getY() - l.y);
					return new MouseEvent(c, e.getID(), e.getWhen(), e.getModifiers(),
							loc.x, loc.y,
							e.getClickCount(), e.isPopupTrigger());					
				}
			};
		return mouseHandler;
	}


	Phone getPhone() {
		return phone;
	}


	/**
	 * Returns whether this phone is in alphabetical mode (as opposed to numeric mode).
	 *
	 * @return	Whether the phone is in alphabetical mode.
	 */
	public boolean isAlphaMode() {
		return alphaMode;
	}


	/**
	 * Returns whether this phone is in shift mode, or you can say phone has abc input method enabled.
	 *
	 * @return	Whether the phone is in shift mode.
	 */
	public boolean isShiftMode() {
		return shiftMode;
	}
	
	
	/**
	 * Returns an enumeration of the <code>PhoneKey</code>s in this vector.
	 *
	 * @return	An enumeration of the PhoneKeys available for this phone
	 */
	Enumeration keys() {
		// Never returns null. An empty vector is created if none exists, which the mouse handler
		// and the setters below rely on.
		if(keys == null)
			keys = new Vector();
		return keys.elements();
	}
	
	
	/**
	 * Loads <code>PhoneKey</code> objects for the available key types.
	 * A key is created for each type that has an image rectangle on the
	 * phone; for the other types the chord property is read instead.
	 */
	private void loadPhoneKeys() {
		PhoneKey.Key key;
		// Keys are added in the order of getAvailableKeys, which decides the key findKey returns
		// when two keys share an ID.
		PhoneKey.Key[] availableKeys = PhoneKey.getAvailableKeys();
		Rectangle imageRect	= null;
		String	  chord	= null;
		if(keys == null)
			keys = new Vector(); 
		
		for(int i = 0; i < availableKeys.length; i++) {
			key = availableKeys[i];
			
			// get imageRect
			imageRect = phone.getRectangle(key.getPropertyName() + "." + "imageRect");
				
			if(imageRect != null) {
				// if a imageRect is supported for phone keys, create one
				PhoneKey phoneKey = new PhoneKey(this, key, imageRect);
				keys.addElement(phoneKey);
			} else {
				// if no imageRect, try creating a chord
				chord = phone.getString(key.getPropertyName() + "." + "chord");
				Resources.tokenize(chord, "+");
			}				
		}
	}
	
	
	/**
	 * Sets this phone to either alphabetical or numeric mode.
	 *
	 * @param	on	<code>true</code> for alphabetical mode; <code>false</code>
	 *		for numeric mode.
	 */
	public void setAlphaMode(boolean on) {
		// Only a real change fires an event, and the old value sent is the negation of the new
		// one.
		if(alphaMode != on)
		{
			alphaMode = !alphaMode;
			firePropertyChange(ALPHAMODE_PROPERTY, !alphaMode, alphaMode);
			
			if(!alphaMode &&  isShiftMode())
			{
				shiftMode = false;
				firePropertyChange(SHIFTMODE_PROPERTY, true, false);
			}
		}
	}
	

	/**
	 * Enables or disables auto-repeat mode on the phone keys of the given 
	 * type.
	 *
	 * @param	enabled	Enables auto-repeat keys.
	 * @param	type	PhoneKey type.
	 */
	public void setAutoRepeatEnabled(boolean enabled, String type) {
		PhoneKey key;
		
		// Every key of the given type is changed, not only the first one found.
		for(Enumeration keys = keys(); keys.hasMoreElements(); ) {
			key = (PhoneKey) keys.nextElement();
			if(key.isType(type))
				key.setAutoRepeatEnabled(enabled);
		}
	}
	/**
	 * Enables or disables multi-click mode on the phone keys of the given 
	 * type.
	 *
	 * @param	enabled	Enables multi-click mode.
	 * @param	type	PhoneKey type.
	 */
	public void setMultiClickEnabled(boolean enabled, String type) {
		PhoneKey key;
		
		for(Enumeration keys = keys(); keys.hasMoreElements(); ) {
			key = (PhoneKey) keys.nextElement();
			if(key.isType(type))
				key.setMultiClickEnabled(enabled);
		}
	}
	
	/**
	 * Sets the phone to either shift (abc) or non-shift (ABC) mode.
	 * Has no effect unless the phone is in alphabetical mode.
	 *
	 * @param	on	<code>true</code> for abc mode; <code>false</code> for ABC mode.
	 */
	public void setShiftMode(boolean on) {
		// Ignored outside alphabetical mode, so shift mode can only be switched while alphaMode is
		// true.
		if(isAlphaMode() && (shiftMode != on))
		{
			shiftMode = !shiftMode;
			firePropertyChange(SHIFTMODE_PROPERTY, !shiftMode, shiftMode);
		}
	}
}
