/*
 * A NokiaDevice that selects the Nokia6210 UI resource name, creates its Mediator6210 on demand
 * and builds its preferences editor with the inherited getPrefsPanel.
 */
package com.nokia.wap.sdk.device.nmp;

import com.nokia.wap.sdk.util.PropertySet;

import java.awt.Component;

public class Nokia6210Phone
    extends NokiaDevice
{
    public Nokia6210Phone()
    {
        DeviceUIResourceName = "Nokia6210";
    }

    /**
     * Get the mediator for this phone
     */
    public DeviceMediator getMediator()
    {
        // The inherited mediator field is filled on the first call, so later calls return that
        // same instance.
        if ( mediator == null )
        {
            mediator = new Mediator6210( this );
        }
        return mediator;
    }

    public Component getPreferencesEditor( PropertySet properties )
    {
        return getPrefsPanel( properties );
    }
}
