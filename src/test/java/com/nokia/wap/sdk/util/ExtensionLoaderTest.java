/*
 * Builds a real extension at run time: a class implementing ExtensionLoader.ExtensionHandler,
 * compiled with the system compiler and jarred under a manifest that marks it as a Java-Bean. It
 * then passes the extensions folder to loadExtensions with a row of handlers and checks which
 * handlers were called and what they received.
 */
package com.nokia.wap.sdk.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtensionLoaderTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extensionsLoad() throws Exception
    {
        // A bean implementing one of the application's own interfaces, compiled and jarred here.
        File src = tmp.newFolder("src");
        File source = new File(src, "Bean.java");
        Files.write(source.toPath(), ("package ext; public class Bean implements "
            + "com.nokia.wap.sdk.util.ExtensionLoader.ExtensionHandler {"
            + " public boolean handleExtension(Class c, java.io.File f) {return false;} }").getBytes());
        // Needs a JDK compiler; the test classpath lets the source resolve the interface, and 0
        // means the compile succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", src.getPath(), source.getPath()));

        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Attributes bean = new Attributes();
        bean.putValue("Java-Bean", "True");
        mf.getEntries().put("ext/Bean.class", bean);
        File extensions = tmp.newFolder("extensions");
        // The jar sits one folder below the extensions root, so the loader has to search
        // subfolders to find it.
        File jar = new File(new File(extensions, "sub"), "bean.jar");
        jar.getParentFile().mkdir();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf);
        out.putNextEntry(new JarEntry("ext/Bean.class"));
        out.write(Files.readAllBytes(new File(src, "ext/Bean.class").toPath()));
        out.close();

        final List handled = new ArrayList();
        ExtensionLoader.ExtensionHandler declining = new ExtensionLoader.ExtensionHandler() {
            public boolean handleExtension(Class c, File f) {handled.add("declined"); return false;}
        };
        ExtensionLoader.ExtensionHandler taking = new ExtensionLoader.ExtensionHandler() {
            public boolean handleExtension(Class c, File f) {handled.add(c); handled.add(f); return true;}
        };
        ExtensionLoader.loadExtensions(extensions.getPath(),
            new ExtensionLoader.ExtensionHandler[] {declining, null, taking, declining});

        // Three entries prove the order: the first handler declines once, the null slot is
        // skipped, the third takes the class and its jar, and the last handler is never asked.
        assertEquals(3, handled.size());
        Class c = (Class)handled.get(1);
        assertEquals("ext.Bean", c.getName());
        // The class was defined through a JarClassLoader.
        assertTrue(c.getClassLoader() instanceof JarClassLoader);
        assertTrue(ExtensionLoader.ExtensionHandler.class.isAssignableFrom(c));
        assertEquals(jar, handled.get(2));
    }
}
