package com.nokia.wap.sdk.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class handles the loading, saving, setting, and
 * getting of properties for the SDK that are maintained
 * across desktop sessions.
 */
public class SDKConfig extends AbstractBean implements MessageWriters {

  /**
   * Created and loaded on the first getInstance call.
   */
  private static SDKConfig instance = null;
  /**
   * A relative path, so it is resolved against the process's working directory.
   */
  private static String configFile = "wapsdk.ini";	
  /**
   * Static, so every lookup shares the values loaded from the file.
   */
  private static Properties properties = new Properties();

  private Vector propertyDescs = new Vector();  
  private boolean dirty = false;
  private boolean needsReboot = false;

  /**
   * The <code>PropertyChangeEvent</code> name for
   * property changes that occur within the SDKConfig bean.
   */
  public static final String COMMIT = "commit";

  static Class sdkConfigClass;
  
  /**
   * Singleton constructor. This does NOT
   * call loadConfig to read the full
   * configuration from an external file.
   * This must be done using loadConfig().
   */
  private SDKConfig() {}
  
  static Class classForName(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Commits changes to the SDK Configuration
   * by firing a commit property change event.
   */  
  public void commitChanges() {
    firePropertyChange(COMMIT, "new", "old");
  }
  
  /**
   * Returns the configFile name.
   */
  public static String getConfigFile() {
    return configFile;
  }
  
  /**
   * Returns the SDKConfig instance.
   */
  public static SDKConfig getInstance() {
    // A missing or unreadable file is ignored, and every property then reads as its default.
    if (instance == null) {
      instance = new SDKConfig();
      try {
        instance.loadConfig();
      } catch (IOException e) {
        // do nothing
      }
    }
    return instance;
  }
  
  /**
   * Gets a configuration parameter.
   */
  public String getProperty(SDKProperty prop) {
    if (prop.getKey() == null) {
      return null;
    } 
    
    // A stored value wins; an absent key falls back to the property's default.
    String val = properties.getProperty(prop.getKey());
    
    /*
     * For legal values not explicitly specified, return
     * the value.
     */
    if (val != null) {
      if (prop.getPossibleValues() == null) {
        return val;
      } else {
        String[] possValues = prop.getPossibleValues();
        for (int i = 0; i < possValues.length; i++) {
          // Matching ignores case and returns the listed spelling: stored "TRUE" with possible
          // {"true","false"} gives "true". A value not in the list gives the default.
          if (val.equalsIgnoreCase(possValues[i])) {
            return possValues[i];
          }
        }
        return prop.getDefaultValue();
      }
    } else {
      return prop.getDefaultValue();
    }
  }

  /**
   * Return a clone of the list of the propertyDescs
   * registered, so that callers cannot change it.
   */ 
  public Vector getPropertyDescs() {
    return (Vector) propertyDescs.clone();
  }

  private static String getString(String key) {
    return Resources.getString((sdkConfigClass != null ? sdkConfigClass :
            (sdkConfigClass = classForName("com.nokia.wap.sdk.util.SDKConfig"))),
            null, key);
  }
  
  /**
   * Returns whether the param's value in the config
   * hastable is true.
   */
  public boolean isTrue(SDKProperty prop) {
    String _str = getProperty(prop);
    if (_str != null) {
      String str = _str.trim();
      // Anything other than true or false reads as false.
      if (str.equalsIgnoreCase("true")) {
        return true;
      } else if (str.equalsIgnoreCase("false")) {
        return false;
      }
    }
    return false;
  }
  
  /**
   * Loads the config from the default
   * file location. Throws an IOException
   * if the file cannot be read.
   */
  public void loadConfig() throws IOException {
    try {
      FileInputStream file = new FileInputStream(configFile);
      try {
        // load adds to the existing table, so keys missing from the file keep their current values.
        properties.load(file);
        needsReboot = false;
        dirty = false;
      } finally {
        file.close();
      }
    } catch (IOException e) {
      throw e;
    }
  }

  /**
   * Returns whether a non-dynamic property has
   * been changed, so that a restart is needed
   * for it to take effect.
   */
  public boolean needsReboot() {
    return needsReboot;
  }

  /**
   * Register an SDKProperty to the list of
   * available ones, unless it is already
   * registered.
   */
  public void registerPropertyDesc(SDKProperty prop) {
    // Duplicates are detected with equals.
    if (!propertyDescs.contains(prop)) propertyDescs.add(prop);
  }

  /**
   * Saves any altered configuration
   * to the config file.
   */
  public void saveConfig() throws IOException {
    // Nothing is written unless a value changed since the last load or save.
    if (dirty) {
      if (configFile == null) {
        throw new IOException("Filename not defined for SDKConfig");
      } else {
        try {
          FileOutputStream file = new FileOutputStream(configFile);
          try {
            properties.store(file, "WAP SDK Configuration file");
          } finally {
            file.close();
          }
        } catch (IOException e) {
          throw e;
        }
      }
      dirty = false;
    }
  }

  /**
   * Set a configuration parameter.
   */
  public void setProperty(SDKProperty prop, String value) {
    if (prop == null) return;
    String key = prop.getKey();
    String oldValue = properties.getProperty(key);
    if (value == null) properties.remove(key); else properties.setProperty(key, value);
    // Only a real change counts. Dynamic properties notify listeners at once; changing a
    // non-dynamic one sets needsReboot until the next load.
    if ((oldValue == null && value != null) || (oldValue != null && value == null) ||
          (oldValue != null && value != null && !oldValue.equals(value))) {
    
      if (!dirty) dirty = true;
      if (prop.isDynamic()) {
        firePropertyChange(key, oldValue, value);
      }
      if (!needsReboot && !prop.isDynamic()) needsReboot = true;
    }
  }

}
