package com.nokia.wap.sdk;

import com.nokia.wap.sdk.browser.content.ContentTypeExtension;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.gui.ApplicationWindow;
import com.nokia.wap.sdk.gui.PreLoaderUI;
import com.nokia.wap.sdk.gui.ToolkitUI;
import com.nokia.wap.sdk.http.URLloader;
import com.nokia.wap.sdk.util.ExtensionLoader;
import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertyEditors;
import com.nokia.wap.sdk.util.PropertySet;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The <CODE>Toolkit</CODE> class is a container for the
 * <A HREF="ApplicationWindow.html"><CODE>ApplicationWindow</CODE></A>
 * and the
 * <A HREF="device/WAPTerminal.html"><CODE>WAPTerminal</CODE></A> which
 * contain the user interface for the toolkit and the currently selected
 * WAP device. It also contains many so-called <CODE>static</CODE>
 * resources that are used to determine many of the properties of the
 * toolkit environment as well as the current WAP content that is
 * displayed.
 */
public class Toolkit
implements MessageWriters
{
  // Keys of the version and other properties in the special resource
  // file Toolkit.properties.
  private interface Resource
  {
    public static final String appTitle = "application.title";
    public static final String appIcon = "application.icon";
    public static final String appSplashImage = "application.image.splash";
    public static final String appVersion = "application.version";
    public static final String appVersionDate = "application.version.date";
    public static final String appVersionComment = "application.version.comment";
    public static final String appCopyrightNotice = "application.copyright.notice";
    public static final String appAboutTitle = "application.about.title";
    public static final String appAboutContent = "application.about.content";
    public static final String appInitialDeck = "application.initialDeck";
    public static final String appUsePlatformFonts = "application.usePlatformFonts";
    public static final String appPreferenceParticipants = "application.preferenceParticipants";
  }


  // ---- Interface ---------------------------------------------------

  /**
   * The entities that provide the exit request listener
   * must implement this interface. When the toolkit is about
   * to close, the registered exit request listeners are notified
   * to let each of them decide on whether or not the toolkit
   * actually closes. All listeners must return <CODE>true</CODE>
   * for the toolkit to close. If any listener returns <CODE>false</CODE>,
   * the toolkit stays open.
   * @see java.lang.System#exit
   * @see #registerExitRequest
   */
  public interface ExitRequest
  {
    /**
     * Listener method that gets called when the exit request is initiated.
     * @return <CODE>true</CODE> if the request is acknowledged, otherwise
     * <CODE>false</CODE> to prevent application exit.
     */
    public boolean applicationExit();
  }

  
  // ---- Constants ---------------------------------------------------

  private static final String propertiesFileName = "Toolkit.properties";
  
  /**
   * Name of the file where this application (toolkit) saves it preferences.
   * This constant has default value "toolkit.prefs".
   */
  private static final String preferencesFileName = "toolkit.prefs";
  
  private static final Rectangle defaultAppWindowBounds
    = new Rectangle(0, 0, 600, 600);
  

  // ---- Variables ---------------------------------------------------

  private static File preferencesFile;
  
  private static PropertySet propertySet;

  private static Vector exitRequests;
  
  private static ApplicationWindow appWindow = null;
  
  private static ToolkitUI appUI = null;

  /**
   * A copy of the defaults, so the setters below never change defaultAppWindowBounds; until
   * preferences are applied the window is 600 by 600 at (0, 0).
   */
  private static Rectangle appWindowBounds
    = defaultAppWindowBounds.getBounds();
  
  private static boolean appWindowIconified = false;
  
  private static boolean appWindowVisible = false;
  

  // ---- Main: Toolkit startup ---------------------------------------

  /**
   * The main method which starts the toolkit. Parameters
   * for the start up of the Toolkit are given as a String array which
   * may contain the URL for a WML starting deck,
   * for example "<CODE>file://myDir/admin/default.wml</CODE>" or
   * "<CODE>http://server.example/admin/default.wml</CODE>".
   * @param args a String vector of main parameters for the Toolkit.
   */
  public static void main(String[] args)
  {
    try
    {
      // On failure only an error is printed and the default look and feel stays in effect.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e)
    {
      SYSERR.println("Error loading L&F: " + e);
    }
    
    // Load all system fonts up front when the platform fonts are to be used.
    if (getUsePlatformFonts())
    {
      GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    }

    // Set before extensions load so that all startup messages are logged.
    MessageLog.getInstance().setMessagePriority(
        MessageLog.getMessagePriority("ALL"));
    
    PreLoaderUI preLoader = new PreLoaderUI();
    preLoader.startLoading();
    
    // Order matters: extensions first, then preferences (which add the participant properties
    // before applying the saved file), then the window, which reads the title, icon and restored
    // bounds.
    loadApplicationExtensions();
    loadPreferences();
    createApplicationWindow();
    
    appWindow.setWindowLocation(getApplicationWindowLocation());
    appWindow.setWindowSize(getApplicationWindowSize());
    appWindow.setWindowIconified(appWindowIconified);

    // The preloader is disposed before the main window is shown.
    preLoader.dispose();

    // Assigns the field and passes the same value, keeping the recorded state in step with the
    // window.
    appWindow.setWindowVisible(appWindowVisible = true);
  
    // Only the first argument is used; further arguments are ignored.
    startApplication(args.length >= 1 ? args[0] : null);

    // The application has now started and application main thread exits
  }
  
  private static void startApplication(String initArg)
  {
    // A device must be selected before loading content, since loadInitialContent sends the deck to
    // the current device.
    DeviceManager.selectCurrentDevice();
    DeviceManager.setDeviceWindowVisible(true);
    loadInitialContent(initArg);
    System.gc();
  }
  

  // ---- Static property methods -------------------------------------
  
  public static String getAboutContent()
  {
    return (String)getProperties().getValue(Resource.appAboutContent, "");
  }
  
  public static String getAboutTitle()
  {
    return (String)getProperties().getValue(Resource.appAboutTitle, "");
  }
  
  /**
   * Get the application window of the toolkit. This can be used
   * to place other windows relative to the toolkit window.
   * @return the application window of the toolkit.
   * @see com.nokia.wap.sdk.gui.ApplicationWindow
   */
  public static ApplicationWindow getApplicationWindow()
  {
    return appWindow;
  }
  
  /**
   * Get the current location (upper-left corner) of the toolkit window.
   * This could be used to place other windows relative to the toolkit
   * window.
   * @return the (x, y) position of the toolkit window.
   * @see com.nokia.wap.sdk.gui.ApplicationWindow
   */
  public static Point getApplicationWindowLocation()
  {
    // Rectangle.getLocation returns a new Point, so callers cannot move the stored bounds through
    // the result.
    return appWindowBounds.getLocation();
  }
  
  /**
   * Get the current size of the toolkit window.
   * This could be used to place other windows relative to the toolkit
   * window.
   * @return the (width, height) of the toolkit window.
   * @see com.nokia.wap.sdk.gui.ApplicationWindow
   */
  public static Dimension getApplicationWindowSize()
  {
    // Rectangle.getSize returns a new Dimension, so the stored bounds stay unchanged by callers.
    return appWindowBounds.getSize();
  }
  
  public static String getCopyrightNotice()
  {
    return (String)getProperties().getValue(Resource.appCopyrightNotice, "");
  }
  
  public static ImageIcon getIcon()
  {
    Object rsrc = getProperties().getValue(Resource.appIcon, null);
    // Returns null when the icon resource is absent or not a URL.
    return rsrc instanceof URL ? new ImageIcon((URL)rsrc) : null;
  }
  
  public static URL getInitialDeck()
  {
    return (URL)getProperties().getValue(Resource.appInitialDeck,
        null);
  }
  
  private static String[] getPreferenceParticipants()
  {
    String fullList = (String)getProperties().getValue(
        Resource.appPreferenceParticipants, null);
    // Names may be separated by semicolons, commas or whitespace, e.g. "a.B; c.D,e.F" gives three
    // class names.
    return PropertyEditors.tokenize(fullList, ";, \t\n\r");
  }
  
  private static File getPreferencesFile()
  {
    if (preferencesFile == null)
    {
      // Resolved against the working directory at first use and cached, so a later change of
      // user.dir does not move the file.
      preferencesFile = new File(
          System.getProperty("user.dir") + File.separator
            + preferencesFileName);
    }
    return preferencesFile;    
  }
  
  /**
   * Built lazily on first call; every getter below depends on this, so the resource file is read
   * at most once.
   */
  private static PropertySet getProperties()
  {
    if (propertySet == null)
    {
      propertySet = new PropertySet();
      
      // If the resource is missing or cannot be read, every resource property below falls back
      // to its default: "" for strings, null for URLs, FALSE for the Boolean.
      Properties rsrc = new Properties();
      try
      {
        // Each Class constant is looked up once through loadClass and then cached in its static
        // field; a missing class turns into NoClassDefFoundError instead of a checked exception.
        InputStream in = (toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit"))
        ).getResourceAsStream(propertiesFileName);
        if (in != null)
        {
          try
          {
            rsrc.load(in);
          } finally
          {
            in.close();
          }
        }
      } catch (IOException e) {}
      
      propertySet.addResourceProperty(Resource.appTitle,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appIcon,
          urlClass != null ? urlClass :
          (urlClass = loadClass("java.net.URL")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, null);
      propertySet.addResourceProperty(Resource.appVersion,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appVersionDate,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appVersionComment,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appCopyrightNotice,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appAboutTitle,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appAboutContent,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      propertySet.addResourceProperty(Resource.appSplashImage,
          urlClass != null ? urlClass :
          (urlClass = loadClass("java.net.URL")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, null);
      propertySet.addResourceProperty(Resource.appInitialDeck,
          urlClass != null ? urlClass :
          (urlClass = loadClass("java.net.URL")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, null);
      propertySet.addResourceProperty(Resource.appUsePlatformFonts,
          booleanClass != null ? booleanClass :
          (booleanClass = loadClass("java.lang.Boolean")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, Boolean.FALSE);
      propertySet.addResourceProperty(Resource.appPreferenceParticipants,
          stringClass != null ? stringClass :
          (stringClass = loadClass("java.lang.String")),
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          rsrc, "");
      // These window properties are bound by name to the static getter and setter methods of this
      // class, so renaming those methods or these keys breaks saving and restoring of the window
      // state. The listener in createApplicationWindow matches the same key strings.
      propertySet.addProperty("application.window.location",
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          "getApplicationWindowLocation", "setApplicationWindowLocation");
      propertySet.addProperty("application.window.size",
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          "getApplicationWindowSize", "setApplicationWindowSize");
      // Visibility is not archived, so a saved "visible" value is neither written to nor restored
      // from the preferences file; main always shows the window at startup.
      PropertyDescriptor pd = propertySet.addProperty(
          "application.window.visible",
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          "isApplicationWindowVisible", "setApplicationWindowVisible");
      // The archive flags are set only when a descriptor was actually created.
      if (pd != null)
      {
        PropertySet.setArchiveReadable(pd, false);
        PropertySet.setArchiveWriteable(pd, false);      
      }
      propertySet.addProperty("application.window.iconified",
          toolkitClass != null ? toolkitClass :
          (toolkitClass = loadClass("com.nokia.wap.sdk.Toolkit")),
          "isApplicationWindowIconified", "setApplicationWindowIconified");
    }
    
    return propertySet;
  }
  
  public static ImageIcon getSplashImage()
  {
    Object rsrc = getProperties().getValue(Resource.appSplashImage,
        null);
    // Returns null when the splash resource is absent or not a URL.
    return rsrc instanceof URL ? new ImageIcon((URL)rsrc) : null;
  }
  
  public static String getTitle()
  {
    return (String)getProperties().getValue(Resource.appTitle, "");
  }
  
  /**
   * Get a handle to the user interface of this class.
   * @return the GUI of this class.
   */
  public static ToolkitUI getToolkitUI()
  {
    return appUI;
  }

  private static boolean getUsePlatformFonts()
  {
    return ((Boolean)getProperties().getValue(Resource.appUsePlatformFonts,
        Boolean.FALSE)).booleanValue();
  }
  
  public static String getVersionComment()
  {
    return (String)getProperties().getValue(Resource.appVersionComment, "");
  }
  
  public static String getVersionDateString()
  {
    return (String)getProperties().getValue(Resource.appVersionDate, "");
  }
  
  public static String getVersionString()
  {
    return (String)getProperties().getValue(Resource.appVersion, "");
  }
  
  private static void includePreferenceParticipantProperties()
  {
    String[] names = getPreferenceParticipants();
    PropertySet properties = Toolkit.getProperties();
    if (names.length > 0)
    {
      // Collect the preferences of each participant class in order
      for (int idx = 0;
           idx < names.length;
           idx ++)
      {
        String className = names[idx];
        try
        {
          // A class that cannot be loaded or queried is logged and skipped; the remaining
          // participants are still processed in list order.
          Class clazz = Class.forName(className);
          PropertySet additionalProperties =
            PropertySet.getPreferences(clazz);
          // A participant without preferences returns null and contributes nothing.
          if (additionalProperties != null)
          {
            properties.addProperties(additionalProperties);
          }
        } catch (Exception e)
        {
          SYSERR.println(
                 "*** Toolkit.includePreferenceParticipantProperties: "
               + "Cannot create class \"" + className + "\""
          );
        }        
      }
    }
  }
          
  
  
  
  // ---- Property getter/setter methods ------------------------------
  
  public static boolean isApplicationWindowIconified()
  {
    return appWindowIconified;
  }
  
  public static boolean isApplicationWindowVisible()
  {
    return appWindowVisible;
  }
  
  
  // ---- Application methods -----------------------------------------
  
  /**
   * Method to close the toolkit application. It checks whether or not
   * the toolkit may close by notifying the already
   * registered exit request listeners, which must also accept the closing.
   * In case any exit request listener returns false,
   * the toolkit does not close.
   * Before any listeners are notified, the configuration preferences are saved
   * to a file.
   * @see #registerExitRequest(ExitRequest)
   */
  public static void exitApplication()
  {
    // Save preferences first
    savePreferences();

    // Then check if we can exit (or were someone not ready)?
    boolean okToExit = true;
    if (exitRequests != null)
    {
      Enumeration elms = exitRequests.elements();
      // Notification stops at the first listener that returns false; later listeners are not
      // asked.
      while (elms.hasMoreElements()&& okToExit)
      {
        // Every registration is notified separately, so a listener registered twice is asked
        // twice.
        okToExit = ((ExitRequest) elms.nextElement()).applicationExit();
      }
    }
    
    if (okToExit)
    {
      // The current device is released before System.exit, which ends the JVM and never returns.
      DeviceManager.deselectCurrentDevice();
      System.exit(0);
    }
  }
  
  private static void loadApplicationExtensions()
  {
    DetailMsg.println("Loading extensions");
    ExtensionLoader.loadExtensions(
      "extensions",
         new ExtensionLoader.ExtensionHandler[]
         {
          DeviceManager.getDeviceHandler(),
          URLloader.getSchemeExtensionHandler(),
          ContentTypeExtension.getContentTypeExtensionHandler()
         }
    );
  }
  
  private static void loadInitialContent(String initArg)
  {
    // A null or empty argument, or no current device, leaves the browser without initial content.
    if (initArg != null && initArg.length() > 0)
    {
      WAPTerminal device = DeviceManager.getCurrentDevice();
      if (device != null)
      {
      try
      {
        URL url = null;
        // Only arguments starting with "http:" or "file:" are parsed as URLs; anything else is
        // taken as a local path and used only if that file exists, e.g. "admin/default.wml"
        // relative to the working directory.
        if (initArg.startsWith("http:") || initArg.startsWith("file:"))
        {
          url = new URL(initArg);
        } else
        {
          File file = new File(initArg);
          if (file.exists())
          {
            url = file.toURL();
          }
        }
        // Nothing is loaded when the path does not exist, and a malformed URL is silently ignored.
        if (url != null)
        {
          device.getWMLBrowser().go(url.toExternalForm());
        }
      } catch (MalformedURLException mue)
      {
        // Do nothing
      }
      }
    }
  }
  
  private static void loadPreferences()
  {
    // Participant properties must be added before the saved values are applied, otherwise their
    // entries in the preferences file would have no property to land on.
    includePreferenceParticipantProperties();
    try
    {
      PropertySet pset
        = PropertySet.loadProperties(getPreferencesFile());
      getProperties().applyValues(pset);
    } catch (IOException e)
    {
      // A missing or unreadable preferences file only logs a message; the defaults and resource
      // values stay in effect.
      SYSERR.println(
       "Toolkit.loadPreferences: Cannot load preferences from "
       + getPreferencesFile()
      );
    }
    
  }
  
  private static void createApplicationWindow()
  {
    appWindow = new ApplicationWindow();
    appWindow.setWindowTitle(getTitle());
    appWindow.setWindowIcon(getIcon());
    appUI = new ToolkitUI();
    appWindow.setApplicationComponent(appUI);
    appWindow.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        if ("application.window.location".equals(e.getPropertyName()))
        {
          // Values of an unexpected type are ignored rather than stored.
          if (e.getNewValue() instanceof Point)
          {
            Toolkit.setApplicationWindowLocation((Point)e.getNewValue());
          }
        } else if ("application.window.size".equals(e.getPropertyName()))
        {
          if (e.getNewValue() instanceof Dimension)
          {
            Toolkit.setApplicationWindowSize((Dimension)e.getNewValue());
          }
        } else if ("application.window.iconified".equals(e.getPropertyName()))
        {
          if (e.getNewValue() instanceof Boolean)
          {
            Toolkit.setApplicationWindowIconified(
              ((Boolean)e.getNewValue()).booleanValue()
            );
          }
        } else if ("application.window.visible".equals(e.getPropertyName()))
        {
          if (e.getNewValue() instanceof Boolean)
          {
            boolean visible = ((Boolean)e.getNewValue()).booleanValue();
            Toolkit.setApplicationWindowVisible(visible);
            // Hiding the window is treated as an exit request; if a listener vetoes, the toolkit
            // keeps running with appWindowVisible left false.
            if (!visible)
            {
              Toolkit.exitApplication();
            }
          }
        }
      }
    });
  }
  
  /**
   * Register a listener which should be notified just before the toolkit
   * is about to exit. Exit request listeners already
   * registered are not notified. If the listener <CODE>exitRequest</CODE>
   * is <CODE>null</CODE>,
   * the request is silently discarded. If a particular listener entity
   * registers several times, it must handle all registrations separately
   * upon notification.
   * @param exitRequest the entity to be registered as an exit request listener.
   */
  public static void registerExitRequest(ExitRequest exitRequest)
  {
    if (exitRequests == null)
    {
      // The vector is created on first call, even when the argument is null.
      exitRequests = new Vector();
    }
    // Null listeners are dropped; duplicates are kept.
    if (exitRequest != null)
    {
      exitRequests.add(exitRequest);
    }    
  }
  
  private static void savePreferences()
  {
    try
    {
      // The title is written as the file's header comment, e.g. a title of "X" gives "X
      // Preferences".
      getProperties().saveProperties(getPreferencesFile(),
          getTitle() + " Preferences");
    } catch (IOException e)
    {
      // A failed save is only logged and does not stop the exit.
      SYSERR.println(
        "Toolkit.savePreferences: Cannot save preferences to "
        + getPreferencesFile()
      );
    }
    
  }
  
  
  
  // ---- Property getter/setter methods ------------------------------
  
  public static void setApplicationWindowIconified(boolean iconified)
  {
    appWindowIconified = iconified;
  }
  
  public static void setApplicationWindowLocation(Point ul)
  {
    // The point's coordinates are copied into the stored bounds; the caller keeps ownership of the
    // Point.
    appWindowBounds.setLocation(ul);
  }
  
  public static void setApplicationWindowSize(Dimension size)
  {
    appWindowBounds.setSize(size);
  }
  
  public static void setApplicationWindowVisible(boolean visible)
  {
    appWindowVisible = visible;
  }
  
  
  
  // ---- Class handling methods --------------------------------------
  
  static Class toolkitClass;
  static Class stringClass;
  static Class urlClass;
  static Class booleanClass;
  
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);      
    } catch (ClassNotFoundException e)
    {
      // Converts the checked exception so callers in field initialisers need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  

}
