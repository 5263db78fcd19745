/*
 * Tests NativeWMLScriptEncoder by running its bytecode in the program's WMLScript interpreter
 * instead of comparing bytes. call executes one function of the compiled unit and returns the
 * result as a string.
 */
package com.nokia.wap.sdk.browser;

import static org.junit.Assert.*;

import com.nokia.wap.sdk.script.WMLScript;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeWMLScriptEncoderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static String call(byte[] bytecode, String function) throws Exception {
    // The URL fragment selects the function and its arguments, for example sum(1,4), and both
    // charset arguments are UTF-8.
    return new WMLScript(null).execute(new ByteArrayInputStream(bytecode),
        new URL("http://127.0.0.1/f.wmlsc#" + function), null, "UTF-8", "UTF-8");
  }

  @Test
  public void mainWritesWmlscThatTheInterpreterRuns() throws Exception {
    File f = new File(tmp.getRoot(), "f.wmls");
    Files.write(f.toPath(), ("extern function sum(a, b) {\n  var s = 0;\n"
        + "  for (var i = a; i <= b; i++) s += i;\n  return s + String.length(\"abc\");\n}\n").getBytes());
    NativeWMLScriptEncoder.main(new String[] { f.getPath() });
    // main writes to the input path plus 'c'. sum(1,4) adds 1+2+3+4 = 10, plus
    // String.length("abc") = 3, giving 13.
    assertEquals("13", call(Files.readAllBytes(new File(f.getPath() + "c").toPath()), "sum(1,4)"));
  }

  /** A syntax error keeps its line. */
  @Test
  public void syntaxErrorGivesLine() throws Exception {
    NativeWMLScriptEncoder e = new NativeWMLScriptEncoder();
    e.init();
    URL url = new URL("http://127.0.0.1/f.wmls");
    try {
      e.convertToBinary(url, "UTF-8", "extern function f() {\n  return 1 +;\n}\n".getBytes());
      fail();
    } catch (EncodingException x) {
      // The error sits on the second source line, where '1 +' has no right operand, and that line
      // must appear both in getLine and in the message text.
      assertEquals(2, x.getLine());
      assertTrue(x.getMessage(), x.getMessage().contains("line 2"));
    }
  }

  /** The source is read in the charset it is given in, also characters outside Latin-1. */
  @Test
  public void sourceCharset() throws Exception {
    NativeWMLScriptEncoder e = new NativeWMLScriptEncoder();
    e.init();
    URL url = new URL("http://127.0.0.1/f.wmls");
    String src = "extern function f() { return \"\u00e4\u20ac\"; }";
    // The euro sign is outside Latin-1, so only the UTF-8 case can carry it. The next case checks
    // that ISO-8859-1 bytes are read in that charset.
    assertEquals("\u00e4\u20ac", call(e.convertToBinary(url, "UTF-8", src.getBytes("UTF-8")), "f()"));
    src = "extern function f() { return \"\u00e4\"; }";
    assertEquals("\u00e4", call(e.convertToBinary(url, "ISO-8859-1", src.getBytes("ISO-8859-1")), "f()"));
  }
}
