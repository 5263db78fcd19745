/*
 * Checks start-up and exit of the toolkit end to end. Each test gets a scratch folder from
 * ToolkitProcess.newFolder. ToolkitProcess.run then starts a child JVM that calls Toolkit.main
 * with the given arguments and afterwards one of the static scenario methods below, and that
 * scenario's asserts become the child's exit status. Scenarios see the running toolkit through
 * static state such as WMLDeck.getCurrentDeck and DeviceManager.getCurrentDevice. The preferences
 * case runs two children in the same folder, so the second starts from what the first saved.
 */
package com.nokia.wap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.nwtk.ToolkitDevice;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start command with and without a deck, and exit saving the window's place and size.
 * Each case runs the toolkit in a JVM of its own (ToolkitProcess).
 */
public class ToolkitTest
{
  /**
   * A two-card WML 1.1 deck written as start.wml. Its content only has to load, because deckShown
   * checks just the path of the deck's URL.
   */
  static final String DECK = "<?xml version=\"1.0\"?>\n"
    + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
    + "<wml><card id=\"first\" title=\"First\"><p>Hello<a href=\"#second\">on</a></p></card>"
    + "<card id=\"second\" title=\"Second\"><p>There</p></card></wml>\n";

  @Test
  public void startWithDeckPathShowsTheDeck() throws Exception
  {
    File dir = ToolkitProcess.newFolder();
    // The relative name start.wml resolves in the child's working directory, which run sets to
    // dir. deckShown receives the same name as args[0].
    Files.writeString(new File(dir, "start.wml").toPath(), DECK);
    ToolkitProcess.run(dir, 0, ToolkitTest.class, "deckShown", "start.wml");
  }

  @Test
  public void startWithoutArgumentShowsTheHomeDeck() throws Exception
  {
    ToolkitProcess.run(ToolkitProcess.newFolder(), 0, ToolkitTest.class, "homeDeckShown");
  }

  @Test
  public void startWithUnknownPathLoadsNoDeckOfIt() throws Exception
  {
    // An unknown path passes when the home deck is what ends up current, so this case uses the
    // same scenario as the start without arguments.
    ToolkitProcess.run(ToolkitProcess.newFolder(), 0, ToolkitTest.class, "homeDeckShown", "no-such-deck.wml");
  }

  @Test
  public void exitSavesPreferencesAndTheWindowComesBackThere() throws Exception
  {
    File dir = ToolkitProcess.newFolder();
    ToolkitProcess.run(dir, 0, ToolkitTest.class, "moveAndExit");
    // The file is looked for in dir because the child ran there. The second child starting in that
    // same folder is what lets windowRestored see the saved bounds.
    assertTrue(new File(dir, "toolkit.prefs").exists());
    ToolkitProcess.run(dir, 0, ToolkitTest.class, "windowRestored");
  }

  // ---- Scenarios, run in the child after Toolkit.main(args) ----

  static final Rectangle MOVED = new Rectangle(40, 30, 700, 500);

  static void deckShown(String[] args) throws Exception
  {
    assertTrue(ToolkitProcess.mainFrame() != null);
    // The '/' before the name keeps a file whose name merely ends in start.wml from matching.
    ToolkitProcess.waitFor("the deck", () -> WMLDeck.getCurrentDeck() != null
      && WMLDeck.getCurrentDeck().getURL().getPath().endsWith("/" + args[0]));
  }

  static void homeDeckShown(String[] args) throws Exception
  {
    assertTrue(ToolkitProcess.mainFrame() != null);
    // The cast expects the current device to be a ToolkitDevice, which supplies the home URL.
    final URL home = ((ToolkitDevice)DeviceManager.getCurrentDevice()).getHomeLocation();
    ToolkitProcess.waitFor("the home deck", () -> WMLDeck.getCurrentDeck() != null
      && WMLDeck.getCurrentDeck().getURL().sameFile(home));
    // After the home deck appears, the pause and the second check catch a later load that would
    // replace it.
    Thread.sleep(1000);
    assertTrue(WMLDeck.getCurrentDeck().getURL().sameFile(home));
  }

  static void moveAndExit(String[] args) throws Exception
  {
    final Frame frame = ToolkitProcess.mainFrame();
    // The frame is moved and resized on the event thread.
    SwingUtilities.invokeAndWait(() -> frame.setBounds(MOVED));
    // Polls until Toolkit's own location and size match MOVED, so exit runs only after the move
    // has been recorded.
    ToolkitProcess.waitFor("the moved window", () -> Toolkit.getApplicationWindowLocation().equals(MOVED.getLocation())
      && Toolkit.getApplicationWindowSize().equals(MOVED.getSize()));
    SwingUtilities.invokeAndWait(() -> Toolkit.exitApplication());
    // Reached only if exitApplication returns. The assert then fails, and the child exits with 2
    // instead of the expected 0.
    assertFalse("exit returned", true);
  }

  static void windowRestored(String[] args) throws Exception
  {
    // Compares location and size together against the bounds saved by the earlier child.
    assertEquals(MOVED, ToolkitProcess.mainFrame().getBounds());
  }
}
