/*
 * Drives the toolkit's main window end to end. Each JUnit test makes a working folder holding
 * a.wml, then asks ToolkitProcess.run for a child that calls one named static scenario. The
 * scenario works the Swing views through onEdt and polls the browser state they change with
 * ToolkitProcess.waitFor, since loads finish asynchronously. The helpers find components by type
 * or by button text in depth-first order, so each lookup gets the first match in the window. The
 * bookmark test runs two children on one folder, so the second checks what outlives the first
 * process.
 */
package com.nokia.wap.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.ToolkitProcess;
import static com.nokia.wap.sdk.ToolkitProcess.onEdt;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.WMLHistoryEntry;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.nwtk.ToolkitDevice;
import com.nokia.wap.sdk.gui.bookmarks.Bookmark;
import com.nokia.wap.sdk.gui.bookmarks.BookmarkView;
import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.wml.WMLDeck;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The main window at work: each case runs the toolkit in a JVM of its own (ToolkitProcess), with
 * the deck a.wml in its working folder.
 */
public class ToolkitUITest
{
  /**
   * A one-card deck, card id "first" holding Hello; browse rewrites Hello to Edited so that a
   * Reload can be seen to read the file again.
   */
  static final String DECK = "<?xml version=\"1.0\"?>\n"
    + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
    + "<wml><card id=\"first\" title=\"First\"><p>Hello</p></card></wml>\n";

  /**
   * Writes DECK as a.wml into a folder from ToolkitProcess.newFolder; the scenarios open it by the
   * relative name a.wml, which resolves against the child's working folder.
   */
  static File folderWithDeck() throws Exception
  {
    File dir = ToolkitProcess.newFolder();
    Files.writeString(new File(dir, "a.wml").toPath(), DECK);
    return dir;
  }

  @Test
  public void locationFieldLoadsTheDeckAndTheViewsFollow() throws Exception
  {
    ToolkitProcess.run(folderWithDeck(), 0, ToolkitUITest.class, "browse");
  }

  @Test
  public void locationFieldLoadsOnceAfterTwoDeviceSwitches() throws Exception
  {
    ToolkitProcess.run(folderWithDeck(), 0, ToolkitUITest.class, "browseAfterSwitches");
  }

  @Test
  public void bookmarksAreAddedEditedUsedDeletedAndKept() throws Exception
  {
    // Both runs share this folder, so bookmarksKept starts a new process on whatever the first run
    // left behind.
    File dir = folderWithDeck();
    ToolkitProcess.run(dir, 0, ToolkitUITest.class, "editBookmarks");
    ToolkitProcess.run(dir, 0, ToolkitUITest.class, "bookmarksKept");
  }

  @Test
  public void messageLogFiltersByPriorityAndErrorsOpenADialog() throws Exception
  {
    ToolkitProcess.run(folderWithDeck(), 0, ToolkitUITest.class, "messages");
  }

  @Test
  public void historyGoKeepsTheRowsAndTheChosenEntrySelected() throws Exception
  {
    ToolkitProcess.run(folderWithDeck(), 0, ToolkitUITest.class, "historyGo");
  }

  // ---- Scenarios, run in the child after Toolkit.main(args) ----

  static void browse(String[] args) throws Exception
  {
    // Waits for the device's home deck first, so startup loading is over before the test types
    // into the window.
    waitForDeck(((ToolkitDevice)DeviceManager.getCurrentDevice()).getHomeLocation().getPath());
    final ToolkitUI ui = Toolkit.getToolkitUI();
    // The location field is the first text field inside the first toolbar.
    final JTextField field = find(find(ui, JToolBar.class), JTextField.class);
    ToolkitProcess.waitFor("an editable location field", () -> field.isEditable());
    // postActionEvent fires the field's action listeners as Enter would; both steps run together
    // on the event thread.
    onEdt(() -> { field.setText("a.wml"); field.postActionEvent(); });
    waitForDeck("/a.wml");
    // Reload reads the edited deck again; the history stays as it is (checked below).
    Files.writeString(new File("a.wml").toPath(), DECK.replace("Hello", "Edited"));
    onEdt(() -> button(find(ui, JToolBar.class), "Reload").doClick());
    // The wait checks the deck source, not its URL, because the URL stays /a.wml across the
    // reload.
    ToolkitProcess.waitFor("the edited deck", () -> WMLDeck.getCurrentDeck().getSource().contains("Edited"));

    // The deck view: tree, decoded WML and byte code.
    final WMLDeckView deck = find(ui, WMLDeckView.class);
    final JComboBox combo = find(deck, JComboBox.class);
    final JScrollPane scroller = find(deck, JScrollPane.class);
    // Each slot gets the editor text when the view is a JEditorPane, or else the component's class
    // name; the tree view, for example, gives a name holding JTree or WMLDeckView.
    String[] shown = new String[3];
    for (int i = 0; i < 3; i++)
    {
      final String view = WMLDeckView.getString(new String[] { "wmldeck.view.tree_view",
        "wmldeck.view.decoded_view", "wmldeck.view.bytecode_view" }[i]);
      onEdt(() -> combo.setSelectedItem(view));
      // Nothing signals that the viewport's view has been swapped, so a fixed pause gives it time.
      Thread.sleep(300);
      Component c = scroller.getViewport().getView();
      shown[i] = c instanceof JEditorPane ? ((JEditorPane)c).getText() : c.getClass().getName();
    }
    assertTrue(shown[0], shown[0].contains("JTree") || shown[0].contains("WMLDeckView"));
    assertTrue(shown[1], shown[1].contains("<card") && shown[1].contains("first"));
    // The byte code view must be non-empty and must not show WML markup, which tells it apart from
    // the decoded view.
    assertFalse(shown[2], shown[2].contains("<card") || shown[2].length() == 0);

    // History: both decks listed, Go back to the first, Clear keeps the current one.
    final WMLHistoryView history = find(ui, WMLHistoryView.class);
    // Two rows, home and a.wml: the reload added none.
    ToolkitProcess.waitFor("two history entries", () -> history.historyList.getModel().getSize() == 2);
    // Row 1 holds the home deck, as the wait for the home path that follows shows.
    onEdt(() -> { history.historyList.setSelectedIndex(1); button(history, "Go").doClick(); });
    waitForDeck(((ToolkitDevice)DeviceManager.getCurrentDevice()).getHomeLocation().getPath());
    onEdt(() -> history.clearButton.doClick());
    ToolkitProcess.waitFor("one history entry", () -> history.historyList.getModel().getSize() == 1);

    // Variables: Set and Clear.
    final WMLVariablesView vars = find(ui, WMLVariablesView.class);
    onEdt(() -> { vars.nameField.setText("x"); vars.valueField.setText("1"); button(vars, "Set").doClick(); });
    // Set is checked in two places: in the shared browser variables and as one row in the view's
    // table.
    ToolkitProcess.waitFor("x=1", () -> "1".equals(BrowserContext.sharedInstance().getVariables().get("x")));
    ToolkitProcess.waitFor("x in the table", () -> vars.table.getRowCount() == 1);
    onEdt(() -> vars.clearButton.doClick());
    ToolkitProcess.waitFor("no variables", () -> BrowserContext.sharedInstance().getVariables().size() == 0);
  }

  static void historyGo(String[] args) throws Exception
  {
    URL home = ((ToolkitDevice)DeviceManager.getCurrentDevice()).getHomeLocation();
    waitForDeck(home.getPath());
    // History: home, a.wml, home; Go to a.wml from the view adds it as a fourth entry.
    BrowserContext.sharedInstance().getBrowser().go(new File("a.wml").toURI().toString());
    BrowserContext.sharedInstance().getBrowser().go(home.toString());
    final WMLHistoryView history = find(Toolkit.getToolkitUI(), WMLHistoryView.class);
    // The count reaches three only once both go calls are in the history.
    ToolkitProcess.waitFor("three history entries", () -> history.historyList.getModel().getSize() == 3);
    // The row-1 entry is kept so that it can be compared with the selection after the list has
    // grown.
    final Object chosen = history.historyList.getModel().getElementAt(1);
    onEdt(() -> { history.historyList.setSelectedIndex(1); button(history, "Go").doClick(); });
    ToolkitProcess.waitFor("four history entries", () -> history.historyList.getModel().getSize() == 4);
    onEdt(() -> {
      // Both checks run on the event thread: the fourth row must have a laid-out height, and the
      // selection must still be the entry taken before the model changed.
      assertTrue("row 4 drawn", history.historyList.getCellBounds(3, 3).height > 0);
      assertEquals(chosen, history.historyList.getSelectedValue());
    });
  }

  static void browseAfterSwitches(String[] args) throws Exception
  {
    waitForDeck(((ToolkitDevice)DeviceManager.getCurrentDevice()).getHomeLocation().getPath());
    // Writing the device index property switches the current device; the waits show that index 1
    // is not a ToolkitDevice and index 0 brings the built-in one back.
    onEdt(() -> DeviceManager.getProperties().setValue(DeviceManager.CurrentDeviceIndex_Property, Integer.valueOf(1)));
    ToolkitProcess.waitFor("the external phone", () -> !(DeviceManager.getCurrentDevice() instanceof ToolkitDevice));
    onEdt(() -> DeviceManager.getProperties().setValue(DeviceManager.CurrentDeviceIndex_Property, Integer.valueOf(0)));
    ToolkitProcess.waitFor("the built-in phone", () -> DeviceManager.getCurrentDevice() instanceof ToolkitDevice);
    // Twice: the field updates are queued while the switch still runs on the event thread.
    onEdt(() -> {});
    onEdt(() -> {});
    final JTextField field = find(find(Toolkit.getToolkitUI(), JToolBar.class), JTextField.class);
    onEdt(() -> { field.setText("a.wml"); field.postActionEvent(); });
    waitForDeck("/a.wml");
    // The pause gives any extra load time to reach the history before the count.
    Thread.sleep(1000);
    int loads = 0;
    // Counts history entries whose path ends in /a.wml; a count above 1 means the single action
    // loaded the deck more than once.
    for (Enumeration e = BrowserContext.sharedInstance().getHistory().elements(); e.hasMoreElements(); )
      if (((WMLHistoryEntry)e.nextElement()).getLocation().getPath().endsWith("/a.wml")) loads++;
    assertEquals(1, loads);
  }

  static void editBookmarks(String[] args) throws Exception
  {
    final BookmarkView view = find(Toolkit.getToolkitUI(), BookmarkView.class);
    final JTree tree = find(view, JTree.class);
    // An absolute file URL, so Go on this bookmark loads the same a.wml the scenario waits for.
    final String url = new File("a.wml").getAbsoluteFile().toURI().toURL().toString();
    onEdt(() -> { view.addBookmark("A", url); view.addBookmark("B", "http://127.0.0.1/"); });
    // The new folder gives an empty bookmark tree, so the two additions leave exactly two root
    // children.
    assertEquals(2, root(tree).getChildCount());

    // Edit A through the tree's editor, then Go to it.
    onEdt(() -> {
      // The whole block is one event-thread task, so the editor that Edit puts into the tree
      // exists when its text field is looked up and is committed by stopEditing.
      tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)child(tree, "A")).getPath()));
      button(view, "Edit").doClick();
      find((Container)tree, JTextField.class).setText("Renamed");
      tree.stopEditing();
    });
    assertNotNull(child(tree, "Renamed"));
    // Each poll sets the selection on the event thread and then reads whether Go is enabled,
    // repeating both until it is.
    ToolkitProcess.waitFor("Go enabled", () -> {
      onEdt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)child(tree, "Renamed")).getPath())));
      return button(view, "Go").isEnabled();
    });
    onEdt(() -> button(view, "Go").doClick());
    waitForDeck("/a.wml");

    // Delete B.
    onEdt(() -> {
      tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)child(tree, "B")).getPath()));
      button(view, "Delete").doClick();
    });
    // One child is left, the renamed A; bookmarksKept expects exactly this in the next process.
    assertEquals(1, root(tree).getChildCount());
  }

  static void bookmarksKept(String[] args) throws Exception
  {
    JTree tree = find(find(Toolkit.getToolkitUI(), BookmarkView.class), JTree.class);
    assertEquals(1, root(tree).getChildCount());
    Bookmark b = (Bookmark)((DefaultMutableTreeNode)root(tree).getChildAt(0)).getUserObject();
    assertEquals("Renamed", b.getName());
    assertTrue(b.getLocation(), b.getLocation().endsWith("/a.wml"));
  }

  static void messages(String[] args) throws Exception
  {
    final MessageLogView view = find(Toolkit.getToolkitUI(), MessageLogView.class);
    // The debug line is hidden by the view's starting filter; once the later warning has shown up,
    // the debug line would also be there if it had passed.
    MessageWriters.DebugMsg.println("debug-line");
    MessageWriters.WarnMsg.println("warning-line");
    ToolkitProcess.waitFor("the warning", () -> view.textViewer.getText().contains("warning-line"));
    assertFalse(view.textViewer.getText().contains("debug-line"));
    // The filter button's text is the DEBUG priority's toString.
    onEdt(() -> button(view, MessageLog.DEBUG.toString()).doClick());
    ToolkitProcess.waitFor("the debug line", () -> view.textViewer.getText().contains("debug-line"));

    MessageWriters.StatusMsg.println("status-line");
    ToolkitProcess.waitFor("the status", () -> texts(find(Toolkit.getToolkitUI(), StatusBar.class)).contains("status-line"));

    MessageWriters.ErrorMsg.println("error-line");
    // Any showing Dialog titled Error ends the wait.
    ToolkitProcess.waitFor("the error dialog", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && "Error".equals(((Dialog)w).getTitle())) return true;
      return false;
    });
  }

  // ---- Helpers -------------------------------------------------------

  static void waitForDeck(final String path) throws Exception
  {
    // The null check comes first because no deck may be current yet; endsWith lets "/a.wml" match
    // the full file path.
    ToolkitProcess.waitFor("deck " + path, () -> WMLDeck.getCurrentDeck() != null
      && WMLDeck.getCurrentDeck().getURL().getPath().endsWith(path));
  }

  /** The first component of the type in c, depth first. */
  static <T> T find(Container c, Class<T> type)
  {
    // Preorder: each child is tested and then searched before the next sibling, so a deep match in
    // an earlier child wins over a later direct child; returns null when nothing matches.
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof Container)
      {
        T found = find((Container)child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  static AbstractButton button(Container c, String text)
  {
    for (Component child : c.getComponents())
    {
      // Matches the exact button text, in the same order as find; returns null if no button
      // matches.
      if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) return (AbstractButton)child;
      if (child instanceof Container)
      {
        AbstractButton found = button((Container)child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String texts(Container c)
  {
    StringBuilder b = new StringBuilder();
    for (Component child : c.getComponents())
    {
      // Each label, nested ones included, adds its text and a '|': two labels A and B give "A|B|".
      if (child instanceof JLabel) b.append(((JLabel)child).getText()).append('|');
      if (child instanceof Container) b.append(texts((Container)child));
    }
    return b.toString();
  }

  static DefaultMutableTreeNode root(JTree tree)
  {
    return (DefaultMutableTreeNode)tree.getModel().getRoot();
  }

  /**
   * Looks only at the root's direct children and compares their toString, which for
   * DefaultMutableTreeNode is the user object's text; returns that node or null.
   */
  static Object child(JTree tree, String name)
  {
    for (int i = 0; i < root(tree).getChildCount(); i++)
      if (name.equals(root(tree).getChildAt(i).toString())) return root(tree).getChildAt(i);
    return null;
  }
}
