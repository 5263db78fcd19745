/*
 * Keeps a static registry of terminal device classes reported by the extension loader, each paired
 * with the configuration files found beside its jar, and manages which one of them is open. The
 * handler from getDeviceHandler fills availableDevices. selectCurrentDevice or selectDevice then
 * builds a terminal with createDevice and hands it to setCurrentDevice, which saves and closes the
 * previous terminal, opens the new one and copies its capability values into a shared set. Shared
 * state sits in static fields and in the lazily built PropertySet from getProperties, where
 * listeners keep the current configuration and the current index in step. Swing menus and dialogs
 * let the user pick a configuration or edit the open device's settings on a copy, and listeners
 * added through addPropertyChangeListener hear about device swaps, window-state changes and
 * capability changes.
 */
package com.nokia.wap.sdk.device;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLHistoryEntry;
import com.nokia.wap.sdk.gui.ToolkitUI;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.util.ExtensionLoader;
import com.nokia.wap.sdk.util.JarClassLoader;
import com.nokia.wap.sdk.util.MenuBuilder;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles discovery and selection of WAP Terminal Devices for the Toolkit
 * and its UI.
 */
public class DeviceManager
    implements MessageWriters, WAPTerminalProperties
{
    /**
     * Event name for device swaps; getProperties also exposes the open terminal under this name
     * through the getCurrentDevice getter.
     */
    public static final String CurrentDevice_Property = "device.current";
    /**
     * Holds the File of the open configuration. A listener in getProperties turns each new File
     * value into a matching CurrentDeviceIndex_Property value.
     */
    public static final String CurrentDeviceConfiguration_Property = "device.current.configuration";
    /**
     * Position of the current configuration in the array from getDeviceConfigurations. The
     * selection menu writes it, and a listener added in createDeviceSelectionMenu turns each new
     * Integer into a deferred selectDevice call.
     */
    public static final String CurrentDeviceIndex_Property = "device.current.index";

    /**
     * A regular file in a device jar's directory counts as a configuration when its lower-cased
     * name ends with one of these. The first entry is also the extension given to generated
     * default configurations.
     */
    static final String[] acceptedConfigurationExtensions = new String[] {
        ".prefs",
        ".properties",
        ".config"
    };

    private static final String DeviceSelectionDialogTitle = "Device Selection";
    private static final String DevicePreferencesDialogTitle = "Device Settings";
    /**
     * Shown in the settings dialog in place of an editor when the open device supplies none.
     */
    private static final String MissingPreferencesEditorMessage = "No Configurable Parameters";
    /**
     * Built on the first call to getProperties and null until then, so code inside this class
     * reaches it through that method.
     */
    private static PropertySet propertySet = null;
    /**
     * Built on first use by getDeviceCapabilityProperties and merged into propertySet.
     * setCurrentDevice overwrites it from each opened device and resets it to defaults whenever a
     * device closes or fails to open.
     */
    private static PropertySet deviceCapabilities = null;

    /**
     * Created once by getDeviceHandler and reused on later calls.
     */
    private static ExtensionLoader.ExtensionHandler deviceExtensionHandler = null;
    /**
     * Stays null until the extension handler accepts its first terminal class, so every reader
     * checks for null. Insertion order fixes the order of configurations in menus and therefore
     * the meaning of each index value.
     */
    private static Vector availableDevices = null;
    /**
     * null while no device is open, including after deselectCurrentDevice and after an open that
     * failed.
     */
    private static WAPTerminal currentDevice = null;
    /**
     * Created on the first listener registration. Each fire site checks it for null, so nothing is
     * fired while nobody listens.
     */
    private static PropertyChangeSupport propChange = null;
    private static PropertyChangeListener devicePropertyChangeListener = null;
    private static WMLBrowserEventListener deviceWMLBrowserEventListener = null;
    private static WAPTerminalMessageWriters messageWriters = null;

    /**
     * Starting position handed to a newly opened device before any device has reported a location.
     */
    private static final Point defaultDeviceWindowLocation = new Point(600, 0);
    /**
     * Private copy of the default point. setDeviceWindowLocation changes this copy in place, which
     * leaves the default constant untouched.
     */
    private static Point deviceWindowLocation = defaultDeviceWindowLocation.getLocation();
    private static boolean deviceWindowResizeable = false;
    /**
     * The iconified and visible flags mirror the open device's window; the shared device listener
     * updates them from that device's property events.
     */
    private static boolean deviceWindowIconified = false;
    private static boolean deviceWindowVisible = false;
    
    // Lazily resolved class references.
    static Class terminalClass, deviceManagerClass, integerClass, fileClass, booleanClass, stringClass, propertySetClass, componentClass;

    /**
     * Notifies the listener of changes to the selected WAP Terminal Device
     * and to certain capabilities of the device.
     */
    public static void addPropertyChangeListener(PropertyChangeListener lst) {
        // A null listener is ignored. The support object uses the DeviceManager class object as
        // its event source, since every member here is static.
        if (lst != null) {
            // The ternary looks the class up once and caches it in deviceManagerClass; later calls
            // reuse the field. Every class-reference field in this file is filled the same way.
            if (propChange == null) propChange = new PropertyChangeSupport((deviceManagerClass != null ? deviceManagerClass : (deviceManagerClass = classForName("com.nokia.wap.sdk.device.DeviceManager"))));
            propChange.addPropertyChangeListener(lst);
        }
    }

    /**
     * @param property the name of the property to listen for; null or empty listens for all properties.
     */
    public static void addPropertyChangeListener(String property, PropertyChangeListener lst) {
        if (lst != null) {
            if (propChange == null) propChange = new PropertyChangeSupport((deviceManagerClass != null ? deviceManagerClass : (deviceManagerClass = classForName("com.nokia.wap.sdk.device.DeviceManager"))));
            // Both a null and an empty name register the listener for every property.
            if (property != null && property.length() > 0) {
                propChange.addPropertyChangeListener(property, lst);
            } else {
                propChange.addPropertyChangeListener(lst);
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * cached-class expressions can sit inside other expressions without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Builds a terminal for a configuration file but does not open it. Returns null when no
     * registered device provides the file, and logs an error when instantiation or property setup
     * throws.
     */
    private static WAPTerminal createDevice(File config) {
        WAPTerminal ret = null;
        AvailableDevice device = findAvailableDevice(config);
        if (device != null) {
            // The class is instantiated with newInstance, so a terminal class needs an accessible
            // no-argument constructor.
            Class deviceClass = device.getDeviceClass();
            String deviceId = device.getDeviceID(config);
            try {
                ret = (WAPTerminal) deviceClass.newInstance();
                // Every terminal gets the single shared writer set from getDeviceMessageWriters.
                ret.setMessageWriters(getDeviceMessageWriters());
                {
                    PropertySet deviceProperties = ret.getProperties();
                    // The class name, the id from the registry and the configuration's folder are
                    // added before the file's values are applied, so the loaded set includes these
                    // properties.
                    deviceProperties.addProperty("device.class", (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), ret.getClass().getName(), true);
                    deviceProperties.addProperty("device.id", (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), deviceId, true);
                    deviceProperties.addProperty("device.directory", (fileClass != null ? fileClass : (fileClass = classForName("java.io.File"))), config.getParentFile(), false);
                    // An IOException while loading is dropped. The terminal is still returned with
                    // the values set up to that point.
                    try {
                        deviceProperties.applyValues(PropertySet.loadProperties(config));
                    } catch (IOException ignore) {
                    }
                    // The manifest default is used only when the terminal declares
                    // device.gui.class and its value is still null after loading; a value from the
                    // file or from the terminal is kept.
                    if (deviceProperties.containsProperty("device.gui.class") && ((String) deviceProperties.getValue("device.gui.class", null)) == null) {
                        String defaultGuiClassname = device.getDefaultGuiClassname();
                        if (defaultGuiClassname != null) {
                            try {
                                deviceProperties.setValue("device.gui.class", defaultGuiClassname);
                            } catch (PropertyVetoException ignore) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The error names the class; the method then returns whatever ret holds.
                ErrorMsg.println("DeviceManager.createDevice: Cannot create device: " + deviceClass.getName());
            }
        }
        return ret;
    }

    /**
     * Adds a menu and its submenus to the toolkit's menubar for selecting
     * WAP Terminal Devices.
     */
    public static void createDeviceSelectionMenu() {
        // Get the MenuBuilder.
        MenuBuilder menuBuilder = MenuBuilder.getMenuBuilder(Toolkit.getApplicationWindow().getMenuBar());
        
        // If we have a MenuBuilder...
        if (menuBuilder != null) {
            // ... name the Device menus
            String deviceMenu = "device.selection";
            String devicePreferencesMenu = "device.preferences";

            // Items are added only when at least one configuration exists. With none, both device
            // menus are disabled and no index listener is added.
            if (getDeviceCount() > 0) {

                // ref is threaded through the loop: each call receives what the previous call
                // returned, starting from the menu's name.
                String ref = deviceMenu;

                // Add an item for each available device configuration.
                File[] configs = getDeviceConfigurations();
                for (int i = 0; i < configs.length; i++) {
                    // Each item passes CurrentDeviceIndex_Property with its own position as a
                    // string; for example the third configuration passes "2".
                    ref = menuBuilder.addRadioButtonMenuItem(ref, getDeviceID(configs[i]), null, deviceMenu, CurrentDeviceIndex_Property, Integer.toString(i));
                }
                // When the index property changes, the swap is deferred with invokeLater so it
                // runs after the current event. If the change came from the configuration listener
                // in getProperties, selectDevice finds that configuration already open and does
                // nothing, so the two listeners do not loop.
                getProperties().addPropertyChangeListener(CurrentDeviceIndex_Property, new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getNewValue() instanceof Integer) {
                            final int newIdx = ((Integer) evt.getNewValue()).intValue();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // The configuration array is rebuilt when the Runnable runs,
                                    // and the index is looked up in it then.
                                    DeviceManager.selectDevice(getDeviceConfigurations()[newIdx]);
                                }
                            });
                        }
                    }
                });

            } else {
                // Disable devices menu.
                menuBuilder.setEnabled(deviceMenu, false);
                menuBuilder.setEnabled(devicePreferencesMenu, false);
            }
        }
    }

    /**
     * Closes the current device.
     */
    public static void deselectCurrentDevice() {
        // Shutdown any current device (configuration does not change).
        setCurrentDevice(null, null);
    }

    /**
     * Returns the AvailableDevice that provides the specified device configuration.
     */
    private static AvailableDevice findAvailableDevice(File config) {
        // Scans devices in registration order; the first one whose configurations include the
        // file, compared by absolute path, wins. Returns null for a null file or an empty
        // registry.
        AvailableDevice ret = null;
        if (availableDevices != null && config != null) {
            Enumeration devs = availableDevices.elements();
            while (devs.hasMoreElements()) {
                AvailableDevice s = (AvailableDevice) devs.nextElement();
                if (s.containsDevice(config)) {
                    ret = s;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the current WAP Terminal Device, if set.
     */
    public static WAPTerminal getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Reads the stored configuration File, building the property set first if needed. Returns null
     * before any device has opened and after a failed open.
     */
    private static File getCurrentDeviceConfiguration() {
        return (File) getProperties().getValue(CurrentDeviceConfiguration_Property, null);
    }

    /**
     * Contains properties for the capabilities of currently selected Device.
     */
    private static PropertySet getDeviceCapabilityProperties() {
        
        // Each capability flag defaults to false. setCurrentDevice copies matching values from an
        // opened device's properties over these defaults and restores the defaults whenever that
        // device goes away.
        if (deviceCapabilities == null) {
            deviceCapabilities = new PropertySet();
            deviceCapabilities.addProperty("device.uses-separate-process", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.gui.exists", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.gui.accepts-keyboard-events", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.requires-gateway", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.sends-messages", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.sends-variable-change-notifications", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.sends-history-notifications", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.sends-content-notifications", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.listens-for-push-messages", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-variables-query", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-history-query", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.has-history-limit", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            // The history limit is the one capability that is not a flag: an Integer whose default
            // is null.
            deviceCapabilities.addProperty("device.browser.history-limit", (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))), null, false);
            deviceCapabilities.addProperty("device.browser.supports-external-go", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-external-generic-go", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-external-prev", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-external-refresh", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-external-halt", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-external-newcontext", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
            deviceCapabilities.addProperty("device.browser.supports-external-setvar", (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean"))), Boolean.FALSE, false);
        }
        return deviceCapabilities;
    }

    /**
     * Returns a list of available Device configurations.
     */
    static File[] getDeviceConfigurations() {
        // Sized by the total count across all devices, then filled device by device in
        // registration order. For example, with devices holding 2 and 3 configurations, the first
        // fills slots 0 to 1 and the second fills 2 to 4. Within a device, order follows the
        // Hashtable's key enumeration, not file names.
        File[] ret = new File[getDeviceCount()];
        if (ret.length > 0) {
            Enumeration devs = availableDevices.elements();
            int i = 0;
            while (devs.hasMoreElements()) {
                File[] ad = ((AvailableDevice) devs.nextElement()).getDeviceConfigurations();
                // availableDevices is non-null here because the total count is above zero.
                System.arraycopy(ad, 0, ret, i, ad.length);
                i += ad.length;
            }
        }
        return ret;
    }

    /**
     * Returns a count of available devices.
     */
    private static int getDeviceCount() {
        // Sums each device's configuration count; returns zero before any extension has
        // registered.
        int ret = 0;
        if (availableDevices != null) {
            Enumeration devs = availableDevices.elements();
            while (devs.hasMoreElements()) {
                ret += ((AvailableDevice) devs.nextElement()).getDeviceCount();
            }
        }
        return ret;
    }

    /**
     * The handler accepts only classes assignable to WAPTerminal and reports false for every other
     * class.
     */
    public static ExtensionLoader.ExtensionHandler getDeviceHandler() {
        if (deviceExtensionHandler == null) {
            deviceExtensionHandler = new ExtensionLoader.ExtensionHandler() {
                public boolean handleExtension(Class type, File source) {
                    boolean handled = false;
                    if ((terminalClass != null ? terminalClass : (terminalClass = DeviceManager.classForName("com.nokia.wap.sdk.device.WAPTerminal"))).isAssignableFrom(type)) {
                        DetailMsg.println("*** Device Extension Found: "+type.getName()+" in "+source);
                        if (availableDevices == null) {
                            availableDevices = new Vector(3);
                        }
                        // Constructing AvailableDevice scans the jar's directory at once, so the
                        // device's configurations are known as soon as it registers. A class
                        // reported twice adds two entries.
                        availableDevices.add(new AvailableDevice(type, source));
                        handled = true;
                    }
                    return handled;
                }
            };
        }
        return deviceExtensionHandler;
    }

    /**
     * Returns the ID of the indicated device configuration, or null if the specified device is not available.
     */
    static String getDeviceID(File config) {
        // Returns null when no registered device provides the file.
        AvailableDevice device = findAvailableDevice(config);
        return (device != null ? device.getDeviceID(config) : null);
    }
    
    /**
     * One writer set is created on first use and shared by every terminal.
     */
    private static WAPTerminalMessageWriters getDeviceMessageWriters() {
        if (messageWriters == null) {
            messageWriters = new DeviceMessageWriters();
        }
        return messageWriters;
    }

    /**
     * A single instance is shared so setCurrentDevice can remove exactly the listener it added to
     * the old device. It copies window location, iconified and visible state from the device's
     * property events into this class's fields through the public setters.
     */
    private static PropertyChangeListener getDevicePropertyChangeListener() {
        if (devicePropertyChangeListener == null) {
            devicePropertyChangeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("device.window.location".equals(evt.getPropertyName())) {
                        // A value of any other type, including null, is ignored.
                        if (evt.getNewValue() instanceof Point)
                            setDeviceWindowLocation((Point) evt.getNewValue());
                    } else if ("device.window.iconified".equals(evt.getPropertyName())) {
                        if (evt.getNewValue() instanceof Boolean)
                            setDeviceWindowIconified(((Boolean) evt.getNewValue()).booleanValue());
                    } else if ("device.window.visible".equals(evt.getPropertyName())) {
                        if (evt.getNewValue() instanceof Boolean)
                            setDeviceWindowVisible(((Boolean) evt.getNewValue()).booleanValue());
                    }
                }
            };
        }
        return devicePropertyChangeListener;
    }

    /**
     * Returns a copy, so callers cannot move the stored point.
     */
    public static Point getDeviceWindowLocation() {
        return deviceWindowLocation.getLocation();
    }

    /**
     * Each call builds a new action; unknown names give null.
     */
    public static Action getMenuAction(String actionName) {
        Action action = null;

        if ("deviceSelection".equals(actionName))
            action = new AbstractAction(actionName) {
                public void actionPerformed(ActionEvent evt) {
                    invokeDeviceSelectionDialog();
                }
            };
        else if ("devicePreferences".equals(actionName))
            action = new AbstractAction(actionName) {
                public void actionPerformed(ActionEvent evt) {
                    invokeDevicePreferencesDialog();
                }
            };

        return action;
    }

    /**
     * Looks for getPreferencesEditor(PropertySet) declared on the terminal's own class;
     * getDeclaredMethod does not see inherited methods. Any failure, including a missing method or
     * an exception from the editor, gives null, which the settings dialog replaces with a message.
     */
    private static Component getPreferencesEditor(PropertySet deviceProperties) {
        Component editor = null;
        WAPTerminal device = getCurrentDevice();
        if (device != null) {
            Method editorMethod = null;
            try {
                editorMethod = device.getClass().getDeclaredMethod("getPreferencesEditor", new Class[] { (propertySetClass != null ? propertySetClass : (propertySetClass = classForName("com.nokia.wap.sdk.util.PropertySet"))) });
                // The return type must be Component itself. A method declared to return a subclass
                // such as JPanel fails this comparison and is not used.
                if (editorMethod != null && editorMethod.getReturnType() != (componentClass != null ? componentClass : (componentClass = classForName("java.awt.Component"))))
                    editorMethod = null;

                if (editorMethod != null && !Modifier.isPublic(editorMethod.getModifiers()))
                    editorMethod = null;

                // The accessible flag starts false on a freshly obtained Method, so setAccessible
                // is attempted. A SecurityException drops the editor.
                if (editorMethod != null && !editorMethod.isAccessible()) {
                    try {
                        editorMethod.setAccessible(true);
                    } catch (SecurityException e) {
                        // Can't set it to accessible, so don't use it.
                        editorMethod = null;
                    }
                }

                // The editor receives the property set passed in, which is the dialog's copy, so
                // edits do not reach the device directly.
                if (editorMethod != null)
                    editor = (Component) editorMethod.invoke(device, new Object[] { deviceProperties });
            } catch (Exception e) {
            }
        }
        return editor;
    }

    /**
     * Built once. It holds the open device (read through a getter only), the index, the
     * configuration, the window state backed by this class's static getters and setters, and every
     * capability.
     */
    public static PropertySet getProperties() {
        if (propertySet == null) {
            propertySet = new PropertySet();
            // Bound to the static getter named here, with no setter name.
            propertySet.addProperty(CurrentDevice_Property, (deviceManagerClass != null ? deviceManagerClass : (deviceManagerClass = classForName("com.nokia.wap.sdk.device.DeviceManager"))), "getCurrentDevice", null);
            propertySet.addProperty(CurrentDeviceIndex_Property, (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))), null, false);
            propertySet.addProperty(CurrentDeviceConfiguration_Property, (fileClass != null ? fileClass : (fileClass = classForName("java.io.File"))), null, true);
            propertySet.addProperty("device.window.location", (deviceManagerClass != null ? deviceManagerClass : (deviceManagerClass = classForName("com.nokia.wap.sdk.device.DeviceManager"))), "getDeviceWindowLocation", "setDeviceWindowLocation");
            // The descriptor may come back null, so the archive flags are set only when one is
            // returned.
            PropertyDescriptor pd = propertySet.addProperty("device.window.visible", (deviceManagerClass != null ? deviceManagerClass : (deviceManagerClass = classForName("com.nokia.wap.sdk.device.DeviceManager"))), "isDeviceWindowVisible", "setDeviceWindowVisible");
            if (pd != null) {
                PropertySet.setArchiveReadable(pd, false);
                PropertySet.setArchiveWriteable(pd, false);
            }
            propertySet.addProperty("device.window.iconified", (deviceManagerClass != null ? deviceManagerClass : (deviceManagerClass = classForName("com.nokia.wap.sdk.device.DeviceManager"))), "isDeviceWindowIconified", "setDeviceWindowIconified");
            // Capabilities become readable through getProperties. Changes in the capability set
            // are also re-fired to this class's listeners by the listener added next.
            propertySet.addProperties(getDeviceCapabilityProperties());

            getDeviceCapabilityProperties().addPropertyChangeListener(new PropertyChangeListener() {
                
                public void propertyChange(PropertyChangeEvent evt) {
                    
                    // Re-fires only when someone has registered with addPropertyChangeListener.
                    if (propChange != null)
                        propChange.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
                }
            });

            // Keep the current index in step with the current configuration.
            propertySet.addPropertyChangeListener(CurrentDeviceConfiguration_Property, new PropertyChangeListener() {
                // Values that are not a File, such as the null written after a failed open, leave
                // the index unchanged, as does a File that matches no configuration.
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getNewValue() instanceof File) {
                        File[] configs = getDeviceConfigurations();
                        int i;
                        for (i = 0; i < configs.length; i++) {
                            // Paths are compared in absolute form. For example, if the new file is
                            // the fourth entry of getDeviceConfigurations, the index becomes 3.
                            if (AvailableDevice.isEqual(configs[i], (File) evt.getNewValue())) {
                                try {
                                    propertySet.setValue(CurrentDeviceIndex_Property, new Integer(i));
                                } catch (PropertyVetoException ignore) {
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        return propertySet;
    }

    /**
     * One shared listener forwards the device browser's history pushes and pops, context resets
     * and variable changes into the shared BrowserContext. Content requests and responses are only
     * logged.
     */
    private static WMLBrowserEventListener getWMLBrowserEventListener() {
        if (deviceWMLBrowserEventListener == null) {
            deviceWMLBrowserEventListener = new WMLBrowserEventListener() {

                public void contentReceived(URLresponse response) {
                    DebugMsg.println("Device WML Browser: contentReceived: "+response);
                }

                public void contentRequested(URLrequest request) {
                    DebugMsg.println("Device WML Browser: contentRequested: "+request);
                }

                public void historyPopped() {
                    // Pops only while more than one entry remains, so the bottom entry is never
                    // removed.
                    if (BrowserContext.sharedInstance().getHistory().size() > 1) {
                        BrowserContext.sharedInstance().getHistory().pop();
                    }
                }

                public void historyPushed(GoRequest request) {
                    BrowserContext.sharedInstance().getHistory().push(new WMLHistoryEntry(request));
                }

                public void newContext() {
                    BrowserContext.sharedInstance().newContext(true);
                }

                public void variableChanged(String variable, String value) {
                    BrowserContext.sharedInstance().getVariables().set(variable, value);
                }
            };
        }
        return deviceWMLBrowserEventListener;
    }
    
    /**
     * Edits go to a standalone copy and reach the device only on OK with unapplied edits, or on
     * Apply. A device must be open, because the result of getCurrentDevice is used without a null
     * check.
     */
    private static void invokeDevicePreferencesDialog() {
        final PropertySet deviceProperties = DeviceManager.getCurrentDevice().getProperties();
        final PropertySet clonedDeviceProperties = deviceProperties.getStandaloneCopy();
        final JButton okButton = new JButton(ToolkitUI.getString("dialog.ok"));
        final JButton cancelButton = new JButton(ToolkitUI.getString("dialog.cancel"));
        final JButton applyButton = new JButton(ToolkitUI.getString("dialog.apply"));
        applyButton.setEnabled(false);
        // A final holder lets the anonymous listeners share one flag. It is true while the copy
        // has edits not yet applied.
        final MutableBoolean dirtyBit = new MutableBoolean();
        
        // Enable Apply once the copy has been edited.
        clonedDeviceProperties.addPropertyChangeListener(new PropertyChangeListener() {
            /**
             * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
             */
            public void propertyChange(PropertyChangeEvent evt) {
                // Any change to the copy, whatever its source, enables Apply and marks it dirty.
                applyButton.setEnabled(true);
                dirtyBit.value = true;
            }
        });

        // Without an editor, the option pane shows the plain message string instead.
        Object editor = DeviceManager.getPreferencesEditor(clonedDeviceProperties);
        if (editor == null)
            editor = MissingPreferencesEditorMessage;
            
        // For example, a device.title of "Phone" gives "Phone Settings"; with no title the default
        // gives "Device Settings".
        final String dialog_title = ((String) deviceProperties.getValue("device.title", "Device"))+" Settings";

        // The three buttons replace the option pane's own buttons, with Cancel as the initial
        // value. Each button's listener closes the dialog itself with dispose.
        final JDialog dialog = new JOptionPane(new Object[] { editor }, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { okButton, cancelButton, applyButton }, cancelButton).createDialog(Toolkit.getToolkitUI(), dialog_title);
        dialog.setResizable(false);

        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent evt) {
                // Focus moves to OK once the window has opened.
                okButton.requestFocus();
            }
        });

        final JDialog dlg = dialog;
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // OK applies only when something changed since the last Apply; otherwise it just
                // closes.
                if (dirtyBit.value) {
                    deviceProperties.applyValues(clonedDeviceProperties);
                    // "BulkChange" is fired once after all values are copied, so listeners on the
                    // device's set can react to the batch as a whole.
                    deviceProperties.fireActionCommand("BulkChange");
                }
                dlg.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dlg.dispose();
            }
        });
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Apply copies the values, clears the dirty flag and disables itself until the
                // next edit.
                deviceProperties.applyValues(clonedDeviceProperties);
                deviceProperties.fireActionCommand("BulkChange");
                dirtyBit.value = false;
                applyButton.setEnabled(false);
            }
        });
        // createDialog returns a modal dialog, so this call returns only after one of the buttons
        // disposes it.
        dialog.setVisible(true);
        dialog.pack();
    }

    /**
     * The dialog closes as soon as the user picks a different configuration; the device swap
     * itself runs later through invokeLater in the editor.
     */
    private static void invokeDeviceSelectionDialog() {

        final DeviceSelectionEditor deviceSelectionEditor = new DeviceSelectionEditor();
        final JButton closeButton = new JButton(ToolkitUI.getString("dialog.close"));

        final JDialog dialog = new JOptionPane(new Object[] { deviceSelectionEditor }, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { closeButton }, closeButton).createDialog(Toolkit.getToolkitUI(), DeviceSelectionDialogTitle);
        dialog.setResizable(false);
        final JDialog dlg = dialog;

        // The editor calls this before it schedules the swap, so the dialog is disposed first.
        deviceSelectionEditor.registerChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                dlg.dispose();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dlg.dispose();
            }
        });
        dialog.setVisible(true);
        dialog.pack();
    }

    public static boolean isDeviceWindowIconified() {
        return deviceWindowIconified;
    }

    public static boolean isDeviceWindowVisible() {
        return deviceWindowVisible;
    }

    /**
     * Removes a property change listener.
     */
    public static void removePropertyChangeListener(PropertyChangeListener lst) {
        // A no-op when no listener was ever registered.
        if (lst != null && propChange != null) {
            propChange.removePropertyChangeListener(lst);
        }
    }

    public static void removePropertyChangeListener(String property, PropertyChangeListener lst) {
        if (lst != null && propChange != null) {
            if (property != null && property.length() > 0) {
                propChange.removePropertyChangeListener(property, lst);
            } else {
                propChange.removePropertyChangeListener(lst);
            }
        }
    }

    /**
     * Opens a device only when none is open. It tries the stored configuration if some device
     * still provides it, then the first configuration of the first device whose manifest marks it
     * as the default, then the first configuration overall. An error is logged when there is none.
     */
    public static void selectCurrentDevice() {
        if (getCurrentDevice() == null) {
            if (findAvailableDevice(getCurrentDeviceConfiguration()) != null) {
                selectDevice(getCurrentDeviceConfiguration());
            } else {
                File selectedConfig = null;
                // Find default toolkit device and reference its first configuration.
                if (availableDevices != null) {
                    Enumeration devices = availableDevices.elements();
                    while (devices.hasMoreElements()) {
                        AvailableDevice device = (AvailableDevice) devices.nextElement();
                        // Only the first default device is considered. If it has no configurations
                        // the search stops there and falls back to the overall first
                        // configuration.
                        if (device.isDefaultToolkitDevice()) {
                            File[] configs = device.getDeviceConfigurations();
                            if (configs.length > 0)
                                selectedConfig = configs[0];
                            break;
                        }
                    }
                }

                if (selectedConfig == null) {
                    File[] configs = getDeviceConfigurations();
                    if (configs.length > 0)
                        selectedConfig = configs[0];
                }
                
                if (selectedConfig != null) {
                    selectDevice(selectedConfig);
                } else {
                    ErrorMsg.println("DeviceManager.selectDefaultDevice: No available devices.");
                }
            }
        } else {
            DebugMsg.println("DeviceManager.selectCurrentDevice: CurrentDevice already set: "+getCurrentDevice());
        }
    }

    /**
     * Does nothing for a file no registered device provides, or when that configuration is already
     * open. When createDevice returns null, the current device stays open.
     */
    static void selectDevice(File config) {
        if (findAvailableDevice(config) != null) {
            // The same configuration is reopened only when no device is open, for example after
            // deselectCurrentDevice.
            if (!PropertySet.isEqual(config, getCurrentDeviceConfiguration()) || getCurrentDevice() == null) {
                WAPTerminal newDev = createDevice(config);
                if (newDev != null) {
                    setCurrentDevice(newDev, config);
                }
            }
        }
    }

    /**
     * The old device is saved to its configuration file, detached and closed before the new one is
     * opened. A null dev closes the current device but leaves the stored configuration, so
     * selectCurrentDevice can reopen it later.
     */
    private static void setCurrentDevice(WAPTerminal dev, File config) {
        // Nothing happens, and no event fires, when dev matches the current device by
        // PropertySet.isEqual.
        if (!PropertySet.isEqual(dev, getCurrentDevice())) {

            WAPTerminal oldDev = getCurrentDevice();
            File oldDevCfg = getCurrentDeviceConfiguration();
            // The field changes first, so getCurrentDevice already returns the new device while
            // the old one closes and the new one opens.
            currentDevice = dev;
            if (oldDev != null) {
                if (oldDevCfg != null) {
                    // Uses the same "Settings" title the dialog builds, for example "Phone
                    // Settings".
                    String title = ((String) oldDev.getProperties().getValue("device.title", "Device"))+" Settings";
                    try {
                        // A failed save is ignored and the old device is still closed.
                        oldDev.getProperties().saveProperties(oldDevCfg, title);
                    } catch (IOException e) {
                    }
                }
                // Removing the listener keeps the closed device's window events from changing the
                // shared window state.
                oldDev.getProperties().removePropertyChangeListener(getDevicePropertyChangeListener());
                oldDev.setWMLBrowserEventListener(null);
                if (!oldDev.closeDevice())
                    ErrorMsg.println("DeviceManager.setCurrentDevice: Cannot close last device: "+oldDev.getClass().getName());
                // Capabilities go back to defaults as soon as the old device closes, before any
                // new device sets its own.
                getDeviceCapabilityProperties().applyDefaultValues();
            }
            if (dev != null) {
                PropertySet props = dev.getProperties();
                // The listener is attached before openDevice, so window changes made while opening
                // are mirrored too.
                props.addPropertyChangeListener(getDevicePropertyChangeListener());
                if (dev.openDevice()) {
                    // Restore the stored window location and show the window.
                    try {
                        // Each window setting's veto is ignored on its own, so the remaining steps
                        // still run.
                        props.setValue("device.window.location", getDeviceWindowLocation());
                    } catch (PropertyVetoException ignore) {
                    }
                    try {
                        props.setValue("device.window.iconified", Boolean.FALSE);
                    } catch (PropertyVetoException ignore) {
                    }
                    try {
                        props.setValue("device.window.visible", Boolean.TRUE);
                    } catch (PropertyVetoException ignore) {
                    }
                    // Setting the configuration moves the index through the getProperties
                    // listener. The menu listener then schedules a selectDevice for the same file,
                    // which finds it already open and does nothing.
                    setCurrentDeviceConfiguration(config);
                    // The browser listener is attached only after a successful open; the old
                    // device's listener was cleared above.
                    dev.setWMLBrowserEventListener(getWMLBrowserEventListener());
                    // Apply the values of the opened device's capability properties (default if no values).
                    getDeviceCapabilityProperties().applyValues(props);
                } else {
                    // On a failed open the listener is removed and the device and configuration
                    // are cleared. Listeners still get the swap event, with null as the new value.
                    ErrorMsg.println("DeviceManager.setCurrentDevice: Cannot open new device: "+dev.getClass().getName());
                    props.removePropertyChangeListener(getDevicePropertyChangeListener());
                    currentDevice = null;
                    // The index listener ignores null, so the index keeps its previous value.
                    setCurrentDeviceConfiguration(null);
                    // Unset capability properties belonging to previously opened device.
                    getDeviceCapabilityProperties().applyDefaultValues();
                }
            } else {
                // Unset capability properties belonging to previously opened device.
                getDeviceCapabilityProperties().applyDefaultValues();
            }
            
            // Fired for every swap, including failed opens, with the previous and the now current
            // instance.
            if (propChange != null)
                propChange.firePropertyChange(CurrentDevice_Property, oldDev, currentDevice);
        }
    }

    /**
     * A veto is ignored and leaves the previous configuration stored.
     */
    private static void setCurrentDeviceConfiguration(File config) {
        try {
            getProperties().setValue(CurrentDeviceConfiguration_Property, config);
        } catch (PropertyVetoException e) {
        }
    }

    /**
     * An event fires only when the value actually changes.
     */
    public static void setDeviceWindowIconified(boolean iconified) {
        boolean oldIconified = isDeviceWindowIconified();
        if (iconified != oldIconified) {
            deviceWindowIconified = iconified;
            if (propChange != null)
                propChange.firePropertyChange("device.window.iconified", oldIconified, iconified);
        }
    }

    /**
     * location must be non-null, since Point.setLocation reads its coordinates. The comparison is
     * against a copy taken before the update.
     */
    public static void setDeviceWindowLocation(Point location) {
        Point oldLocation = getDeviceWindowLocation();
        if (!PropertySet.isEqual(location, oldLocation)) {
            // The stored point is changed in place. The event carries the earlier copy and the
            // caller's own point.
            deviceWindowLocation.setLocation(location);
            if (propChange != null) {
                propChange.firePropertyChange("device.window.location", oldLocation, location);
            }
        }
    }

    /**
     * Also pushes the new state into the open device's properties. The field is updated first, so
     * when the device's event calls back here through the shared listener, the change check stops
     * the call from recursing.
     */
    public static void setDeviceWindowVisible(boolean visible) {
        boolean oldVisible = isDeviceWindowVisible();
        if (visible != oldVisible) {
            deviceWindowVisible = visible;
            try {
                WAPTerminal dev = DeviceManager.getCurrentDevice();
                if (dev != null) {
                    dev.getProperties().setValue("device.window.visible", (visible ? Boolean.TRUE : Boolean.FALSE));
                }
            } catch (PropertyVetoException e) {
            }
            if (propChange != null)
                propChange.firePropertyChange("device.window.visible", oldVisible, visible);
        }
    }


    /**
     * Panel with a single combo box listing configuration ids, built from a snapshot of the
     * configurations taken when the model is first created.
     */
    static class DeviceSelectionEditor extends JPanel
    {
        /**
         * Snapshot from getDeviceConfigurations; both the combo box indices and
         * currentDeviceConfigurationIndex refer to it.
         */
        File[] availableDeviceConfigurations = null;
        /**
         * Stays 0 when the stored configuration is not in the snapshot.
         */
        int currentDeviceConfigurationIndex = 0;
        private JComboBox comboBox = null;
        private ChangeListener changeListener = null;
        private ComboBoxModel comboBoxModel = null;

        private DeviceSelectionEditor() {
            super();
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "WAP Terminal"));
            Box box = Box.createHorizontalBox();
            box.add(Box.createHorizontalStrut(20));
            box.add(getComboBox());
            box.add(Box.createHorizontalGlue());
            this.add(box);
            this.add(Box.createVerticalStrut(20));
        }

        private JComboBox getComboBox() {
            if (comboBox == null) {
                comboBox = new JComboBox(getComboBoxModel());
                comboBox.setEditable(false);
                // The selection is set before the action listener is added, so preselecting does
                // not trigger a swap.
                comboBox.setSelectedIndex(currentDeviceConfigurationIndex);
                comboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        final int selectedIndex = comboBox.getSelectedIndex();
                        // Events that keep the already-current index are ignored.
                        if (selectedIndex != currentDeviceConfigurationIndex) {
                            // The change listener runs first and the swap is deferred until after
                            // the current event.
                            notifySelectionChanged();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    File[] configs = availableDeviceConfigurations;
                                    currentDeviceConfigurationIndex = selectedIndex;
                                    // The index is resolved against the snapshot, so it names the
                                    // same file the combo box showed.
                                    selectDevice(configs[selectedIndex]);
                                }
                            });
                        }
                    }
                });
            }
            return comboBox;
        }

        private ComboBoxModel getComboBoxModel() {
            if (comboBoxModel == null) {
                // The loop does not break early, so if several entries match, the last one sets
                // the index.
                availableDeviceConfigurations = getDeviceConfigurations();
                int i;
                for (i = 0; i < availableDeviceConfigurations.length; i++) {
                    if (AvailableDevice.isEqual(availableDeviceConfigurations[i], getCurrentDeviceConfiguration())) {
                        currentDeviceConfigurationIndex = i;
                    }
                }
                comboBoxModel = new DefaultComboBoxModel() {
                    // Labels come from getDeviceID; out-of-range indices, or a file no device
                    // provides any more, give null.
                    public Object getElementAt(int index) {
                        String ret = null;
                        if (index >= 0 && index < getSize()) {
                            ret = getDeviceID(availableDeviceConfigurations[index]);
                        }
                        return ret;
                    }
                    // The size comes from the snapshot, not from the model's own storage.
                    public int getSize() {
                        return availableDeviceConfigurations.length;
                    }
                };
            }
            return comboBoxModel;
        }

        private void notifySelectionChanged() {
            if (changeListener != null) {
                changeListener.stateChanged(new ChangeEvent(this));
            }
        }

        /**
         * Only one listener is kept; registering another replaces it.
         */
        private void registerChangeListener(ChangeListener cl) {
            changeListener = cl;
        }
    }

    /**
     * One registered terminal class together with its jar and a table mapping configuration files
     * to device ids.
     */
    static class AvailableDevice
    {
        private Class deviceClass;
        private ClassLoader classLoader;
        private File jarfile;
        /**
         * Keys are configuration Files and values are their ids. It may hold one generated entry
         * whose file does not exist on disk.
         */
        private Hashtable deviceIds;

        AvailableDevice(Class deviceClass, File jarfile)
        {
            this.deviceClass = deviceClass;
            this.jarfile = jarfile;
            discoverDeviceConfigurations();
        }

        /**
         * Compares by absolute path against every key, so a file naming a listed configuration
         * through another path form still matches.
         */
        boolean containsDevice(File config) {
            boolean ret = false;
            if (deviceIds != null && config != null) {
                Enumeration en = deviceIds.keys();
                while (en.hasMoreElements() && !ret) {
                    ret = isEqual((File) en.nextElement(), config);
                }
            }
            return ret;
        }

        /**
         * Several device jars in one directory share its files; a file is kept only when its
         * device.class equals this class's name and its device.id is non-empty. Unreadable files
         * are skipped.
         */
        private void discoverDeviceConfigurations() {
            // Directories are rejected, and matching ignores case, so "phone.PREFS" is accepted.
            // listFiles returns null when the folder cannot be listed, which the loop below allows
            // for.
            File[] configs = getDirectory().listFiles(new FileFilter() {
                public boolean accept(File file) {
                    boolean ret = false;
                    if (file.isFile()) {
                        String nm = file.getName().toLowerCase();
                        for (int i = 0; i < acceptedConfigurationExtensions.length; i++) {
                            if (nm.endsWith(acceptedConfigurationExtensions[i])) {
                                ret = true;
                                break;
                            }
                        }
                    }
                    return ret;
                }
            });

            if (deviceIds == null) {
                deviceIds = new Hashtable();
            }

            for (int i = 0; configs != null && i < configs.length; i++) {
                try {
                    PropertySet propertySet = PropertySet.loadProperties(configs[i]);
                    String classname = (String) propertySet.getValue("device.class", null);
                    if (classname != null && deviceClass.getName().equals(classname)) {
                        String deviceId = (String) propertySet.getValue("device.id", null);
                        if (deviceId != null && deviceId.length() > 0) {
                            deviceIds.put(configs[i], deviceId);
                        }
                    }
                } catch (IOException e) {
                    // This would happen if the file could not be read.
                }
            }

            // With no configuration found, an in-memory entry is added under the first free name.
            // For example, class a.b.Phone with Phone-0.prefs already present gets Phone-1.prefs,
            // with id "Phone Default Configuration". The file is not written.
            if (deviceIds.isEmpty()) {
                // Generate a default config file.
                try {
                    String name = getDeviceClass().getName();
                    // Only the part after the last dot of the class name is kept for the file
                    // name.
                    int pkgEnd = name.lastIndexOf('.');
                    if (pkgEnd >= 0)
                        name = name.substring(pkgEnd+1);
                    String ext = acceptedConfigurationExtensions[0];
                    File newCfg = null;
                    int i = 0;
                    while (newCfg == null) {
                        String fname = name+"-"+i+ext;
                        newCfg = new File(getDirectory(), fname);
                        if (newCfg.exists())
                            newCfg = null;
                        i++;
                    }
                    // Add it on the fly... no persistence needed
                    String deviceId = name+" Default Configuration";
                    deviceIds.put(newCfg, deviceId);
                } catch (Exception g) {
                }
            }
        }

        /**
         * Reads Default-Gui-Class from the jar's main manifest attributes. A value ending in
         * ".class", in any case, is turned from a path into a class name: "pkg/ui/Gui.class"
         * becomes "pkg.ui.Gui".
         */
        String getDefaultGuiClassname() {
            String className = null;
            Manifest manifest = getManifest();
            if (manifest != null) {
                className = manifest.getMainAttributes().getValue("Default-Gui-Class");
                if (className != null && className.toLowerCase().endsWith(".class")) {
                    className = className.substring(0, className.length()-6).replace('/', '.');
                }
            }
            return className;
        }

        Class getDeviceClass() {
            return deviceClass;
        }

        /**
         * Created once on first call and reused after that.
         */
        ClassLoader getDeviceClassLoader() {
            if (classLoader == null) {
                classLoader = new JarClassLoader(jarfile);
            }
            return classLoader;
        }

        /**
         * Order follows the Hashtable's key enumeration.
         */
        File[] getDeviceConfigurations() {
            File[] configs = new File[(deviceIds != null ? deviceIds.size() : 0)];
            if (configs.length > 0) {
                Enumeration en = deviceIds.keys();
                int i = 0;
                while (en.hasMoreElements()) {
                    configs[i] = (File) en.nextElement();
                    i++;
                }
            }
            return configs;
        }

        int getDeviceCount() {
            return (deviceIds != null ? deviceIds.size() : 0);
        }

        /**
         * Looks the file up by File equality in the table and returns null for a null file or an
         * unknown one.
         */
        String getDeviceID(File config) {
            String ret = null;
            if (deviceIds != null && config != null) {
                ret = (String) deviceIds.get(config);
            }
            return ret;
        }

        /**
         * The configuration directory is the folder that holds the jar.
         */
        File getDirectory() {
            return jarfile.getParentFile();
        }

        /**
         * Opens the jar on each call and closes it in finally. Returns null when the jar cannot be
         * read or has no manifest.
         */
        private Manifest getManifest()
        {
            Manifest manifest = null;
            JarFile jar = null;
            try {
                jar = new JarFile(jarfile);
                manifest = jar.getManifest();
            } catch (IOException e) {
            } finally {
                if (jar != null) {
                    try {
                        jar.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            return manifest;
        }

        /**
         * True only when the Default-Toolkit-Device attribute reads "true" in any case; a missing
         * manifest or attribute gives false.
         */
        boolean isDefaultToolkitDevice() {
            boolean isDefault = false;
            Manifest manifest = getManifest();
            if (manifest != null) {
                isDefault = "true".equalsIgnoreCase(manifest.getMainAttributes().getValue("Default-Toolkit-Device"));
            }
            return isDefault;
        }

        /**
         * Two nulls are equal and one null is not. Otherwise absolute paths decide, so
         * "dev/a.prefs" equals the same file given with its full path from the working directory.
         */
        static boolean isEqual(File f1, File f2) {
            boolean ret = false;
            if (f1 != null && f2 != null) {
                ret = f1.getAbsolutePath().equals(f2.getAbsolutePath());
            } else if (f1 == null && f2 == null) {
                ret = true;
            }
            return ret;
        }
    }

    /**
     * Hands terminals the toolkit's own writers: each getter returns the matching MessageWriters
     * constant.
     */
    private static class DeviceMessageWriters implements WAPTerminalMessageWriters
    {
        DeviceMessageWriters() {
            super();
        }
        /**
         * @see WAPTerminalMessageWriters#getDebugWriter()
         */
        public PrintWriter getDebugWriter() {
            return MessageWriters.DebugMsg;
        }

        /**
         * @see WAPTerminalMessageWriters#getDetailWriter()
         */
        public PrintWriter getDetailWriter() {
            return MessageWriters.DetailMsg;
        }

        /**
         * @see WAPTerminalMessageWriters#getErrorWriter()
         */
        public PrintWriter getErrorWriter() {
            return MessageWriters.ErrorMsg;
        }

        /**
         * @see WAPTerminalMessageWriters#getFatalWriter()
         */
        public PrintWriter getFatalWriter() {
            return MessageWriters.FatalMsg;
        }

        /**
         * @see WAPTerminalMessageWriters#getNullWriter()
         */
        public PrintWriter getNullWriter() {
            return MessageWriters.NullMsg;
        }

        /**
         * @see WAPTerminalMessageWriters#getPlainWriter()
         */
        public PrintWriter getPlainWriter() {
            return MessageWriters.PlainMsg;
        }

        /**
         * @see WAPTerminalMessageWriters#getSystemErrWriter()
         */
        public PrintWriter getSystemErrWriter() {
            // The two system writers are passed through the same way as the level writers above.
            return MessageWriters.SYSERR;
        }

        /**
         * @see WAPTerminalMessageWriters#getSystemOutWriter()
         */
        public PrintWriter getSystemOutWriter() {
            return MessageWriters.SYSOUT;
        }

        /**
         * @see WAPTerminalMessageWriters#getWarningWriter()
         */
        public PrintWriter getWarningWriter() {
            return MessageWriters.WarnMsg;
        }
    }
}
