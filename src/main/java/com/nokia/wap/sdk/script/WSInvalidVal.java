/*
 * The script's invalid value: it always reports itself invalid, prints as "invalid", has type code
 * 4 and returns itself from clone().
 */
package com.nokia.wap.sdk.script;

public final class WSInvalidVal extends WSVal
{
    private static final String name = "invalid";

    public final Object clone()
    {
        return this; // immutable
    }
    public final boolean isInvalid()
    {
        return true;
    }
    public final String toString()
    {
        return name;
    }
    public final int typeOf()
    {
        return 4;
    }
}
