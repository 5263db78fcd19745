/*
 * Maps library indexes to WSLibrary objects in a Hashtable: load() builds the class name
 * lib_<index> in the lib package, reflects that class and caches it, so later calls with the same
 * index reuse it.
 */
package com.nokia.wap.sdk.script;

import java.util.Hashtable;

class WSLibCache
{
    private Hashtable cache = new Hashtable();

    WSLibrary get(int opand)
    {
        Integer oandel = new Integer(opand);
        return (WSLibrary) cache.get(oandel);
    }
    boolean isCached(int opand)
    {
        Integer oandel = new Integer(opand);
        return cache.containsKey(oandel);
    }

    WSLibrary load(int opand) throws WSLinkageException
    {
        String mname = new String("com.nokia.wap.sdk.script.lib.lib_" + opand);
        WSLibrary lib = new WSLibrary(mname);
        put(opand,lib);
        return lib;
    }

    void put(int opand, WSLibrary lib)
    {
        Integer oandel = new Integer(opand);
        cache.put(oandel, lib);
    }
}
