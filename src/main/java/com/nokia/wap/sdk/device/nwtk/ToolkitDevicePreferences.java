/*
 * Builds a three-tab Swing preferences panel (communication, push, cache) whose widgets are bound
 * to keys of a shared PropertySet through the PropertyEditors factory methods. Each tab builder
 * creates its bound editors and lays them out with makeRow and makeRigid. It then registers a
 * PropertyChangeListener on the property set that recomputes which sub-panels are enabled from the
 * current selection of the bound buttons, and calls that listener once with null so the first
 * display matches the stored values. setEnabled walks a container tree so a whole titled group
 * greys out together, and the cache tab's button flushes the shared URLCache instance.
 */
package com.nokia.wap.sdk.device.nwtk;

import com.nokia.wap.sdk.http.URLCache;
import com.nokia.wap.sdk.util.PropertyEditors;
import com.nokia.wap.sdk.util.PropertySet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The Wap Toolkit device preferences.
 */

class ToolkitDevicePreferences extends JPanel {
    /**
     * Text for the tabs, titled borders, options and field labels; the CL/CO mode labels are
     * reused by both the gateway group and the push tab, so editing them changes both places.
     */
    private static final String
        COMM_TABPANEL_LABEL = "Communication",
        
        USE_HTTP_OPTIONLABEL = "Use HTTP Server Connection",
        HTTP_OPTIONS_LABEL = "HTTP Settings",

        HTTP_USECOOKIES_OPTIONLABEL = "Use HTTP Cookies",
        HTTP_USEAUTHENTICATION_OPTIONLABEL = "Use HTTP Authentication",
        HTTP_USEPROXY_OPTIONLABEL = "Use HTTP Proxy",
        
        HTTP_PROXYURL_LABEL = "HTTP Proxy URL",
        
        USE_GW_OPTIONLABEL = "Use WAP Gateway Connection",
        GW_OPTIONS_LABEL = "WAP Gateway Settings",

        GW_ADDR_LABEL = "WAP Gateway Address",
        USE_CLMODE_OPTIONLABEL = "Use Connection-Less Mode",
        USE_COMODE_OPTIONLABEL = "Use Connection-Oriented Mode",
        
        CLPORT_LABEL = "CL Port",
        COPORT_LABEL = "CO Port",
        
        PUSH_TABPANEL_LABEL = "Push",

        PUSH_ENABLED_OPTIONLABEL = "Listen for Push Messages",
        PUSH_AUTO_ACTIVATE_OPTIONLABEL = "Auto-Activate Push Messages When Received",
        
        PUSH_OPTIONS_LABEL = "Push Settings",
        PUSH_CLPORT_LABEL = "CL Port",
        PUSH_COPORT_LABEL = "CO Port",
        PUSH_ADDR_LABEL = "Push Server Address",
        
        CACHE_TABPANEL_LABEL = "Cache",

        CACHE_ENABLED_OPTIONLABEL = "Content Cache Enabled",
        CACHE_CONTROL_LABEL = "Cache Control",
        CLEAR_CACHE_BUTTONLABEL = "Clear Content Cache";
        

    private ToolkitDevice device;
    /**
     * Shared store that every editor reads and writes; each tab adds its own listener here, so a
     * change to a watched key from any bound widget re-runs that tab's enabling rules.
     */
    private PropertySet propertyValues;

    /**
     * Creates the toolkit device preferences pane.
     * @param device the device that the preferences are from
     * @param propertyValues the properties for the device.
     */

    public ToolkitDevicePreferences( ToolkitDevice device, PropertySet propertyValues ) {
        // The field assignments must come before the tab builders below, because each builder
        // reads propertyValues to bind its editors and to register its listener.
        this.device = device;
        this.propertyValues = propertyValues;
        
        setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
        
        // Tabs appear in the order added: communication first, then push, then cache, and each
        // create call finishes its own enable/disable setup before returning.
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add( COMM_TABPANEL_LABEL, createCommPane() );
        tabbedPane.add( PUSH_TABPANEL_LABEL, createPushPane() );
        tabbedPane.add( CACHE_TABPANEL_LABEL, createCachePane() );
        add( tabbedPane );
    }
    
    /**
     * Builds the cache tab: one check box bound to the cache-enabled key, and a titled group whose
     * single button flushes the URL cache and is enabled only while that check box is selected.
     */
    private JPanel createCachePane() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BoxLayout(contentPanel, BoxLayout.Y_AXIS) );        
        contentPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );

        // Bound to content-loader.cache.enabled; its selection, not the event value, is what the
        // listener below reads to decide the button state.
        final JCheckBox useCacheOption
            = PropertyEditors.createCheckBox( propertyValues, "content-loader.cache.enabled", CACHE_ENABLED_OPTIONLABEL );
        contentPanel.add( makeRow(new Component[] {
            Box.createHorizontalStrut(5),
            useCacheOption,
            Box.createHorizontalGlue()
        }) );

        contentPanel.add( Box.createVerticalStrut(10) );

        JPanel cacheControl = new JPanel();
        cacheControl.setBorder(
            new TitledBorder(new EtchedBorder(), CACHE_CONTROL_LABEL)
        );
        cacheControl.setLayout( new BoxLayout(cacheControl, BoxLayout.Y_AXIS) );
        
        // Glue above and below the button row lets it sit centred vertically inside the titled
        // group when the group is given extra height.
        cacheControl.add( Box.createGlue() );
        final JButton cleanButton = new JButton( CLEAR_CACHE_BUTTONLABEL );
        // Sets the starting state at creation; the forced listener call further down applies the
        // same rule again, so both agree.
        cleanButton.setEnabled( useCacheOption.isSelected() );
        cacheControl.add(
            makeRow( new Component[] {
                Box.createHorizontalGlue(),
                cleanButton,
                Box.createHorizontalGlue()
            }
        ));
        cacheControl.add( Box.createGlue() );
        
        contentPanel.add( cacheControl );
        
        contentPanel.add( Box.createGlue() );

        PropertyChangeListener l;
        // Reacts only to a null event or to the cache-enabled key, so edits to any other property
        // leave the button alone.
        propertyValues.addPropertyChangeListener(
            l = new PropertyChangeListener() {
                public void propertyChange( final PropertyChangeEvent evt ) {
                    boolean evaluate = false;
                    if ( evt == null ) {
                        evaluate = true;
                    }
                    else if ( "content-loader.cache.enabled".equals(evt.getPropertyName()) ) {
                        evaluate = true;
                    }
                    
                    if ( evaluate ) {
                        setEnabled(
                            cleanButton,
                            useCacheOption.isSelected()
                        );
                    }
                }
            }
        );
        
        // Passing null takes the forced branch, so the button's enabled state is computed once
        // immediately rather than waiting for the first property change.
        l.propertyChange( null );

        cleanButton.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    // Clears the process-wide cache obtained from URLCache.getInstance(); the
                    // button can only be pressed while the content cache option is selected,
                    // because it is disabled otherwise.
                    URLCache.getInstance().flush();
                }
            }
        );
        
        return contentPanel;
    }
    
    /**
     * Builds the communication tab: a radio pair chooses between a direct HTTP connection and a
     * WAP gateway, each choice owning a titled group of settings that is enabled only while that
     * choice is selected.
     */
    private JPanel createCommPane() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BoxLayout(contentPanel, BoxLayout.Y_AXIS) );        
        contentPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
        
        JRadioButton[] bs;
        // The pair writes FALSE or TRUE to http.gateway.enabled, and the returned array follows
        // the order of the label and value arrays, so bs[0] is the HTTP option and bs[1] the
        // gateway option.
        bs = PropertyEditors.createRadioButtonGroup(
            propertyValues,
            "http.gateway.enabled",
            new String[] {
                USE_HTTP_OPTIONLABEL,
                USE_GW_OPTIONLABEL
            },
            new Object[] {
                Boolean.FALSE,
                Boolean.TRUE
            }
        );
        final JRadioButton httpOption = bs[0];
        final JRadioButton gwOption = bs[1];

        final JPanel httpPanel = new JPanel();
        httpPanel.setBorder(
            new TitledBorder(new EtchedBorder(), HTTP_OPTIONS_LABEL)
        );
        httpPanel.setLayout( new BoxLayout(httpPanel, BoxLayout.Y_AXIS) );

        final JCheckBox useCookies = PropertyEditors.createCheckBox( propertyValues, "http.cookies.enabled", HTTP_USECOOKIES_OPTIONLABEL );
        httpPanel.add( makeRow(new Component[] {
            useCookies,
            Box.createHorizontalGlue()
        }) );
        JCheckBox useAuthentication = PropertyEditors.createCheckBox( propertyValues, "http.authentication.enabled", HTTP_USEAUTHENTICATION_OPTIONLABEL );
        httpPanel.add( makeRow(new Component[] {
            useAuthentication,
            Box.createHorizontalGlue()
        }) );
        final JCheckBox useProxy = PropertyEditors.createCheckBox( propertyValues, "http.proxy.enabled", HTTP_USEPROXY_OPTIONLABEL );
        httpPanel.add( makeRow(new Component[] {
            useProxy,
            Box.createHorizontalGlue()
        }) );

        // Right-aligned label text, so with the leading glue in its row the label sits flush
        // against its field.
        JLabel proxyURLLabel = new JLabel( HTTP_PROXYURL_LABEL, SwingConstants.RIGHT );
        // makeRigid pins the 30-column field to its preferred size, so the leading glue in the row
        // pushes label and field to the right edge instead of stretching the field.
        JTextField proxyURL = PropertyEditors.createEditField( propertyValues, "http.proxy.url", 30 );
        // Kept as a separate Box so the listener can disable just the proxy URL row while the
        // proxy check box itself stays usable.
        final Box proxyURLPane = makeRow(new Component[] {
            Box.createHorizontalGlue(),
            proxyURLLabel,
            Box.createHorizontalStrut(5),
            makeRigid(proxyURL)
        });

        httpPanel.add( proxyURLPane );
        
        contentPanel.add( makeRow(new Component[] {
            Box.createHorizontalStrut(5),
            httpOption,
            Box.createHorizontalGlue()
        }) );

        contentPanel.add( httpPanel );
        
        contentPanel.add( Box.createVerticalStrut(10) );
        
        final JPanel wgPane = new JPanel();
        wgPane.setBorder(
            new TitledBorder(new EtchedBorder(), GW_OPTIONS_LABEL)
        );
        wgPane.setLayout( new BoxLayout(wgPane, BoxLayout.Y_AXIS) );

        JLabel wgLabel = new JLabel(GW_ADDR_LABEL, SwingConstants.RIGHT);
        JTextField wgField
            = PropertyEditors.createEditField( propertyValues, "http.gateway.address", 30 );
        // Stores "CL" or "CO" under http.gateway.connection-mode; cons[0] is connection-less and
        // cons[1] connection-oriented, matching the array order.
        JRadioButton[] cons = PropertyEditors.createRadioButtonGroup(
            propertyValues,
            "http.gateway.connection-mode",
            new String[] { USE_CLMODE_OPTIONLABEL, USE_COMODE_OPTIONLABEL },
            new Object[] {"CL", "CO"}
        );
        final JRadioButton useCL = cons[0];
        final JRadioButton useCO = cons[1];

        JLabel clLabel = new JLabel(CLPORT_LABEL, SwingConstants.RIGHT);
        JTextField clPort
            = PropertyEditors.createEditField( propertyValues, "http.gateway.cl.port", 8 );
        JLabel coLabel = new JLabel(COPORT_LABEL, SwingConstants.RIGHT);
        JTextField coPort
            = PropertyEditors.createEditField( propertyValues, "http.gateway.co.port", 8 );

        wgPane.add(
            makeRow(new Component[] {
                Box.createHorizontalStrut(5),
                Box.createHorizontalGlue(),
                wgLabel,
                Box.createHorizontalStrut(5),
                makeRigid(wgField)
            }
        ));
                
        // Each port row is its own Box nested inside the row holding its mode button, so the
        // listener can disable the port without disabling the radio button that would re-enable
        // it.
        final Box clPortPane = makeRow(new Component[] {
            Box.createHorizontalGlue(),
            clLabel,
            Box.createHorizontalStrut(5),
            makeRigid(clPort)
        });

        wgPane.add(
            makeRow(new Component[] {
                Box.createHorizontalStrut(5),
                useCL,
                Box.createHorizontalGlue(),
                clPortPane
            }
        ));

        final Box coPortPane = makeRow(new Component[] {
            Box.createHorizontalGlue(),
            coLabel,
            Box.createHorizontalStrut(5),
            makeRigid(coPort)
        });

        wgPane.add(
            makeRow(new Component[] {
                Box.createHorizontalStrut(5),
                useCO,
                Box.createHorizontalGlue(),
                coPortPane
            }
        ));

        // The gateway radio button sits outside wgPane, so it stays clickable when the gateway
        // group is disabled.
        contentPanel.add( makeRow(new Component[] {
            Box.createHorizontalStrut(5),
            gwOption,
            Box.createHorizontalGlue()
        }) );

        contentPanel.add( wgPane );
        
        // Watches the gateway switch, the proxy switch and the connection mode, the three keys
        // whose values decide which rows are enabled.
        PropertyChangeListener l;
        propertyValues.addPropertyChangeListener(
            l = new PropertyChangeListener() {
                public void propertyChange( final PropertyChangeEvent evt ) {
                    boolean evaluate = false;
                    if ( evt == null ) {
                        evaluate = true;
                    }
                    else if ( "http.gateway.enabled".equals(evt.getPropertyName()) ) {
                        evaluate = true;
                    }
                    else if ( "http.proxy.enabled".equals(evt.getPropertyName()) ) {
                        evaluate = true;
                    }
                    else if ( "http.gateway.connection-mode".equals(evt.getPropertyName()) ) {
                        evaluate = true;
                    }
                    
                    if ( evaluate ) {
                        // Order matters: the whole panel is set first and then the nested proxy
                        // row is overridden, since the recursive call on the parent would
                        // otherwise overwrite it. Example: HTTP selected and proxy unchecked
                        // enables all of httpPanel, then disables proxyURLPane again.
                        setEnabled( httpPanel, httpOption.isSelected() );                        
                        setEnabled( proxyURLPane, httpOption.isSelected() && useProxy.isSelected() );
                        
                        // Same parent-then-child order for the gateway group. Example: gateway
                        // selected with CL mode gives wgPane enabled, clPortPane enabled and
                        // coPortPane disabled.
                        setEnabled( wgPane, gwOption.isSelected() );                        
                        setEnabled( clPortPane, gwOption.isSelected() && useCL.isSelected() );
                        setEnabled( coPortPane, gwOption.isSelected() && useCO.isSelected() );
                    }
                }
            }
        );
        
        // Forced evaluation with null so the first display reflects the stored connection type,
        // proxy and mode.
        l.propertyChange( null );
        
        return contentPanel;
    }

    /**
     * Builds the push tab: a listen check box gates a titled group holding the push connection
     * mode, a port per mode and a server address row.
     */
    private JPanel createPushPane() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BoxLayout(contentPanel, BoxLayout.Y_AXIS) );        
        contentPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
        
        final JCheckBox usePush
            = PropertyEditors.createCheckBox( propertyValues, "http.gateway.push.enabled", PUSH_ENABLED_OPTIONLABEL );
        contentPanel.add( makeRow(new Component[] {
            Box.createHorizontalStrut(5),
            usePush,
            Box.createHorizontalGlue()
        }) );
        
        // This check box is added outside pushPane, so it stays enabled even when listening for
        // push messages is off.
        JCheckBox autoActivate
            = PropertyEditors.createCheckBox( propertyValues, "http.gateway.push.auto-activate", PUSH_AUTO_ACTIVATE_OPTIONLABEL );
        contentPanel.add( makeRow(new Component[] {
            Box.createHorizontalStrut(5),
            autoActivate,
            Box.createHorizontalGlue()
        }) );

        contentPanel.add( Box.createVerticalStrut(10) );
        
        final JPanel pushPane = new JPanel();
        pushPane.setBorder(
            new TitledBorder(new EtchedBorder(), PUSH_OPTIONS_LABEL)
        );
        pushPane.setLayout( new BoxLayout(pushPane, BoxLayout.Y_AXIS) );

        // Writes "CL" or "CO" to http.gateway.push.connection-mode, with cons[0] connection-less
        // and cons[1] connection-oriented.
        JRadioButton[] cons = PropertyEditors.createRadioButtonGroup(
            propertyValues,
            "http.gateway.push.connection-mode",
            new String[] { USE_CLMODE_OPTIONLABEL, USE_COMODE_OPTIONLABEL },
            new Object[] {"CL", "CO"}
        );
        final JRadioButton useCL = cons[0];
        final JRadioButton useCO = cons[1];

        JLabel clLabel = new JLabel(PUSH_CLPORT_LABEL, SwingConstants.RIGHT);
        JTextField clPort
            = PropertyEditors.createEditField( propertyValues, "http.gateway.push.cl.port", 8 );

        JLabel coLabel = new JLabel(PUSH_COPORT_LABEL, SwingConstants.RIGHT);
        JTextField coPort
            = PropertyEditors.createEditField( propertyValues, "http.gateway.push.co.port", 8 );

        // Separate box so the CL port can be disabled independently of the CL radio button beside
        // it.
        final Box clPortPane = makeRow(new Component[] {
            Box.createHorizontalGlue(),
            clLabel,
            Box.createHorizontalStrut(5),
            makeRigid(clPort)
        });

        pushPane.add(
            makeRow(new Component[] {
                Box.createHorizontalStrut(5),
                useCL,
                Box.createHorizontalGlue(),
                clPortPane
            }
        ));

        JLabel clAddrLabel = new JLabel(PUSH_ADDR_LABEL, SwingConstants.RIGHT);
        JTextField clAddr
            = PropertyEditors.createEditField( propertyValues, "http.gateway.push.address", 30 );

        // Kept as its own box so the listener can switch the address row on its own; it is added
        // to pushPane last, below the CO row.
        final Box clAddrPane = makeRow(new Component[] {
            Box.createHorizontalGlue(),
            clAddrLabel,
            Box.createHorizontalStrut(5),
            makeRigid(clAddr)
        });

        final Box coPortPane = makeRow(new Component[] {
            Box.createHorizontalGlue(),
            coLabel,
            Box.createHorizontalStrut(5),
            makeRigid(coPort)
        });

        pushPane.add(
            makeRow(new Component[] {
                Box.createHorizontalStrut(5),
                useCO,
                Box.createHorizontalGlue(),
                coPortPane
            }
        ));

        pushPane.add( clAddrPane );
        
        contentPanel.add( pushPane );

        contentPanel.add( Box.createGlue() );
        
        PropertyChangeListener l;
        // Reacts to a null event, the push-enabled key or the push connection-mode key.
        propertyValues.addPropertyChangeListener(
            l = new PropertyChangeListener() {
                public void propertyChange( final PropertyChangeEvent evt ) {
                    boolean evaluate = false;
                    if ( evt == null ) {
                        evaluate = true;
                    }
                    else if ( "http.gateway.push.enabled".equals(evt.getPropertyName()) ) {
                        evaluate = true;
                    }
                    else if ( "http.gateway.push.connection-mode".equals(evt.getPropertyName()) ) {
                        evaluate = true;
                    }
                    
                    if ( evaluate ) {
                        // The whole group is set first so the per-mode rows below can override
                        // what the recursive call applied to them.
                        setEnabled(
                            pushPane,
                            usePush.isSelected()
                        );                        

                        setEnabled(
                            clPortPane,
                            usePush.isSelected() && useCL.isSelected()
                        );
                        // The address row follows the same condition as the CO port row. Example:
                        // push on with CL selected enables the CL port and disables both the
                        // address and the CO port.
                        setEnabled(
                            clAddrPane,
                            usePush.isSelected() && useCO.isSelected()
                        );
                        setEnabled(
                            coPortPane,
                            usePush.isSelected() && useCO.isSelected()
                        );
                    }
                }
            }
        );
        
        // Forced run with null so the push rows start in the state implied by the stored values.
        l.propertyChange( null );
        
        return contentPanel;
    }

    private boolean getBooleanValue( final String propName, boolean defBool ) {
        final Object defVal = defBool ? Boolean.TRUE : Boolean.FALSE;
        final Object val = propertyValues.getValue( propName, defVal );
        return ((Boolean)val).booleanValue();
    }
    
    private int getIntegerValue( final String propName, int defInt ) {
        final Object defVal = new Integer( defInt );
        final Object val = propertyValues.getValue( propName, defVal );
        return ((Integer)val).intValue();
    }
    
    private String getStringValue( final String propName, final String defStr ) {
        return (String)propertyValues.getValue( propName, defStr );
    }
    
    /**
     * Wraps the component in a BorderLayout container whose minimum and maximum sizes both return
     * the component's current preferred size, so BoxLayout neither stretches nor squeezes it;
     * since the size is read on every call, the wrapper follows later changes to the component's
     * preferred size.
     */
    private static Component makeRigid( final Component c ) {
        return new Container() {
            {
                setLayout( new BorderLayout() );
                add( c, BorderLayout.CENTER );
            }
            
            public Dimension getMaximumSize() {
                return c.getPreferredSize();
            }
            
            public Dimension getMinimumSize() {
                return c.getPreferredSize();
            }
        };
    }

    /**
     * Adds the components to a new horizontal Box in array order, skipping null entries; a null
     * array yields an empty box.
     */
    private static Box makeRow( final Component[] c ) {
        Box p = Box.createHorizontalBox();
        
        if ( c != null ) {
            for ( int i = 0; i < c.length; i++ ) {
                Component compi = c[i];
                
                if ( compi != null ) {
                    p.add( compi );
                }
            }
        }
        
        return p;
    }
        
    private void setBooleanValue( final String propName, boolean boolVal ) {
        try {
            propertyValues.setValue( propName, boolVal ? Boolean.TRUE : Boolean.FALSE );
        } catch ( java.beans.PropertyVetoException pve ) {
        // ignore
        }
    }
    
    /**
     * Enables or disables the component and then every descendant, depth first, because setting a
     * parent alone does not change its children; the wrappers from makeRigid are Containers too,
     * so the recursion reaches the fields inside them. A null component changes nothing, since the
     * instanceof test is false for null.
     */
    static void setEnabled( Component component, final boolean enabled ) {
        if ( component != null ) {
            component.setEnabled( enabled );
        }
        
        if ( component instanceof Container ) {
            Component[] cs = ((Container)component).getComponents();
            
            // A container with no children returns an empty array, so the loop simply does not run
            // and the recursion ends at that component.
            if ( cs != null && cs.length > 0 ) {
                for ( int i = 0; i < cs.length; i++ ) {
                    setEnabled( cs[i], enabled );
                }
            }
        }
    }
    
    private void setIntegerValue( final String propName, int intVal ) {
        try {
            propertyValues.setValue( propName, new Integer(intVal) );
        } catch ( java.beans.PropertyVetoException pve ) {
        // ignore
        }
    }
    
    private void setStringValue( final String propName, final String strVal ) {
        try {
            propertyValues.setValue( propName, strVal );
        } catch ( java.beans.PropertyVetoException pve ) {
        // ignore
        }
    }
}
