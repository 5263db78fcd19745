/*
 * Loads a compiled script from a local file path, parses it into a WSScript and stores it in the
 * VM's shared cache under the file name.
 */
package com.nokia.wap.sdk.script;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WSFileLoader extends WSLoader {
    private String filename;

    WSFileLoader(String file) {
        filename = file;
        // Uses the VM-wide cache, so getScript returns null and isLoaded returns false whenever
        // caching is off.
        cache = WSVM.getCache();
    }

    WSScript getScript() {
        return cache.get(filename);
    }

    boolean isLoaded() {
        return cache.isCached(filename);
    }

    /**
     * A missing file and a read failure both become the same WSLinkageException(0). The stream is
     * closed in every case, and errors from close are ignored.
     */
    WSScript load() throws WSLinkageException, WSByteCodeException, WSException {
        try {
            FileInputStream fs = new FileInputStream(filename);
            try {
                WMLByteCodeStream is = new WMLByteCodeStream(fs);
                WSScript script = new WSScript(is, null);
                // put stores nothing when caching is disabled, but the parsed script is still
                // returned.
                cache.put(filename, script);
                return script;
            } finally {
                try {
                    fs.close();
                } catch (IOException ce) {
                }
            }
        } catch (FileNotFoundException nf) {
            throw new WSLinkageException(0);
        } catch (IOException ie) {
            throw new WSLinkageException(0);
        }
    }

    public String toString() {
        return filename;
    }
}
