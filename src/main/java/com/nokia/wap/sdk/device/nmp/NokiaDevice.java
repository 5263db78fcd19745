/*
 * Runs a phone's own software through a DeviceMediator and shows it in a window. The phone
 * software itself does the browsing. openDevice builds the skin panel and has the mediator bind
 * its UDP port and start the process found in device.directory. The mediator's listener thread
 * then calls setLCDImage, historyPushed, historyPopped, variableChanged and newContext, and each
 * of these moves its work onto the Swing event thread with invokeLater. closeDevice asks the phone
 * to shut down, polls the mediator's phoneExeStopped flag, and only then stops the mediator. The
 * browser returned by getWMLBrowser only forwards go requests; its other operations do nothing and
 * return null or false.
 */
package com.nokia.wap.sdk.device.nmp;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.ExternalWMLBrowser;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.device.WAPTerminalMessageWriters;
import com.nokia.wap.sdk.device.WAPTerminalProperties;
import com.nokia.wap.sdk.device.WAPTerminalUI;
import com.nokia.wap.sdk.device.WMLBrowserEventListener;
import com.nokia.wap.sdk.device.WMLBrowserState;
import com.nokia.wap.sdk.device.nwtk.InternalDeviceWindow;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertyEditors;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A phone whose browser is the phone's own software, run as a separate process by the
 * DeviceMediator. Its window shows the skin named by DeviceUIResourceName (bundle
 * com.nokia.wap.sdk.device.nmp.resources.&lt;name&gt;) with the phone's LCD picture; the key
 * areas of the skin send key events to the phone. History and variable notifications of the
 * phone go to the WMLBrowserEventListener.
 */
public abstract class NokiaDevice
    implements WAPTerminal, WAPTerminalProperties, MessageWriters
{
    /**
     * Names the skin bundle that DevicePanel reads. It is also the window title and the profile
     * name whenever no device title is set, so it must be set before openDevice.
     */
    protected String DeviceUIResourceName;
    protected DeviceMediator mediator;

    /** Key names of the skin bundle (key.&lt;name&gt;.imageRect) and the phone's key codes. */
    static final String[] KEY_NAMES = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "hash", "star",
        "power", "send", "end", "roller", "up", "down", "softA", "softB" };
    /**
     * Parallel to KEY_NAMES by index. For example, "power" at index 12 maps to code 13, which is
     * the KEY_POWER the mediator presses and releases after READY.
     */
    static final int[] KEY_CODES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 23, 24, 25, 26 };

    /**
     * Created with the device; getProperties merges the window's own properties into the device's
     * property set.
     */
    private final InternalDeviceWindow deviceWindow = new InternalDeviceWindow();
    private PropertySet propertySet;
    private DevicePanel deviceUI;
    /**
     * Written by whoever registers a listener and read on the event thread inside notifyListener,
     * hence volatile.
     */
    private volatile WMLBrowserEventListener eventListener;
    /**
     * True only after mediator.start has bound the port and launched the process; closeDevice
     * talks to the mediator only while this is set.
     */
    private boolean started;
    private String deviceTitle;

    /**
     * closeDevice calls this on every poll of phoneExeStopped, so it has to return the same
     * mediator that openDevice started.
     */
    public abstract DeviceMediator getMediator();

    /** The settings panel: the gateway the phone software uses. */
    protected Component getPrefsPanel(PropertySet props)
    {
        JPanel panel = new JPanel();
        panel.add(new JLabel("Gateway address:"));
        // Edits phone.gateway, the value getProfile sends as the third profile field.
        panel.add(PropertyEditors.createEditField(props, "phone.gateway", 20));
        return panel;
    }

    public String getDeviceTitle()
    {
        return deviceTitle;
    }

    public void setDeviceTitle(String title)
    {
        deviceTitle = title;
    }

    public PropertySet getProperties()
    {
        // Built on the first call and reused afterwards, so every caller shares one set.
        if (propertySet == null)
        {
            propertySet = new PropertySet();
            propertySet.addProperties(deviceWindow.getProperties());
            propertySet.addProperty("device.title", this, "getDeviceTitle", "setDeviceTitle");
            // The default is null, and getProfile then falls back to the toolkit's initial deck.
            PropertySet.setArchiveable(propertySet.addResourceProperty("device.homeLocation", URL.class,
                Toolkit.class, null, null), true);
            propertySet.addProperty("phone.gateway", String.class, "127.0.0.1", true);
            String[] capabilities = { "device.sends-messages", "device.uses-separate-process", "device.gui.exists",
                "device.browser.sends-variable-change-notifications", "device.browser.sends-history-notifications",
                "device.browser.supports-external-go", "device.browser.supports-external-generic-go" };
            // Each capability is advertised with the value TRUE.
            for (int i = 0; i < capabilities.length; i++)
                propertySet.addProperty(capabilities[i], Boolean.class, Boolean.TRUE, false);
        }
        return propertySet;
    }

    /** Profile 0 for the phone software: name, home page and gateway. */
    String[] getProfile()
    {
        // Read on the mediator's listener thread when the phone reports READY; sendProfile copies
        // at most 255 characters of each field, one byte per char.
        URL home = (URL)getProperties().getValue("device.homeLocation", null);
        if (home == null) home = Toolkit.getInitialDeck();
        return new String[] { deviceTitle != null ? deviceTitle : DeviceUIResourceName, home.toExternalForm(),
            (String)getProperties().getValue("phone.gateway", "") };
    }

    public boolean openDevice()
    {
        // A new panel on every open; its constructor loads the skin and key rectangles from the
        // bundle at this point.
        deviceUI = new DevicePanel();
        deviceWindow.setDeviceComponent(deviceUI);
        deviceWindow.setWindowTitle(deviceTitle != null ? deviceTitle : DeviceUIResourceName);
        deviceWindow.setWindowIcon(Toolkit.getIcon());
        // start returns false when UDP port 4444 cannot be bound. The window is then disposed, and
        // started stays false so closeDevice skips the mediator.
        started = getMediator().start((File)getProperties().getValue("device.directory", new File(".")));
        if (!started) deviceWindow.dispose();
        return started;
    }

    /** Shuts the phone software down (waiting up to 5 seconds for STOPPED) and closes the window. */
    public boolean closeDevice()
    {
        if (started)
        {
            getMediator().sendShutdown();
            // Up to 50 sleeps of 100 ms. The listener thread sets phoneExeStopped when the STOPPED
            // notification arrives, which ends the wait early.
            for (int i = 0; i < 50 && !getMediator().phoneExeStopped; i++)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
            }
            // Runs even when STOPPED never came: it joins the listener, closes the socket and ends
            // the process.
            getMediator().shutdown();
            started = false;
        }
        // The window is hidden and disposed whether or not the phone was started.
        deviceWindow.setWindowVisible(false);
        deviceWindow.dispose();
        return true;
    }

    public WAPTerminalUI getDeviceUI()
    {
        return deviceUI;
    }

    public ExternalWMLBrowser getWMLBrowser()
    {
        // A new adapter on each call. Only the two go methods reach the phone; both return null
        // without waiting for the page.
        return new ExternalWMLBrowser() {
            public String go(GoRequest goReq)
            {
                // loadURL encodes the URL as UTF-8 and sends it NUL-terminated in a navigate
                // packet.
                getMediator().loadURL(goReq.getUrl().toExternalForm());
                return null;
            }
            public String go(String urlStr)
            {
                getMediator().loadURL(urlStr);
                return null;
            }
            public void stop() {}
            public String getCurrentCard() { return null; }
            public String getVar(String name) { return null; }
            public String newContext() { return null; }
            public String prev() { return null; }
            public String refresh() { return null; }
            public boolean setVar(String name, String value) { return false; }
        };
    }

    /** The phone software's browser state cannot be queried. */
    public WMLBrowserState getWMLBrowserState()
    {
        return null;
    }

    public void setMessageWriters(WAPTerminalMessageWriters writers)
    {
    }

    public void setWMLBrowserEventListener(WMLBrowserEventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    void setLCDImage(final Image image)
    {
        // Called from the UDP listener thread. The image is handed to the event thread, and
        // deviceUI can still be null before openDevice.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (deviceUI != null) deviceUI.setLCDImage(image);
            }
        });
    }

    void historyPushed(final String url)
    {
        try
        {
            // Parsed on the listener thread; a URL that does not parse is logged and produces no
            // event.
            final GoRequest request = new GoRequest(new URL(url));
            notifyListener(new Runnable() {
                public void run() {
                    eventListener.historyPushed(request);
                }
            });
        }
        catch (MalformedURLException e)
        {
            WarnMsg.println(DeviceUIResourceName + ": bad URL in history: " + url);
        }
    }

    void historyPopped()
    {
        notifyListener(new Runnable() {
            public void run() {
                eventListener.historyPopped();
            }
        });
    }

    void variableChanged(final String name, final String value)
    {
        notifyListener(new Runnable() {
            public void run() {
                eventListener.variableChanged(name, value);
            }
        });
    }

    void newContext()
    {
        notifyListener(new Runnable() {
            public void run() {
                eventListener.newContext();
            }
        });
    }

    /** Runs the notification on the event thread if a listener is set by then. */
    private void notifyListener(final Runnable r)
    {
        // The listener is checked when the task runs, so notifications that arrive before
        // setWMLBrowserEventListener are dropped. invokeLater keeps them in arrival order.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (eventListener != null) r.run();
            }
        });
    }

    /**
     * The skin picture with the LCD picture in display.imageRect; a press in a key.&lt;name&gt;.imageRect
     * area sends that key's press and release.
     */
    class DevicePanel extends JComponent implements WAPTerminalUI
    {
        private final Image skin;
        final Rectangle displayRect;
        /**
         * Indexed like KEY_NAMES. An entry can be null, and such keys are skipped when hit-testing
         * and painting.
         */
        final Rectangle[] keyRects = new Rectangle[KEY_NAMES.length];
        Image lcd;
        /**
         * Index of the key whose press was sent, or -1 when none is held.
         */
        private int pressed = -1;

        DevicePanel()
        {
            skin = new ImageIcon(Resources.getResource(NokiaDevice.class, DeviceUIResourceName, "skin.image")).getImage();
            displayRect = Resources.getRectangle(getString("display.imageRect"), null);
            for (int i = 0; i < KEY_NAMES.length; i++)
                keyRects[i] = Resources.getRectangle(getString("key." + KEY_NAMES[i] + ".imageRect"), null);
            setPreferredSize(new Dimension(skin.getWidth(null), skin.getHeight(null)));
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // The loop does not stop at the first hit, so pressed ends up holding the last
                    // matching key in KEY_NAMES order.
                    for (int i = 0; i < keyRects.length; i++)
                        if (keyRects[i] != null && keyRects[i].contains(e.getPoint()))
                        {
                            pressed = i;
                            getMediator().sendKeyEvent(KEY_CODES[i], true);
                        }
                }
                public void mouseReleased(MouseEvent e) {
                    // The release goes to the remembered key even when the mouse is let go outside
                    // its area.
                    if (pressed >= 0) getMediator().sendKeyEvent(KEY_CODES[pressed], false);
                    pressed = -1;
                }
            });
        }

        private String getString(String key)
        {
            return Resources.getString(NokiaDevice.class, DeviceUIResourceName, key);
        }

        void setLCDImage(Image image)
        {
            lcd = image;
            // Only the display area is repainted for a new frame.
            repaint(displayRect);
        }

        public PropertySet getProperties()
        {
            // A new, empty set on each call.
            return new PropertySet();
        }

        protected void paintComponent(Graphics g)
        {
            g.drawImage(skin, 0, 0, this);
            g.setColor(Color.gray);
            for (int i = 0; i < keyRects.length; i++)
                if (keyRects[i] != null)
                    g.drawRect(keyRects[i].x, keyRects[i].y, keyRects[i].width - 1, keyRects[i].height - 1);
            if (lcd != null)
                g.drawImage(lcd, displayRect.x, displayRect.y, displayRect.width, displayRect.height, this);
            else
                g.drawRect(displayRect.x, displayRect.y, displayRect.width - 1, displayRect.height - 1);
        }
    }
}
