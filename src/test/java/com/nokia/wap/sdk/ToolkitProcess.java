package com.nokia.wap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the toolkit in a JVM of its own, in a scratch folder holding a copy of the project's
 * extensions/ (the device jar and its configuration; found under the basedir property, else the
 * working directory). The child runs Toolkit.main and then a static scenario method of a test
 * class, which checks with JUnit asserts; the child's exit status tells the parent the outcome.
 */
public class ToolkitProcess
{
  public static File newFolder() throws Exception
  {
    File dir = Files.createTempDirectory("toolkit").toFile();
    File ext = new File(System.getProperty("basedir", System.getProperty("user.dir")), "extensions");
    File copy = new File(dir, "extensions");
    copy.mkdir();
    for (File f : ext.listFiles())
      Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
    return dir;
  }

  /**
   * Runs scenarioClass.scenario(toolkitArgs) after Toolkit.main(toolkitArgs) in dir and asserts
   * that the child exits with the expected status within a minute.
   */
  public static void run(File dir, int expectedStatus, Class scenarioClass, String scenario, String... toolkitArgs)
    throws Exception
  {
    List<String> cmd = new ArrayList<String>(Arrays.asList(
      new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
      System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
    for (String p : new String[] { "org.xml.sax.parser", "java.library.path" })
      if (System.getProperty(p) != null) cmd.add("-D" + p + "=" + System.getProperty(p));
    cmd.addAll(Arrays.asList(ToolkitProcess.class.getName(), scenarioClass.getName(), scenario));
    cmd.addAll(Arrays.asList(toolkitArgs));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    final InputStream in = p.getInputStream();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Thread reader = new Thread() {
      public void run() {
        try { in.transferTo(out); } catch (Exception e) {}
      }
    };
    reader.start();
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    if (!ended) p.destroyForcibly().waitFor();
    reader.join(5000);
    assertTrue("child did not end:\n" + out, ended);
    assertEquals("child output:\n" + out, expectedStatus, p.exitValue());
  }

  /** Child side: args are the scenario class, the scenario method and the toolkit arguments. */
  public static void main(String[] args) throws Exception
  {
    String[] toolkitArgs = Arrays.copyOfRange(args, 2, args.length);
    int status = 0;
    try
    {
      Method m = Class.forName(args[0]).getDeclaredMethod(args[1], String[].class);
      m.setAccessible(true);
      Toolkit.main(toolkitArgs);
      m.invoke(null, (Object)toolkitArgs);
    } catch (Throwable t)
    {
      t.printStackTrace();
      status = 2;
    }
    Runtime.getRuntime().halt(status);
  }

  /** Waits up to 20 seconds for the condition. */
  public static void waitFor(String what, Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (!Boolean.TRUE.equals(condition.call()))
    {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(100);
    }
  }

  /** The main window of the running toolkit. */
  public static Frame mainFrame()
  {
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && Toolkit.getTitle().equals(f.getTitle())) return f;
    return null;
  }

  /** A step run on the event thread by onEdt. */
  public interface Step { void run() throws Exception; }

  /** Runs the step on the event thread and rethrows what it throws. */
  public static void onEdt(final Step step) throws Exception
  {
    final Exception[] failure = new Exception[1];
    javax.swing.SwingUtilities.invokeAndWait(() -> {
      try { step.run(); } catch (Exception e) { failure[0] = e; }
    });
    if (failure[0] != null) throw failure[0];
  }
}
