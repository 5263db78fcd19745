package com.nokia.wap.sdk.browser;

import com.nokia.wap.sdk.util.MessageWriters;

/**
 * The EncoderManager is a static class which will return the correct encoder
 * used to compile the files. This way the implementation of how the encoder
 * will be realized is hidden within this class (i.e. where it's going to be
 * loaded from).
 */
public class EncoderManager implements MessageWriters {

  /** The interface of the wml encoder*/
  private static EncoderInterface wmlEncoder = null;
  /** The interface of the wmlscript encoder*/
  private static EncoderInterface wmlsEncoder = null;

  /**
   * The method will return the current Wap encoder. If no encoder
   * has been instantiated, one is loaded and initialized.
   *
   * @throws Exception on loading and initialization problems.
   */
  public static synchronized EncoderInterface getWmlEncoder() throws Exception {

    // The encoder is created and initialized on first request only. Later calls return the cached
    // instance.
    if (wmlEncoder == null) {
      EncoderInterface encoder = new NativeWMLEncoder();
      encoder.init();
      wmlEncoder = encoder;
    }
    return wmlEncoder;
  }

  /**
   * The method will return the wmlscript encoder. If there isn't any, it
   * will try to instantiate and initialize it.
   * @return a wmlscript encoder.
   * @throws Exception on instantiation errors.
   */
  public static synchronized EncoderInterface getWmlsEncoder() throws Exception {

    // This works like getWmlEncoder: the first request builds and initializes the script encoder,
    // and later calls reuse it.
    if (wmlsEncoder == null) {
      EncoderInterface encoder = new NativeWMLScriptEncoder();
      encoder.init();
      wmlsEncoder = encoder;
    }
    return wmlsEncoder;
  }
}
