/*
 * A NokiaDevice that selects the Nokia7110 UI resource name, creates its Mediator7110 on demand
 * and builds its preferences editor with the inherited getPrefsPanel.
 */
package com.nokia.wap.sdk.device.nmp;

import com.nokia.wap.sdk.util.PropertySet;

import java.awt.Component;

public class Nokia7110Phone
    extends NokiaDevice
{
    public Nokia7110Phone()
    {
        DeviceUIResourceName = "Nokia7110";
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
            mediator = new Mediator7110( this );
        }
        return mediator;
    }

    public Component getPreferencesEditor( PropertySet properties )
    {
        return getPrefsPanel( properties );
    }
}
