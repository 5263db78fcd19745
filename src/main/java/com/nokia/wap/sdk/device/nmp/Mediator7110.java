/*
 * Mediator for a Nokia7110Phone: once the DeviceMediator constructor has run, onOpen sets the
 * inherited PHONE_ID and EXEC_NAME values.
 */
package com.nokia.wap.sdk.device.nmp;

public class Mediator7110
    extends DeviceMediator
{
    public Mediator7110( Nokia7110Phone phone )
    {
        super( phone );
        this.onOpen();
    }

    protected void onOpen()
    {
        PHONE_ID = "7110";
        EXEC_NAME = "phonesw.exe";
    }
}
