package com.nokia.wap.sdk.util;

/**
 * Proxy property holding a resource-based value of a given type, owned
 * by its resource class.
 */
final class ResourcePropertyProxy
extends PropertySet.PropertyProxy
{
    private final Class  pType;
    Object value;


    ResourcePropertyProxy(Class          type,
                          Object         value,
                          String         name,
                          Class          ownerClass,
                          Object         owner)
    {
        // The owner given here is the source of change events; a null owner makes the proxy its
        // own.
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
        // A non-null value that is not a pType instance is ignored without notice.
        if (newValue == null || pType.isInstance(newValue))
        {
            Object oldValue = value;
            value = newValue;

            // Fire an event if the old and new values are not equal.
            if (!PropertySet.isEqual(oldValue, newValue))
            {
                // Only real changes reach listeners: two nulls count as equal, so null over null
                // fires nothing.
                super.firePropertyChange(oldValue, newValue);
            }
        }
    }

} ///< end of class ResourcePropertyProxy
