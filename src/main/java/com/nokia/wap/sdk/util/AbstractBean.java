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

public abstract class AbstractBean
    implements Serializable, ItemSelectable
{
  public synchronized void addActionListener(ActionListener listener)
  {
    if (listenerList == null)
        listenerList = new EventListenerList();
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

  public synchronized void addPropertyChangeListener(PropertyChangeListener propertychangelistener)
  {
    if(changeSupport == null)
        changeSupport = new PropertyChangeSupport(this);
    changeSupport.addPropertyChangeListener(propertychangelistener);
  }

  public synchronized void addVetoableChangeListener(VetoableChangeListener vetoablechangelistener)
  {
    if(vetoableChangeSupport == null)
        vetoableChangeSupport = new VetoableChangeSupport(this);
    vetoableChangeSupport.addVetoableChangeListener(vetoablechangelistener);
  }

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

  public synchronized AbstractBean createCopy( )
  {
    try {
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
    objectoutputstream.writeObject(this);
    ByteArrayInputStream bytearrayinputstream
						= new ByteArrayInputStream(bytearrayoutputstream.
																	toByteArray());
    ObjectInputStream objectinputstream = new ObjectInputStream(bytearrayinputstream);
    return (AbstractBean)objectinputstream.readObject();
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

  public void firePropertyChange(String s, byte byte0, byte byte1)
  {
    if(byte0 != byte1)
        firePropertyChange(s, new Byte(byte0), new Byte(byte1));
  }

  public void firePropertyChange(String s, char c, char c1)
  {
    if(c != c1)
        firePropertyChange(s, new Character(c), new Character(c1));
  }

  public void firePropertyChange(String s, double d, double d1)
  {
    if(d != d1)
        firePropertyChange(s, new Double(d), new Double(d1));
  }

  public void firePropertyChange(String s, float f, float f1)
  {
    if(f != f1)
        firePropertyChange(s, new Float(f), new Float(f1));
  }

  public void firePropertyChange(String s, int i, int j)
  {
    if(i != j)
        firePropertyChange(s, new Integer(i), new Integer(j));
  }

  public void firePropertyChange(String s, long l, long l1)
  {
    if(l != l1)
        firePropertyChange(s, new Long(l), new Long(l1));
  }

  protected void firePropertyChange(String s, Object obj, Object obj1)
  {
    if(changeSupport != null)
        changeSupport.firePropertyChange(s, obj, obj1);
  }

  public void firePropertyChange(String s, short word0, short word1)
  {
    if(word0 != word1)
        firePropertyChange(s, new Short(word0), new Short(word1));
  }

  public void firePropertyChange(String s, boolean flag, boolean flag1)
  {
    if(flag != flag1)
        firePropertyChange(s, new Boolean(flag), new Boolean(flag1));
  }

/**
 * Called when the component is changed
 */
  public void fireStateChanged(ChangeEvent e) {
    if(this.listenerList == null)
        return;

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

  protected void fireVetoableChange(String property, Object oldValue, Object newValue)
    throws PropertyVetoException
  {
    if(vetoableChangeSupport != null)
        vetoableChangeSupport.fireVetoableChange(property, oldValue, newValue);
  }

  public Object[] getSelectedObjects( )
  {
    return null;
  }

  public synchronized void removeActionListener(ActionListener listener)
  {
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

  public synchronized void removePropertyChangeListener(PropertyChangeListener propertychangelistener)
  {
    if(changeSupport != null)
        changeSupport.removePropertyChangeListener(propertychangelistener);
  }

  public synchronized void removeVetoableChangeListener(VetoableChangeListener vetoablechangelistener)
  {
    if(vetoableChangeSupport != null)
        vetoableChangeSupport.removeVetoableChangeListener(vetoablechangelistener);
  }

  private transient PropertyChangeSupport  changeSupport;
  private transient VetoableChangeSupport  vetoableChangeSupport;

  private transient EventListenerList      listenerList;

  static          Class                    actionListenerClass;
  static          Class                    changeListenerClass;
  static          Class                    itemListenerClass;

}
