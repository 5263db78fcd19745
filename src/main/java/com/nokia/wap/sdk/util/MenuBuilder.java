package com.nokia.wap.sdk.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyVetoException;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Builds a menu bar out of named menus and items. Check box and radio button items are bound
 * two-way to the properties of a PropertySet. The builder of a bar is found again through
 * getMenuBuilder, so other parts can add items to the named menus.
 */
public class MenuBuilder
{
    private static final Hashtable builders = new Hashtable(); // JMenuBar -> MenuBuilder

    private final JMenuBar menuBar;
    private final PropertySet properties;
    private final Hashtable elements = new Hashtable();      // name or ref -> JMenuItem or JMenu
    private final Hashtable groups = new Hashtable();        // menu name -> ButtonGroup
    private int refCount = 0;

    public MenuBuilder(JMenuBar menuBar, PropertySet properties)
    {
        this.menuBar = menuBar;
        this.properties = properties;
        builders.put(menuBar, this);
    }

    /**
     * @return the builder of the given bar, or null when no MenuBuilder built it.
     */
    public static MenuBuilder getMenuBuilder(JMenuBar menuBar)
    {
        return menuBar != null ? (MenuBuilder)builders.get(menuBar) : null;
    }

    /**
     * Adds a menu to the menu named parentName, or to the bar when parentName is null.
     */
    public JMenu addMenu(String parentName, String name, String label)
    {
        JMenu menu = new JMenu(label);
        if (parentName == null)
            menuBar.add(menu);
        else
            getMenu(parentName).add(menu);
        elements.put(name, menu);
        return menu;
    }

    public JMenuItem addMenuItem(String menuName, String name, String label, ActionListener action)
    {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(action);
        getMenu(menuName).add(item);
        elements.put(name, item);
        return item;
    }

    public void addSeparator(String menuName)
    {
        getMenu(menuName).addSeparator();
    }

    /**
     * Adds a check box item bound to the Boolean property propertyName.
     */
    public JMenuItem addCheckBoxMenuItem(String menuName, String name, String label, final String propertyName)
    {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(label,
            Boolean.TRUE.equals(properties.getValue(propertyName, Boolean.FALSE)));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setProperty(propertyName, Boolean.valueOf(item.isSelected()));
            }
        });
        properties.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                item.setSelected(Boolean.TRUE.equals(ev.getNewValue()));
            }
        });
        getMenu(menuName).add(item);
        elements.put(name, item);
        return item;
    }

    /**
     * Inserts a radio button item into the menu menuName, right after the item afterRef, or at
     * the top when afterRef is the menu's own name. The items of one menu form a group. Choosing
     * the item sets propertyName to value, converted to the property's type; the item is selected
     * whenever the property takes that value.
     * @return the ref of the new item, to be used as afterRef of the next one.
     */
    public String addRadioButtonMenuItem(String afterRef, String label, Icon icon,
                                         String menuName, final String propertyName, String value)
    {
        JMenu menu = getMenu(menuName);
        PropertyEditor editor = PropertyEditors.getEditor(propertyName, properties);
        editor.setAsText(value);
        final Object itemValue = editor.getValue();

        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(label, icon,
            itemValue.equals(properties.getValue(propertyName, null)));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setProperty(propertyName, itemValue);
            }
        });
        properties.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                if (itemValue.equals(ev.getNewValue())) item.setSelected(true);
            }
        });
        ButtonGroup group = (ButtonGroup)groups.get(menuName);
        if (group == null) groups.put(menuName, group = new ButtonGroup());
        group.add(item);

        int index = afterRef.equals(menuName) ? 0
            : menu.getPopupMenu().getComponentIndex((JMenuItem)elements.get(afterRef)) + 1;
        menu.insert(item, index);
        String ref = menuName + "." + (++refCount);
        elements.put(ref, item);
        return ref;
    }

    /**
     * Enables or disables the menu or item of the given name or ref.
     */
    public void setEnabled(String name, boolean enabled)
    {
        ((JMenuItem)elements.get(name)).setEnabled(enabled);
    }

    private JMenu getMenu(String name)
    {
        return (JMenu)elements.get(name);
    }

    private void setProperty(String propertyName, Object value)
    {
        try
        {
            properties.setValue(propertyName, value);
        } catch (PropertyVetoException e)
        {
            // A vetoed choice leaves the property as it was.
        }
    }
}
