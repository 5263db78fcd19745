/*
 * Checks that EncoderManager hands out one shared WML encoder and that both encoders compile
 * source into binary output, judged only by its leading bytes.
 */
package com.nokia.wap.sdk.browser;

import static org.junit.Assert.*;

import java.net.URL;
import org.junit.Test;

public class EncoderManagerTest {

  /** Compiles text the way WMLHandler and WMLScriptHandler hand it on. */
  @Test
  public void encodersConvertAsTheHandlersCallThem() throws Exception {
    URL url = new URL("http://127.0.0.1/x");
    EncoderInterface wml = EncoderManager.getWmlEncoder();
    assertSame(wml, EncoderManager.getWmlEncoder());
    byte[] wmlc = wml.convertToBinary(url, "UTF-8", "<wml><card><p>x</p></card></wml>".getBytes());
    // Only the first two bytes of the compiled deck are compared.
    assertArrayEquals(new byte[] { 1, 4 }, new byte[] { wmlc[0], wmlc[1] });
    byte[] wmlsc = EncoderManager.getWmlsEncoder().convertToBinary(url, "ISO-8859-1",
        "extern function f() { return 1; }".getBytes());
    // Only the first byte of the compiled script is compared.
    assertEquals(1, wmlsc[0]);
  }
}
