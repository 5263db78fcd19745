package com.nokia.wap.sdk.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes and resources from one jar. Classes the application itself holds are taken from
 * the application's loader first, so extension classes share its types.
 */
public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader(File jar)
    {
        super(new URL[] {toURL(jar)}, JarClassLoader.class.getClassLoader());
    }

    private static URL toURL(File jar)
    {
        try
        {
            return jar.toURI().toURL();
        }
        catch (MalformedURLException ex)
        {
            throw new IllegalArgumentException(ex.toString());
        }
    }

    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        return super.loadClass(name, resolve);
    }
}
