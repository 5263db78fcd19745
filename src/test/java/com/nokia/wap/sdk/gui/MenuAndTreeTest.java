/*
 * Builds a menu bar through MenuBuilder against a PropertySet and checks that radio items keep in
 * step with an integer property in both directions, just as the device selection menu does.
 */
package com.nokia.wap.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.wap.sdk.util.MenuBuilder;
import com.nokia.wap.sdk.util.PropertySet;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * The device selection menu as DeviceManager fills it.
 */
public class MenuAndTreeTest
{
  @Test
  public void deviceRadioItemsSetAndFollowTheIndex() throws Exception
  {
    PropertySet set = new PropertySet();
    set.addProperty("device.current.index", Integer.class, null, false);
    JMenuBar bar = new JMenuBar();
    MenuBuilder builder = new MenuBuilder(bar, set);
    builder.addMenu(null, "device", "Device");
    builder.addMenu("device", "device.selection", "Devices");
    // Each radio item is bound to device.current.index with the value it stands for. The reference
    // this call returns places the second item, which ends up at index 1.
    String ref = builder.addRadioButtonMenuItem("device.selection", "A", null, "device.selection", "device.current.index", "0");
    builder.addRadioButtonMenuItem(ref, "B", null, "device.selection", "device.current.index", "1");
    assertSame(builder, MenuBuilder.getMenuBuilder(bar));

    JMenu menu = (JMenu)bar.getMenu(0).getItem(0);
    assertEquals("B", menu.getItem(1).getText());
    // Clicking B writes Integer 1, parsed from "1", into the property. Setting the property back
    // to 0 selects A and deselects B.
    menu.getItem(1).doClick();
    assertEquals(Integer.valueOf(1), set.getValue("device.current.index", null));
    set.setValue("device.current.index", Integer.valueOf(0));
    assertTrue(menu.getItem(0).isSelected());
    assertFalse(menu.getItem(1).isSelected());
    // Disabling by the group id "device.selection" disables the whole Devices submenu.
    builder.setEnabled("device.selection", false);
    assertFalse(menu.isEnabled());
  }
}
