/*
 * Models a WAP terminal whose browser screen is a GUI component created by reflection and placed
 * inside an InternalDeviceWindow. openDevice loads the configured GUI class, puts it in the window
 * and merges its properties into the device's own. It then refreshes the current deck or loads the
 * home location through the browser shared by BrowserContext. getProperties builds one cached
 * PropertySet on first use. That set holds window settings, title, icon, home location, a
 * "device.gui" subset, fixed capability flags and a copy of the URL loader preferences.
 * closeDevice stops the shared browser, calls the UI's own stop method by reflection, then clears,
 * hides and disposes the window. setMessageWriters must be called before openDevice, because
 * installing the UI always writes to the detail writer.
 */
package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.ExternalWMLBrowser;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLBrowserStateImpl;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalMessageWriters;
import com.nokia.wap.sdk.device.WAPTerminalProperties;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.WMLBrowserEventListener;
import com.nokia.wap.sdk.device.WMLBrowserState;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.wml.WMLCard;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 *The ToolkitDevice class is responsible for the creation and management of the NWTK's browser window.
 *<a name="properties"></a>
 *<p> <b>Device Capability Properties </b>
 *</p>
 *<ul>
 *  <li> device.gui.accepts-keyboard-events</li>
 *  <li> device.gui.exists</li>
 *  <li> device.requires-gateway</li>
 *  <li> device.sends-messages</li>
 *  <li> device.uses-separate-process</li>
 *  <li> device.browser.has-history-limit</li>
 *  <li> device.browser.listens-for-push-messages</li>
 *  <li> device.browser.sends-content-notifications</li>
 *  <li> device.browser.sends-history-notifications</li>
 *  <li> device.browser.sends-variable-change-notifications</li>
 *  <li> device.browser.supports-external-generic-go</li>
 *  <li> device.browser.supports-external-go</li>
 *  <li> device.browser.supports-external-halt</li>
 *  <li> device.browser.supports-external-newcontext</li>
 *  <li> device.browser.supports-external-prev</li>
 *  <li> device.browser.supports-external-refresh</li>
 *  <li> device.browser.supports-external-setvar</li>
 *  <li> device.browser.supports-history-query</li>
 *  <li> device.browser.supports-variables-query</li>
 *</ul>
 */
public class ToolkitDevice
    implements WAPTerminal, WAPTerminalProperties {
	//Private members
	
    private InternalDeviceWindow deviceWindow = new InternalDeviceWindow();
    /**
     * Created on the first call to getWMLBrowserState and kept for the life of this device.
     */
    private WMLBrowserState browserState;
    /**
     * Supplied by setMessageWriters and dereferenced without a null check by installDeviceUI,
     * loadHomeLocation and loadInitialDeck.
     */
    private WAPTerminalMessageWriters msgWriters;
    /**
     * Built once by getProperties, so later calls return and share this same instance.
     */
    private PropertySet propertySet;
    private String deviceTitle;
    /**
     * Non-null only between a successful installDeviceUI and the next uninstallDeviceUI; several
     * getters fall back on it.
     */
    private WAPTerminalUI deviceUI;
    /**
     * Explicit GUI class name; when null, getGUIClassName reports the class of the installed UI
     * instead.
     */
    private String guiClassName;
    private String guiResourceName;
    
    // Lazily loaded class objects
    static Class urlClass;
    /**
     * These Class caches are static, so they are shared by all devices and filled by the first
     * caller that needs each one, through loadClass.
     */
    static Class toolkitClass;
    static Class booleanClass;
    static Class stringClass;
    
    // Class lookup helper
    static Class loadClass(String name) {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers can use
        // it inside expressions and a missing core class surfaces as an Error.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    //Public Methods
    /**
     * Closes the Toolkit device, freeing all related resources.
     */
    public boolean closeDevice() {
        boolean r;

        // Stops the shared browser first, so no page load can still reach the UI that is removed
        // on the next line.
        getWMLBrowser().stop();
        // The returned value is the result of uninstallDeviceUI, which always returns true.
        r = uninstallDeviceUI();
        deviceWindow.setWindowVisible(false);
        deviceWindow.dispose();
        return r;
    }
    

    
    /**
     * Builds a fresh set of read-only-looking Boolean capability flags; each entry is typed via
     * the cached booleanClass. Only device.uses-separate-process, device.requires-gateway and
     * device.browser.has-history-limit are FALSE; every other flag is TRUE.
     */
    private static PropertySet getDeviceCapabilityProperties() {
        PropertySet props = new PropertySet();

        /* First, the WAPTerminal properties */

        props.addProperty(
            "device.sends-messages",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
            Boolean.TRUE,false);
        // From here on booleanClass is already set by the first addProperty, so each later ternary
        // takes the cached branch.
        props.addProperty(
            "device.uses-separate-process",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
            Boolean.FALSE,false);
        props.addProperty(
            "device.gui.exists",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
            Boolean.TRUE,false);
        props.addProperty(
            "device.gui.accepts-keyboard-events",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.requires-gateway",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.FALSE,false);

        /* Now the WMLBrowserState notifications */

        props.addProperty(
            "device.browser.sends-variable-change-notifications",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.sends-history-notifications",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.sends-content-notifications",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.listens-for-push-messages",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        
        /* Now the WMLBrowserState capabilities */
        props.addProperty(
            "device.browser.supports-variables-query",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-history-query",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        // FALSE here declares that the browser history has no size limit.
        props.addProperty(
            "device.browser.has-history-limit",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.FALSE,false);
        
        /* The ExternalWMLBrowser capabilities */
        props.addProperty(
            "device.browser.supports-external-go",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-external-generic-go",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-external-prev",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-external-refresh",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-external-halt",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-external-newcontext",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        props.addProperty(
            "device.browser.supports-external-setvar",
            (booleanClass != null)
                ? booleanClass
                : (booleanClass = loadClass("java.lang.Boolean")),
                Boolean.TRUE,false);
        // A new set is returned on each call; getProperties merges it only once, when the cached
        // set is first built.
        return props;
    }
    
    /**
     * When the NWTK framework displays a list of available
     * devices, this is the string the user sees. If
     * <code>deviceTitle</code> is <code>null</code> this method will
     * return "Untitled Device".
     */
    public String getDeviceTitle() {
        String t = deviceTitle;

        // A null title, either never set or set to null, is shown as "Untitled Device" and is
        // never stored back.
        if (t == null)
            t = "Untitled Device";
        return t;
    }
    
    /**
     * Returns the WAPTerminalUI associated with this device. This
     * method is intended to be used internally by the NWTK
     * framework. After a successful <code>openDevice</code> but before
     * <code>closeDevice</code> it returns the installed
     * WAPTerminalUI. Otherwise, it returns <code>null</code>.
     *
     * @see openDevice
     */
    public WAPTerminalUI getDeviceUI() {
        return deviceUI;
    }
    
    public String getGUIClassName() {
        String s = guiClassName;

        // An explicit class name wins; otherwise the installed UI's class is reported, and null
        // results when neither exists.
        if ((s == null) && (deviceUI != null))
            s = deviceUI.getClass().getName();
        return s;
    }
    
    public String getGUIResourceName() {
        return guiResourceName;
    }
    
    
    public URL getHomeLocation() {
        // The home location is resolved in three steps, and the first non-null result is used: the
        // stored property, then a resource keyed by the GUI resource name relative to the UI's
        // class, then the Toolkit's initial deck.
        URL u = (URL) getProperties().getValue("device.homeLocation", null);

        if ((u == null) && (deviceUI != null) && (getGUIResourceName() != null)) {
            u =
                Resources.getResource(
                    deviceUI.getClass(),
                    getGUIResourceName(),
                    "device.homeLocation");
        }

        if (u == null) {
            // This last fallback may still be null, which loadHomeLocation treats as nothing to
            // load.
            u = Toolkit.getInitialDeck();
        }

        return u;
    }
    
    /**
     * Returns the icon for this WAP Terminal. This icon will be used
     * in the title bar of the user interface.
     */
    public ImageIcon getIcon() {
        ImageIcon icon = null;
        // The icon uses the same three-step fallback as getHomeLocation: the stored URL, then the
        // UI's resource bundle, then the Toolkit icon.
        URL u = (URL) getProperties().getValue("device.icon", null);

        if (u != null) {
            icon = new ImageIcon(u);
        }

        if ((icon == null) && (deviceUI != null) && (getGUIResourceName() != null)) {
            u =
                Resources.getResource(
                    deviceUI.getClass(),
                    getGUIResourceName(),
                    "device.icon");

            if (u != null) {
                icon = new ImageIcon(u);
            }
        }

        if (icon == null) {
            icon = Toolkit.getIcon();
        }

        return icon;
    }
    
    /**
     * Required by WAPTerminal. Returns the preferences editor for
     * this device.
     */
    public Component getPreferencesEditor(PropertySet props) {
        // A new editor is created on every call; it is bound to this device and to the set it is
        // given.
        return new ToolkitDevicePreferences(this, props);
    }
    
    public PropertySet getProperties() {
        if (propertySet == null) {
            // The window's properties are added first, before this device's own entries are added
            // to the same set.
            propertySet = new PropertySet();
            propertySet.addProperties(deviceWindow.getProperties());

            // The title property is bound to this object's accessors by method name, so renaming
            // getDeviceTitle or setDeviceTitle breaks the binding.
            propertySet.addProperty(
                "device.title",
                this,
                "getDeviceTitle",
                "setDeviceTitle");
            // The icon resource is resolved relative to getClass(), the runtime class, so a
            // subclass changes where it is looked up. It is flagged as archiveable.
            PropertySet.setArchiveable(propertySet.addResourceProperty(
					                    "device.icon",
					                    (urlClass != null)
					                        ? urlClass
					                        : (urlClass = loadClass("java.net.URL")),
					                    getClass(),
					                    null,null
					                ),true );

            // Unlike the icon, the home location resource is resolved relative to the Toolkit
            // class, and it is also flagged as archiveable.
            PropertySet.setArchiveable( propertySet.addResourceProperty(
                    "device.homeLocation",
                    (urlClass != null)
                        ? urlClass
                        : (urlClass = loadClass("java.net.URL")),
                    (toolkitClass != null)
                        ? toolkitClass
                        : (toolkitClass = loadClass(
                                "com.nokia.wap.sdk.Toolkit")),
                    null,null
                ), true );
            
            // The "device.gui" property set
            PropertySet props = new PropertySet();
            // installDeviceUI later fetches this nested set by the "device.gui" key and adds the
            // UI's own properties to it.
            propertySet.addPropertySet("device.gui", props);
            props.addProperty(
                "device.gui.class",
                this,
                "getGUIClassName",
                "setGUIClassName");
            props.addProperty(
                "device.gui.resourceName",
                this,
                "getGUIResourceName",
                "setGUIResourceName");

            propertySet.addProperties(getDeviceCapabilityProperties());
            // A copy of the URL loader preferences is merged in, not the live set.
            propertySet.addProperties(URLloader.getPreferences().getCopy(false));
        }
        return propertySet;
    }
    
    
    public ExternalWMLBrowser getWMLBrowser() {
        // The browser is shared through BrowserContext rather than owned by this device, so
        // closeDevice stops the same browser that other code obtains here.
        return BrowserContext.sharedInstance().getBrowser();
    }
    
    
    public WMLBrowserState getWMLBrowserState() {
        // Created lazily and reused, so every caller sees the same state object.
        if (browserState == null) {
            browserState = new WMLBrowserStateImpl();
        }
        return browserState;
    }
    
    
    /**
     * This method is used internally by <code>openDevice</code>. It
     * instantiates and installs
     * the Nokia Toolkit's browser window. 
     *
     * @see openDevice
     */
    private boolean installDeviceUI() {
        // The UI is installed only when a class name is known; the resource name is optional and
        // decides which constructor is tried first.
        String className = getGUIClassName();
        String resourceName = getGUIResourceName();
        boolean hasGUI = false;

        if (className != null) {
            Class cls = null;
            Object o = null;
            try {
                // A missing class is swallowed, which leaves cls null and simply yields no GUI.
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                /* If we get here, cls == null */
            }
            if (cls != null) {
                /* First, try the (String) constructor */
                if (resourceName != null) {
                    // The (String) constructor gets the resource name; any reflection failure,
                    // including an exception thrown by the constructor itself, is ignored and
                    // leaves o null.
                    try {
                        Constructor cst =
                            cls.getConstructor(
                                new Class[] {
                                    ((stringClass != null)
                                        ? stringClass
                                        : (stringClass =
                                            loadClass(
                                                "java.lang.String")))}
                                             );
                        o = cst.newInstance(
                            new Object[] { resourceName });
                    } catch (NoSuchMethodException e1) {
                    } catch (SecurityException e1) {
                    } catch (InstantiationException e1) {
                    } catch (IllegalAccessException e1) {
                    } catch (IllegalArgumentException e1) {
                    } catch (InvocationTargetException e1) {
                    }
                }

                /* Next, try the no-arg constructor */
                if (o == null) {
                    // This no-arg fallback also runs when the resource name is null or the String
                    // constructor failed.
                    try {
                        Constructor cst = cls.getConstructor();

                        o = cst.newInstance();
                    } catch (NoSuchMethodException e1) {
                    } catch (SecurityException e1) {
                    } catch (InstantiationException e1) {
                    } catch (IllegalAccessException e1) {
                    } catch (IllegalArgumentException e1) {
                    } catch (InvocationTargetException e1) {
                    }
                }

                /*
                 * The created object is only accepted if it
                 * implements the WAPTerminalUI interface and is
                 * an AWT Component.
                 */
                if ((o instanceof WAPTerminalUI)
                    && (o instanceof java.awt.Component)) {
                    // From this point the UI is both the window's content and the source of
                    // fallback values for getHomeLocation, getIcon and getGUIClassName.
                    hasGUI = true;
                    deviceUI = (WAPTerminalUI) o;
                    deviceWindow.setDeviceComponent((java.awt.Component) deviceUI);

                    /* Combine the child's props with ours */
                    PropertySet guiProps = getProperties().getPropertySet("device.gui");
                    // getProperties builds the cached set if needed, so the UI's properties go
                    // into the same "device.gui" subset that this device exposes.
                    guiProps.addProperties(deviceUI.getProperties());
                    deviceWindow.setWindowTitle((String) getProperties()
                            .getValue("device.title","")  );
                    // The icon is set after deviceUI is assigned, so getIcon can already fall back
                    // to the UI's resources.
                    deviceWindow.setWindowIcon(this.getIcon());
                }
            }
        }

        // The detail line is logged whether or not a GUI was created, and it needs msgWriters to
        // be set.
        msgWriters.getDetailWriter().println(
            "ToolkitDevice.installDeviceUI: className = \""
                + className + "\", resourceName = \"" + resourceName + "\"");
        return hasGUI;
    }
    /**
     * Loads the device's home location as returned by
     * <code>getHomeLocation</code>, if it is not <code>null</code>.
     */
    private void loadHomeLocation() {
        URL u = getHomeLocation();

        if (u != null) {
            // Any failure while building or sending the request is reported as a warning rather
            // than thrown, so openDevice still succeeds.
            try {
                GoRequest r = new GoRequest(u);

                getWMLBrowser().go(r);
            } catch (Exception e) {
                msgWriters.getWarningWriter().println(
                    "An error occurred trying to load the initial deck:\n"
                        + u.toExternalForm()
                        + "\n" + "(" + e.getMessage() + ")");
            }
        }
    }
    
    /**
     * Refreshes the current card of the current deck (or its first
     * card). If there is no current deck, loadHomeLocation is called.
     */
    private void loadInitialDeck() {
        // When a deck is already current, its current card is reloaded (or card 0 when no card is
        // current); only when no deck is current is the home location loaded.
        WMLDeck d = WMLDeck.getCurrentDeck();

        if (d != null) {
            WMLCard c = d.getCurrentCard();

            if (c == null) {
                c = d.getCardAt(0);
            }

            URL u = c.getURL();

            try {
                GoRequest r = new GoRequest(u);
                // Unlike loadHomeLocation, this request is flagged as a refresh of a page already
                // shown.
                r.setRefresh(true);
                getWMLBrowser().go(r);
            } catch (Exception e) {
                msgWriters.getWarningWriter().println(
                    "An error occurred trying to refresh the current deck:\n"
                        + u.toExternalForm()
                        + "\n" + "(" + e.getMessage() + ")");
            }
        } else {
            loadHomeLocation();
        }
    }
    
    /**
     * Content is loaded only after a UI was installed; on failure this returns false and the
     * browser is left untouched.
     */
    public boolean openDevice() {
        boolean r = installDeviceUI();

        if (r) {
            loadInitialDeck();
        }
        return r;
    }
    
    public void setDeviceTitle(String title) {
        deviceTitle = title;
    }
    
    public void setGUIClassName(String className) {
        guiClassName = className;
    }
    
    public void setGUIResourceName(String resourceName) {
        guiResourceName = resourceName;
    }
    
    public void setMessageWriters(WAPTerminalMessageWriters w) {
        msgWriters = w;
    }
    
    /**
     * Browser events are not forwarded anywhere by this device, so any listener passed in is
     * dropped.
     */
    public void setWMLBrowserEventListener(WMLBrowserEventListener l) {
        // Do nothing...This method is a no-op from our perspective.
    }

    
    /**
     * Looks for a stop method declared on the UI's own class, not inherited, that returns void and
     * is public, and invokes it. Every exception is swallowed so teardown always continues.
     */
    private boolean uninstallDeviceUI() {
        if (deviceUI != null) try {
            Method m = deviceUI.getClass().getDeclaredMethod("stop", new Class[] {});

            if ((m != null) && (m.getReturnType() != Void.TYPE)) {
                m = null;
            }
            if ((m != null) && !Modifier.isPublic( m.getModifiers()))
                m = null;
            // Public methods can still be inaccessible when their class is not public; if
            // setAccessible is refused, the stop call is skipped.
            if ((m != null) && (!m.isAccessible())) {
                try {
                    m.setAccessible(true);
                } catch (SecurityException e1) {
                    m = null;
                }
            }
            if (m != null) {
                m.invoke(deviceUI, new Object[0]);
            }
        } catch (Exception e1) { }

        // The assignment clears deviceUI and passes null to the window in one expression, so both
        // are empty before the title and icon are reset.
        deviceWindow.setDeviceComponent((Component) (deviceUI = null));
        deviceWindow.setWindowTitle("");
        deviceWindow.setWindowIcon(null);
        // Always reports success, even when stop was missing or threw.
        return true;
    }
}
