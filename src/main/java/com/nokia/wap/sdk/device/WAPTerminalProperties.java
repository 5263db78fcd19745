package com.nokia.wap.sdk.device;

/**
 * Property key values for virtual device preferences
 */
public interface WAPTerminalProperties 
{

// Main device properties 
public static final String DeviceClass_Property	= "device.class";			// fully-qualifying class name of instance
/**
 * Every key is a plain string that devices and property sets look up by exact text. Renaming a
 * value breaks any code that still uses the old string.
 */
public static final String DeviceID_Property	= "device.id";				// unique identifier (not necessarily device name)
public static final String DeviceDirectory_Property	= "device.directory";	// directory that contains device implementation
public static final String DeviceTitle_Property	= "device.title";			// title (typically where device name is placed)
public static final String DeviceVersion_Property = "device.version";		// version of device

// Main window properties
public static final String DeviceIcon_Property				= "device.icon";					// Value : Image (Icon version)
/**
 * The window keys share the device.window prefix. The value type in each trailing comment is what
 * the matching getter and setter exchange: for example, a Point for the location.
 */
public static final String DeviceWindowLocation_Property 	= "device.window.location";			// Value : Point
public static final String DeviceWindowResizeable_Property 	= "device.window.resizeable";		// Value : Boolean (true/false)
public static final String DeviceWindowSize_Property 		= "device.window.size";				// Value : Dimension
public static final String DeviceWindowVisible_Property 	= "device.window.visible";			// Value : Boolean (true/false)
public static final String DeviceWindowIconified_Property 	= "device.window.iconified";		// Value : Boolean (true/false)

// GUI properties
public static final String DeviceGUISubset_Property				= "device.gui";					// Value : Component (window UI)
/**
 * These two keys override the defaults that would otherwise be taken from the device name. When a
 * key is not supplied, the name-based choice applies.
 */
public static final String DeviceGUIClass_Property				= "device.gui.class";			// optional fully qualified GUI class name to use instead of device name fetched from resources
public static final String DeviceGUIResourceName_Property		= "device.gui.resourceName";	// if supplied, this name is used to select a specific UI resource instead of just getNamePart()

// Device subset properties

public static final String DeviceHome_Property					= "device.homeLocation";

// Flags that tell us whether the virtual device runs in the same process or if it uses a separate process
public static final String DeviceUsesSeparateProcess_Property  = "device.uses-separate-process";

// Determines whether or not we try to display the device GUI
public static final String DeviceHasGUI_Property = "device.gui.exists";

// Determines whether or not the device GUI will accept keyboard events.
public static final String DeviceAcceptsGUIKeyboardEvents_Property = "device.gui.accepts-keyboard-events";

// Determines whether or not the device sends messages directly to a gateway.
public static final String DeviceRequiresGateway_Property	= "device.requires-gateway";

// Determines whether or not we expect the device to send protocol messages of its
// own (e.g. via the Internet) or whether they should be sent by the emulator.
public static final String DeviceSendsMessages_Property		= "device.sends-messages";

// WML Browser properties related to push and events and queries. These capabilities may or
// may not exist, and perhaps only when communicating through a specific channel.
//
// listens-for-push-messages means that the device knows about browser side-effect messages that
// impact the browser's state but are in some respect transparent to what the normal browser history
// may provide (e.g. push messages, service loading, etc.)
public static final String DeviceListensForPushMessages_Property					= "device.browser.listens-for-push-messages";
/**
 * These keys correspond by name to the WMLBrowserEventListener callbacks for variable changes,
 * history push and pop, and content requested or received.
 */
public static final String DeviceSendsBrowserVariableChangeNotifications_Property	= "device.browser.sends-variable-change-notifications";
public static final String DeviceSendsBrowserHistoryNotifications_Property 	 		= "device.browser.sends-history-notifications";
public static final String DeviceSendsBrowserContentNotifications_Property 	 		= "device.browser.sends-content-notifications";

// information for accessing the state of the VirtualDevice
public static final String DeviceSupportsVariableQuery_Property						= "device.browser.supports-variables-query";
/**
 * The query keys correspond by name to the WMLBrowserState accessors for variables and history.
 */
public static final String DeviceSupportsHistoryQuery_Property						= "device.browser.supports-history-query";	// yes = history is visible from outside the browser (sort of similar to variables above)

// stack control information
public static final String DeviceHasBrowserHistoryLimit_Property					= "device.browser.has-history-limit";
/**
 * Read this together with the has-history-limit key above. The limit value is paired with that
 * flag.
 */
public static final String DeviceBrowserHistoryLimit_Property  			 			= "device.browser.history-limit";

// Simulated External WML Browser capabilities (navigation, control, etc.)
public static final String DeviceSupportsExternalGo_Property    			 		= "device.browser.supports-external-go"; 		// indicates whether or not external 'go' can be generated from outside the device (no means it can't)
/**
 * Generic go is a separate key from plain go, so a device can declare one capability without the
 * other.
 */
public static final String DeviceSupportsExternalGenericGo_Property   		 		= "device.browser.supports-external-generic-go"; 		// indicates whether or not external generic 'go' can be generated from outside the device (no means it can't)
public static final String DeviceSupportsExternalPrev_Property 			 			= "device.browser.supports-external-prev"; 	// indicates whether or not external 'prev' can be generated from outside the device (no means it can't)
public static final String DeviceSupportsExternalHalt_Property			 			= "device.browser.supports-external-halt"; 	// indicates whether or not external 'halt' can be generated from outside the device (no means it can't)
public static final String DeviceSupportsExternalRefresh_Property 		 			= "device.browser.supports-external-refresh"; // indicates whether or not external 'refresh' can be generated from outside the device (no means it can't)
public static final String DeviceSupportsExternalNewcontext_Property 	 			= "device.browser.supports-external-newcontext"; // indicates whether or not external 'newcontext' can be generated from outside the device (no means it can't)
public static final String DeviceSupportsExternalSetVar_Property 		 			= "device.browser.supports-external-setvar"; // indicates whether or not external 'set var' can be generated from outside the device (no means it can't)

	
	
}
