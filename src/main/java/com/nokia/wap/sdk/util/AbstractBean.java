/*
 * Base for serializable beans that supplies lazy listener registration and event dispatch. Action,
 * change and item listeners share one EventListenerList keyed by listener class, while
 * property-change and vetoable-change listeners go to their own support objects. Each holder is
 * created on the first add, so the fire and remove methods treat a null holder as having no
 * listeners. The holders are transient, so a serialized or createCopy duplicate starts with none
 * of the original's listeners.
 */
package com.nokia.wap.sdk.util;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Implements ItemSelectable so item listeners can be registered through the standard AWT
 * interface.
 */
public abstract class AbstractBean
    implements Serializable, ItemSelectable
{
  public synchronized void addActionListener(ActionListener listener)
  {
    if (listenerList == null)
        listenerList = new EventListenerList();
    // EventListenerList stores each listener beside its Class; the Class is looked up on first
    // use, cached in a static field and reused afterwards.
    listenerList.add((actionListenerClass != null) ? actionListenerClass :
        (actionListenerClass = classForName("java.awt.event.ActionListener")), listener);
  }

/**
 * Add a ChangeListener.
 *
 * @param l ChangeListener
 */
  public void addChangeListener(ChangeListener l) {
    if(listenerList == null)
        listenerList = new EventListenerList();
    listenerList.add((changeListenerClass != null) ? changeListenerClass :
        (changeListenerClass = classForName("javax.swing.event.ChangeListener")), l);
  }

  public void addItemListener(ItemListener l) {
    if(listenerList == null)
        listenerList = new EventListenerList();
    listenerList.add((itemListenerClass != null) ? itemListenerClass : (itemListenerClass = classForName("java.awt.event.ItemListener")), l);
  }

  /**
   * Synchronized so that two first calls cannot each create a support object and lose one
   * listener.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if(changeSupport == null)
        changeSupport = new PropertyChangeSupport(this);
    changeSupport.addPropertyChangeListener(listener);
  }

  public synchronized void addVetoableChangeListener(VetoableChangeListener listener)
  {
    if(vetoableChangeSupport == null)
        vetoableChangeSupport = new VetoableChangeSupport(this);
    vetoableChangeSupport.addVetoableChangeListener(listener);
  }

/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lookup
 * can sit inside the conditional expressions that fill the static caches.
 */
static Class classForName(String s)
{
    try {
      return Class.forName(s);
    }
  catch (ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
}

  /**
   * Deep-copies the bean by serializing it to a byte array and reading it back, so every
   * non-transient field a subclass adds must be Serializable. Any failure, such as a
   * NotSerializableException, is printed to standard error and null is returned.
   */
  public synchronized AbstractBean createCopy( )
  {
    try {
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytesOut);
    out.writeObject(this);
    ByteArrayInputStream bytesIn
						= new ByteArrayInputStream(bytesOut.
																	toByteArray());
    ObjectInputStream in = new ObjectInputStream(bytesIn);
    return (AbstractBean)in.readObject();
    }
  catch(Exception exception)
  {
    System.err.println("AbstractBean.createCopy: " + exception);
  }
  return null;
}

/**
 * Fire an action event to all action listeners currently registered
 * with this bean.
 *
 * @see EventListenerList
 */
  public void fireActionPerformed(ActionEvent e) {
    if (this.listenerList == null)
      return;
    // getListenerList returns alternating class and listener entries, e.g. [ActionListener.class,
    // a, ItemListener.class, b], so the loop steps by two and calls only the listeners whose class
    // slot matches.
    Object listeners[] = this.listenerList.getListenerList();

    // Process the listeners first to last, notifying
    // those that are interested in this event
    for (int i = 0; i < listeners.length; i+=2) {
      if(listeners[i] == ((actionListenerClass != null) ? actionListenerClass :
        (actionListenerClass=classForName("java.awt.event.ActionListener"))) ) {
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }
    }
  }

  public void fireItemStateChanged(ItemEvent e) {
    if (this.listenerList == null)
      return;

    // Item listeners are picked out of the shared list the same way, in registration order.
    Object listeners[] = this.listenerList.getListenerList();

    // Process the listeners first to last, notifying
    // those that are interested in this event
    for (int i=0; i < listeners.length; i+=2) {
      if (listeners[i] == ( (itemListenerClass != null) ? itemListenerClass :
        ( itemListenerClass = classForName("java.awt.event.ItemListener"))) ) {
        ((ItemListener)listeners[i+1]).itemStateChanged(e);
      }
    }
  }

  /**
   * Each primitive overload fires only when the values differ and then boxes them for the Object
   * form; e.g. a change from 3 to 3 fires nothing.
   */
  public void firePropertyChange(String propertyName, byte oldValue, byte newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Byte(oldValue), new Byte(newValue));
  }

  public void firePropertyChange(String propertyName, char oldValue, char newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Character(oldValue), new Character(newValue));
  }

  public void firePropertyChange(String propertyName, double oldValue, double newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Double(oldValue), new Double(newValue));
  }

  public void firePropertyChange(String propertyName, float oldValue, float newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Float(oldValue), new Float(newValue));
  }

  public void firePropertyChange(String propertyName, int oldValue, int newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Integer(oldValue), new Integer(newValue));
  }

  public void firePropertyChange(String propertyName, long oldValue, long newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Long(oldValue), new Long(newValue));
  }

  /**
   * Does nothing until a property-change listener has been added, because the support object is
   * created only then.
   */
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    if(changeSupport != null)
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

  public void firePropertyChange(String propertyName, short oldValue, short newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Short(oldValue), new Short(newValue));
  }

  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
  {
    if(oldValue != newValue)
        firePropertyChange(propertyName, new Boolean(oldValue), new Boolean(newValue));
  }

/**
 * Called when the component is changed
 */
  public void fireStateChanged(ChangeEvent e) {
    if(this.listenerList == null)
        return;

    // Change listeners are found in the same shared list by comparing class identity with the
    // cached ChangeListener class.
    Object listeners[] = this.listenerList.getListenerList();

    // Process the listeners first to last, notifying
    // those that are interested in this event
    for(int i = 0; i < listeners.length; i+=2) {
      if(listeners[i] == ((changeListenerClass != null) ? changeListenerClass :
          (changeListenerClass = classForName("javax.swing.event.ChangeListener")))) {
        ( (ChangeListener) listeners[i+1]).stateChanged(e);
      }
    }
  }

  /**
   * A PropertyVetoException thrown by a listener passes straight to the caller of this method.
   */
  protected void fireVetoableChange(String property, Object oldValue, Object newValue)
    throws PropertyVetoException
  {
    if(vetoableChangeSupport != null)
        vetoableChangeSupport.fireVetoableChange(property, oldValue, newValue);
  }

  /**
   * Always null, which reports that nothing is selected.
   */
  public Object[] getSelectedObjects( )
  {
    return null;
  }

  public synchronized void removeActionListener(ActionListener listener)
  {
    // Removing before any add does nothing because the list is still null.
    if(listenerList != null)
        listenerList.remove((actionListenerClass != null) ? actionListenerClass :
        (actionListenerClass=classForName("java.awt.event.ActionListener")), listener);
  }

  public void removeChangeListener(ChangeListener l) {
    if(listenerList != null)
      listenerList.remove((changeListenerClass != null) ? changeListenerClass :
          (changeListenerClass = classForName("javax.swing.event.ChangeListener")), l);
  }

  public void removeItemListener(ItemListener l) {
    if(listenerList != null)
        listenerList.remove((itemListenerClass != null) ? itemListenerClass :
        (itemListenerClass=classForName("java.awt.event.ItemListener")), l);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if(changeSupport != null)
        changeSupport.removePropertyChangeListener(listener);
  }

  public synchronized void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    if(vetoableChangeSupport != null)
        vetoableChangeSupport.removeVetoableChangeListener(listener);
  }

  /**
   * Transient, so serialization drops these fields and the lazy null checks rebuild them on the
   * next add.
   */
  private transient PropertyChangeSupport  changeSupport;
  private transient VetoableChangeSupport  vetoableChangeSupport;

  private transient EventListenerList      listenerList;

  /**
   * Shared by all instances and filled lazily through classForName by the listener methods.
   */
  static          Class                    actionListenerClass;
  static          Class                    changeListenerClass;
  static          Class                    itemListenerClass;

}
