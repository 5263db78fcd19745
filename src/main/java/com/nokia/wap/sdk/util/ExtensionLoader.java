/*
 * Scans a directory tree for jar files, reads each jar's manifest, and loads the class entries
 * marked "Java-Bean: true", using a new JarClassLoader for each class. loadExtensions collects the
 * jars recursively with getJars, then loadBeans checks the manifest's main section (through its
 * Name attribute) and each per-entry section. Each loaded class is offered to the handlers in
 * array order until one returns true. A jar that cannot be opened or a class that throws an
 * Exception while loading is reported through WarnMsg and skipped, so the remaining jars are still
 * processed.
 */
package com.nokia.wap.sdk.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * ExtensionLoader is a simple loader for loading extensions jars, for example Bean Extensions.
 * It assumes those Beans are packaged in jars and tagged as such in META-INF/MANIFEST.MF.
 *
 */
public class ExtensionLoader implements MessageWriters {

    /**
     * Callback for loaded extension classes; a true result stops later handlers in the array from
     * seeing the same class.
     */
    public static interface ExtensionHandler {
        /**
         * Handle the specified UI extensions.
         *
         * @param c the extension class
         *
         * @param extensionJar the extension file which provides this Java extension.
         *
         * @return false to indicate the extension handler did not handle the file extension.
         */
        public boolean handleExtension(Class c, File extensionJar);
    }

    /**
     * Formats the attributes as {k1=v1, k2=v2}, or as "null" when no attributes are given.
     */
    private static String dumpAttributes(Attributes a) {
        StringBuffer b = new StringBuffer();
        if (a != null) {

            b.append("{");
            Iterator i = a.keySet().iterator();
            int num = 0;
            while (i.hasNext()) {
                if (num > 0) b.append(", ");

                Object k = i.next();

                b.append(k + "=" + a.get(k));
                num++;
            }

            b.append("}");
        }
        else b.append("null");

        return b.toString();
    }

    /** Find jars residing in the parentEntry. */
    private static File[] getJars(File parentEntry) {

        // Stays null when listFiles fails, for example on an I/O error; it is replaced by an empty
        // array before returning.
        File jars[] = null;

        if (parentEntry != null) {

            jars = parentEntry.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".jar");
                }
            });

            // Subdirectories are searched recursively and their jars are appended after this
            // directory's own jars, so a directory holding a.jar and sub/b.jar yields [a.jar,
            // b.jar].
            File dirs[] = parentEntry.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });

            if (dirs != null) {

                for (int i = 0; i < dirs.length; i++) {
                    File sub[] = getJars(dirs[i]);
                    // sub is never null because getJars always returns at least an empty array.
                    if (sub.length > 0) {

                        if (jars == null || jars.length == 0) {
                            jars = sub;
                        }
                        else {
                            File tmp[] = jars;
                            jars = new File[tmp.length + sub.length];
                            System.arraycopy(tmp, 0, jars, 0, tmp.length);
                            System.arraycopy(sub, 0, jars, tmp.length, sub.length);
                        }
                    }
                }
            }
        }
        // Callers loop over the result without a null check, so an empty array stands for "no
        // jars".
        if (jars == null) jars = new File[0];

        return jars;
    }

    private static void loadBeans(File jarFile, ExtensionHandler[] handlers) {

        if (jarFile == null) return;

        Manifest mf = null;
        JarFile jf = null;
        // getManifest parses the manifest into an in-memory Manifest, so closing the JarFile in
        // finally does not affect the attributes read below; class loading later opens the jar
        // again from the File.
        try {
            jf = new JarFile(jarFile);
            mf = jf.getManifest();
        }
        catch (IOException exc) {
            WarnMsg.println("Can't open extension jar: " + jarFile.toString() + " reason " + exc.getMessage());
            return;
        }
        finally {
            if (jf != null) {
                try {
                    jf.close();
                }
                catch (IOException ignored) {
                }
            }
        }

        if (mf != null) {

            Attributes a = mf.getMainAttributes();
            if (a != null) {
                // In the main section, Name must name the entry itself, such as
                // "pkg/MyBean.class", and Java-Bean must equal "true", ignoring case.
                String beanName = a.getValue("Name");
                String isBean = a.getValue("Java-Bean");

                if (beanName != null && "true".equalsIgnoreCase(isBean)) {
                    loadExtensionBean(jarFile, beanName, handlers);
                }
            }

            // Per-entry sections are keyed by entry name, and the key itself is the class path
            // passed on for loading.
            Map m = mf.getEntries();

            Iterator i = m.keySet().iterator();
            while (i.hasNext()) {

                String entryName = (String)i.next();
                a = mf.getAttributes(entryName);

                if (a != null) {
                    String isBean = a.getValue("Java-Bean");

                    if (entryName != null && "true".equalsIgnoreCase(isBean)) {
                        loadExtensionBean(jarFile, entryName, handlers);
                    }
                }
            }
        }
        else {
            WarnMsg.println("Missing manifest in extension jar: " + jarFile.toString());
        }
    }

    private static void loadExtensionBean(File jarFile, String extensionFile, ExtensionHandler[] handlers) {

        if (extensionFile.toLowerCase().endsWith(".class")) {

            Class beanClass = null;

            // Removes ".class" (the check above ignores case) and turns path separators into dots,
            // so "pkg/MyBean.class" becomes "pkg.MyBean".
            extensionFile = extensionFile.substring(0, extensionFile.length() - 6);

            extensionFile = extensionFile.replace('/', '.');
            try {
                JarClassLoader jarLoader = new JarClassLoader(jarFile);
                // The second argument asks the loader to resolve the class as well as define it.
                beanClass = jarLoader.loadClass(extensionFile, true);

                boolean stop = false;
                // Null slots are skipped, and if no handler returns true the class is still loaded
                // but goes unused.
                for (int i = 0; !stop && i < handlers.length; i++) {
                    stop = handlers[i] != null && handlers[i].handleExtension(beanClass, jarFile);
                }

            }
            catch (Exception exc) {
                WarnMsg.println("ExtensionLoader.loadExtensionBean: \"" +
                                extensionFile + "\": " + exc.toString());
            }
        }
        else if (extensionFile.toLowerCase().endsWith(".ser")) {
            // Serialized beans are recognized but not loaded.
            extensionFile = extensionFile.substring(0, extensionFile.length() - 4);
            extensionFile = extensionFile.replace('/', '.');
        }
    }

    /**
     * Load extensions found in the Java Bean compliant jar files beneath extensionsPath.
     *
     */
    public static void loadExtensions(String extensionsPath,
                                      ExtensionHandler[] handlers) {

        // A null path or a path that is not a directory is silently ignored.
        if (extensionsPath != null) {

            File extensionsDir = new File(extensionsPath);

            if (extensionsDir.isDirectory()) {
                File jars[] = getJars(extensionsDir);

                for (int i = 0; i < jars.length; i++) {
                    loadBeans(jars[i], handlers);
                }
            }
        }

    }
}
