package com.nokia.wap.sdk.device;

/**
 * Class provides a mutable boolean value.  Used by the device settings dialog.
 */
class MutableBoolean
{
    /**
     * Set by any edit to the settings copy and cleared by Apply.
     */
    boolean value = false;
}
