/*
 * Parses a script from a supplied input stream and stores it in the shared VM cache under the
 * given URL string. getScript and isLoaded only look it up there by that key.
 */
package com.nokia.wap.sdk.script;

import java.io.IOException;
import java.io.InputStream;

class WSStreamLoader extends WSLoader {
  private String urlspec;
  private InputStream source;
  private String headerCharSet;

  WSStreamLoader(InputStream source, String urlspec,String headerCharSet) {
    this.source = source;
    cache = WSVM.getCache();
    this.urlspec = urlspec;
    this.headerCharSet = headerCharSet;
  }


  WSScript getScript() {
    return cache.get(urlspec);
  }


  boolean isLoaded() {
    return cache.isCached(urlspec);
  }


  WSScript load() throws WSLinkageException, WSByteCodeException, WSException {
    try {
      WMLByteCodeStream is = new WMLByteCodeStream(source);
      WSScript script = new WSScript(is, headerCharSet);
      // Reached only after the whole script parses, so a failed load caches nothing.
      cache.put(urlspec, script);
      return script;

    } catch ( IOException e ) {
        // Read failures from the stream surface as a linkage exception.
        throw new WSLinkageException(1);
    }
  }
}
