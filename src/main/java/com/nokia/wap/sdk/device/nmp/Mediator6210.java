/*
 * Mediator for a Nokia6210Phone: once the DeviceMediator constructor has run, onOpen sets the
 * inherited EXEC_NAME and PHONE_ID values.
 */
package com.nokia.wap.sdk.device.nmp;

public class Mediator6210
    extends DeviceMediator
{
    public Mediator6210( Nokia6210Phone phone )
    {
        super( phone );
        this.onOpen();
    }

    protected void onOpen()
    {
        EXEC_NAME = "Scorpion2_99.exe";
        PHONE_ID = "6210";
    }
}
