package com.nokia.wap.sdk.util;

/**
 * Proxy property holding a plain value of a given type.
 */
final class PlainPropertyProxy
extends PropertySet.PropertyProxy
{
    private final Class pType;
    Object value;


    PlainPropertyProxy(Class          type,
                       Object         value,
                       String         name,
                       Class          ownerClass,
                       Object         owner)
    {
        // ownerClass becomes the proxy's reported property type (ExplicitPropertyType); a null
        // owner makes the proxy its own owner and change-event source.
        super(name, ownerClass, owner);
        pType = type;
        this.value = value;
    }


    public Object getValue()
    {
        return(value);
    }


    public void setValue(Object newValue)
    {
        // A non-null value of another type is dropped without notice.
        if (newValue == null || pType.isInstance(newValue))
        {
            Object oldValue = value;
            value = newValue;

            // Fire an event if the old and new values are not equal.
            if (!PropertySet.isEqual(oldValue, newValue))
            {
                firePropertyChange(oldValue, newValue);
            }
        }
    }

} ///< end of class PlainPropertyProxy
