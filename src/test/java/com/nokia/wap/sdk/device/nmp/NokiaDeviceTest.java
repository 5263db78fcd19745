/*
 * Exercises the Nokia 7110 device against the external phone program in the build's extensions
 * folder, both inside a running toolkit and through PhoneTester, and checks the mediator's
 * decoding of notifications and LCD frames directly. The first two tests pass a scenario method by
 * name to ToolkitProcess.run, which runs it in a child toolkit started on a fresh folder from
 * folder(). The scenarios act on the Device menu and the location field on the event thread
 * through onEdt, and poll shared state with ToolkitProcess.waitFor. The PhoneTester test captures
 * System.out and waits for the phone program's status lines to appear there a given number of
 * times.
 */
package com.nokia.wap.sdk.device.nmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.ToolkitProcess;
import static com.nokia.wap.sdk.ToolkitProcess.onEdt;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WMLBrowserEventListener;
import com.nokia.wap.sdk.device.nwtk.ToolkitDevice;
import com.nokia.wap.sdk.http.URLrequest;
import com.nokia.wap.sdk.http.URLresponse;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The external phone devices with the stand-in phone software of the build (extensions/ under
 * the basedir property): through the Device menu and the location field of a running toolkit
 * (ToolkitProcess), and through PhoneTester's buttons.
 */
public class NokiaDeviceTest
{
  /**
   * Card one has two links; in the PhoneTester test, <DOWN> then <MIDDLE> follows the second one,
   * so the expected URL ends in #two.
   */
  static final String DECK = "<?xml version=\"1.0\"?>\n"
    + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
    + "<wml><card id=\"one\" title=\"One\"><p>Go <a href=\"#one\">here</a> or <a href=\"#two\">there</a></p></card>"
    + "<card id=\"two\" title=\"Two\"><p>Arrived</p></card></wml>\n";

  /**
   * Each child toolkit starts in this folder: the phone program is marked executable, and a.wml
   * holds DECK so that browse() has a deck to enter in the location field.
   */
  static File folder() throws Exception
  {
    File dir = ToolkitProcess.newFolder();
    new File(dir, "extensions/phonesw.exe").setExecutable(true);
    Files.writeString(new File(dir, "a.wml").toPath(), DECK);
    return dir;
  }

  @Test
  public void deviceMenuStartsThePhoneSoftwareAndSwitchingBackStopsIt() throws Exception
  {
    ToolkitProcess.run(folder(), 0, NokiaDeviceTest.class, "chooseAndLeave");
  }

  @Test
  public void locationFieldUrlIsShownOnTheLcdAndPushedToTheHistory() throws Exception
  {
    ToolkitProcess.run(folder(), 0, NokiaDeviceTest.class, "browse");
  }

  @Test
  public void phoneTesterButtonsReachThePhoneSoftware() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // System.out is replaced before PhoneTester is built, so everything it prints lands in log,
    // where awaitOutput reads it; the finally block puts the old stream back.
    System.setOut(new PrintStream(log, true));
    PhoneTester tester = new PhoneTester();
    Process phone = null;
    try
    {
      // The first profile's homepage is set by reflection to a temporary copy of DECK, so powering
      // on loads a deck whose URLs the test knows in advance.
      Object profile = ((Object[])field(tester, "profiles"))[0];
      Method setHomepage = profile.getClass().getMethod("setHomepage", String.class);
      setHomepage.setAccessible(true);
      File deck = File.createTempFile("deck", ".wml");
      Files.writeString(deck.toPath(), DECK);
      setHomepage.invoke(profile, deck.toURI().toString());
      Thread.sleep(500);
      // Starts the phone program straight from basedir/extensions (relative to the working
      // directory when basedir is unset); its status lines are expected in the captured output.
      phone = new ProcessBuilder(new File(System.getProperty("basedir", "."), "extensions/phonesw.exe").getPath()).start();
      awaitOutput(log, "Phone is READY", 1);
      click(tester, "Profile");
      click(tester, "POWER");
      awaitOutput(log, "Phone is RUNNING", 1);
      awaitOutput(log, "URL: " + deck.toURI(), 1);
      click(tester, "<DOWN>");
      click(tester, "<MIDDLE>");
      awaitOutput(log, "URL: " + deck.toURI() + "#two", 1);
      click(tester, "Home");
      // The deck URL is a prefix of every URL line so far: the first load, the #two line and the
      // load after Home. The third occurrence therefore marks the return home.
      awaitOutput(log, "URL: " + deck.toURI(), 3);
      click(tester, "Shutdown");
      awaitOutput(log, "Phone is STOPPED", 1);
      // The program must exit on its own within 10 seconds of Shutdown; destroy in the finally
      // block only ends it if an earlier step failed.
      assertTrue(phone.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
    }
    finally
    {
      System.setOut(out);
      if (phone != null) phone.destroy();
      // PhoneTester's private shutdown is called by reflection, so its cleanup runs whether the
      // test passed or failed.
      Method shutdown = PhoneTester.class.getDeclaredMethod("shutdown");
      shutdown.setAccessible(true);
      shutdown.invoke(tester);
    }
  }

  /** The lengths of a notification are unsigned, LCD bits are dark pixels in bands of 8 rows. */
  @Test
  public void notificationsReachTheListenerAndFramesBecomePictures() throws Exception
  {
    final List<String> events = new ArrayList<String>();
    Nokia7110Phone device = new Nokia7110Phone();
    device.setWMLBrowserEventListener(new WMLBrowserEventListener() {
      public void newContext() { events.add("newContext"); }
      public void variableChanged(String var, String value) { events.add(var + "=" + value); }
      public void contentReceived(URLresponse content) {}
      public void contentRequested(URLrequest info) {}
      public void historyPopped() { events.add("pop"); }
      public void historyPushed(GoRequest req) { events.add(req.getUrl().toString()); }
    });
    // A 17-character prefix plus 200 gives a 217-character URL. As the length byte at index 3 it
    // becomes (byte)217 = -39, so the decoder must read it as unsigned to get the whole URL back.
    String url = "http://127.0.0.1/" + "x".repeat(200);
    // Nine header bytes, then the URL, then one more byte ('1'), whose length of 1 is set at index
    // 5.
    byte[] push = new byte[9 + url.length() + 1];
    push[0] = 4;
    push[1] = DeviceMediator.PHMSG_HISTORY_PUSH;
    push[3] = (byte)url.length();
    push[5] = 1;
    System.arraycopy(url.getBytes(), 0, push, 9, url.length());
    push[9 + url.length()] = '1';
    DeviceMediator m = device.getMediator();
    m.handleResponse(push);
    m.handleResponse(new byte[] { 4, DeviceMediator.PHMSG_HISTORY_POP, 0, 0, 0, 0, 0, 0, 0 });
    // The expected event "n=v" shows that the decoder takes 'v' as the value and 'n' as the
    // variable name from these two one-byte fields.
    m.handleResponse(new byte[] { 4, DeviceMediator.PHMSG_VAR_SET, 0, 1, 0, 0, 0, 1, 0, 'v', 'n' });
    m.handleResponse(new byte[] { 4, DeviceMediator.PHMSG_HISTORY_CLEARED, 0, 0, 0, 0, 0, 0, 0 });
    // This empty task runs only after everything queued on the event thread before it, so any
    // listener calls handed there have been made before the list is compared.
    SwingUtilities.invokeAndWait(() -> {});
    // One event per message, in the order handled; the cleared history is reported as newContext.
    assertEquals(List.of(url, "pop", "n=v", "newContext"), events);

    byte[] frame = new byte[2000];
    frame[0] = 3;
    // After the one-byte header, index 1 + 2*96 + 10 = 203 is column 10 of band 2 (rows 16 to 23).
    // Bit 4 of that byte is row 16 + 4 = 20, so pixel (10, 20) is dark.
    frame[1 + 2 * 96 + 10] = 1 << 4;
    BufferedImage image = DeviceMediator.formatBitmap(frame);
    assertEquals(96, image.getWidth());
    assertEquals(65, image.getHeight());
    assertEquals(0, image.getRGB(10, 20) & 0xffffff);
    // The neighbours one row down and one column right stay white, which shows the bit maps to
    // exactly one pixel.
    assertEquals(0xffffff, image.getRGB(10, 21) & 0xffffff);
    assertEquals(0xffffff, image.getRGB(11, 20) & 0xffffff);
  }

  // ---- Scenarios, run in the child after Toolkit.main(args) ----

  static void chooseAndLeave(String[] args) throws Exception
  {
    final Nokia7110Phone phone = open7110();
    final URL home = Toolkit.getInitialDeck();
    // open7110 cleared the history, so a top entry equal to the initial deck shows that the 7110
    // loaded the home page itself.
    ToolkitProcess.waitFor("the home page in the history", () ->
      !BrowserContext.sharedInstance().getHistory().isEmpty()
      && BrowserContext.sharedInstance().getHistory().peek().getLocation().sameFile(home));
    assertTrue(SwingUtilities.getWindowAncestor((Component)phone.getDeviceUI()).isShowing());

    // Choosing Toolkit Phone leaves the 7110. The mediator must then report the phone program
    // stopped, and the built-in device must become current.
    onEdt(() -> menuItem("Toolkit Phone").doClick());
    ToolkitProcess.waitFor("STOPPED", () -> phone.getMediator().phoneExeStopped);
    assertTrue(DeviceManager.getCurrentDevice() instanceof ToolkitDevice);
    // Binding a UDP socket on 4445 succeeds only once no other socket holds that port.
    // Try-with-resources closes it at once, so the next poll can bind again.
    ToolkitProcess.waitFor("the phone software gone", () -> {
      try (DatagramSocket s = new DatagramSocket(4445)) { return true; } catch (Exception e) { return false; }
    });
  }

  static void browse(String[] args) throws Exception
  {
    final Nokia7110Phone phone = open7110();
    final URL home = Toolkit.getInitialDeck();
    ToolkitProcess.waitFor("the home page in the history", () ->
      !BrowserContext.sharedInstance().getHistory().isEmpty()
      && BrowserContext.sharedInstance().getHistory().peek().getLocation().sameFile(home));
    final NokiaDevice.DevicePanel panel = (NokiaDevice.DevicePanel)phone.getDeviceUI();
    // The LCD picture of the home page is kept so the wait below can tell when a new one replaces
    // it.
    final BufferedImage homeLcd = (BufferedImage)panel.lcd;

    // The location field is the first text field inside the first tool bar of the toolkit window.
    final JTextField field = find(find(Toolkit.getToolkitUI(), JToolBar.class), JTextField.class);
    // Setting the text and posting the action event loads the location as if Enter had been
    // pressed.
    onEdt(() -> { field.setText("a.wml"); field.postActionEvent(); });
    ToolkitProcess.waitFor("a.wml in the history", () ->
      BrowserContext.sharedInstance().getHistory().peek().getLocation().getPath().endsWith("/a.wml"));
    // The wait needs both a new image object and a different dark/light pattern, so a repaint of
    // the same page does not count.
    ToolkitProcess.waitFor("a.wml on the LCD", () -> panel.lcd != homeLcd && !samePixels(homeLcd, (BufferedImage)panel.lcd));
    onEdt(() -> menuItem("Toolkit Phone").doClick());
    ToolkitProcess.waitFor("the built-in phone", () -> DeviceManager.getCurrentDevice() instanceof ToolkitDevice);
  }

  /** Chooses Nokia 7110 in the Device menu (history cleared) and waits for a non-blank LCD picture. */
  static Nokia7110Phone open7110() throws Exception
  {
    ToolkitProcess.waitFor("the built-in phone's deck", () -> WMLDeck.getCurrentDeck() != null);
    // The history is cleared on the event thread before switching, so later checks of its top
    // entry can only pass on a page the 7110 loads.
    onEdt(() -> BrowserContext.sharedInstance().getHistory().clear());
    onEdt(() -> menuItem("Nokia 7110").doClick());
    ToolkitProcess.waitFor("the 7110", () -> DeviceManager.getCurrentDevice() instanceof Nokia7110Phone);
    final Nokia7110Phone phone = (Nokia7110Phone)DeviceManager.getCurrentDevice();
    ToolkitProcess.waitFor("an LCD picture", () -> {
      BufferedImage lcd = (BufferedImage)((NokiaDevice.DevicePanel)phone.getDeviceUI()).lcd;
      // A new TYPE_INT_RGB image is all black, so this holds once the LCD has at least one
      // non-black pixel.
      return lcd != null && !samePixels(lcd, new BufferedImage(96, 65, BufferedImage.TYPE_INT_RGB));
    });
    return phone;
  }

  /**
   * Compares only the fixed 96x65 LCD area, and only whether each pixel is black (RGB 0) or not,
   * ignoring alpha and exact colours.
   */
  static boolean samePixels(BufferedImage a, BufferedImage b)
  {
    for (int x = 0; x < 96; x++)
      for (int y = 0; y < 65; y++)
        if ((a.getRGB(x, y) & 0xffffff) == 0 != ((b.getRGB(x, y) & 0xffffff) == 0)) return false;
    return true;
  }

  /**
   * Searches every menu of the main frame's menu bar depth-first, submenus included, and returns
   * the first item with the given text, or null.
   */
  static AbstractButton menuItem(String text)
  {
    for (Component m : ((javax.swing.JFrame)ToolkitProcess.mainFrame()).getJMenuBar().getComponents())
    {
      AbstractButton b = menuItem((JMenu)m, text);
      if (b != null) return b;
    }
    return null;
  }

  static AbstractButton menuItem(JMenu menu, String text)
  {
    for (Component c : menu.getMenuComponents())
    {
      if (c instanceof JMenu && menuItem((JMenu)c, text) != null) return menuItem((JMenu)c, text);
      if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) return (AbstractButton)c;
    }
    return null;
  }

  /**
   * Depth-first over the component tree, testing each child before its own children, so the first
   * match in component order wins.
   */
  static <T> T find(Container c, Class<T> type)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child)) return type.cast(child);
      T found = child instanceof Container ? find((Container)child, type) : null;
      if (found != null) return found;
    }
    return null;
  }

  static void click(Container c, String text) throws Exception
  {
    AbstractButton button = button(c, text);
    // Runs on the event thread and waits for it; doClick(50) keeps the button pressed for 50 ms,
    // as a real click would.
    SwingUtilities.invokeAndWait(() -> button.doClick(50));
  }

  static AbstractButton button(Container c, String text)
  {
    for (Component child : c.getComponents())
    {
      if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) return (AbstractButton)child;
      AbstractButton found = child instanceof Container ? button((Container)child, text) : null;
      if (found != null) return found;
    }
    return null;
  }

  static Object field(Object o, String name) throws Exception
  {
    // getDeclaredField looks only at the object's own class, so the field must be declared there
    // and not in a superclass.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static void awaitOutput(ByteArrayOutputStream log, String text, int times) throws Exception
  {
    // Split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces and ">
    // times" means at least times occurrences; for example, 3 URL lines give 4 pieces, and 4 > 3.
    ToolkitProcess.waitFor(times + "x " + text, () -> log.toString().split(java.util.regex.Pattern.quote(text), -1).length > times);
  }
}
