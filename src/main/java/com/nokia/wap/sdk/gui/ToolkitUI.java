/*
 * Builds the main window's content: a menu bar, a toolbar with browser controls and a location
 * field, a tab pane of views and editors, and a status bar. The constructor has to call
 * createMenus before anything else, because addTab adds View items through the menu builder and
 * setEditTarget writes to the Edit items. Tab visibility, floating state and window bounds sit in
 * one lazily built static PropertySet that the tabs both read and update. Editors open through
 * createNewEditor, which posts openEditor to the event thread. openEditor records each editor tab
 * in the editors list, doClose removes it, and the exit request walks that list to offer saves.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.browser.ExternalWMLBrowser;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.browser.WMLHistory;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.editor.EditorFactory;
import com.nokia.wap.sdk.editor.EditorView;
import com.nokia.wap.sdk.gui.bookmarks.BookmarkView;
import com.nokia.wap.sdk.http.CacheView;
import com.nokia.wap.sdk.util.EditMenuSupport;
import com.nokia.wap.sdk.util.FilingManager;
import com.nokia.wap.sdk.util.MenuBuilder;
import com.nokia.wap.sdk.util.MessageLog;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertySet;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.util.Saveable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The content of the main window: a toolbar with the browser controls and the location field,
 * the views and editors in tabs (each of which can float in its own window), and the status bar.
 * It also builds the menu bar that the ApplicationWindow installs.
 */
public class ToolkitUI extends JPanel implements MessageWriters
{
  /** The tabs, each with the preferences toolkit.tab.NAME.visible, .floating and .bounds. */
  private static final String[] TAB_NAMES =
    { "deck", "history", "variables", "session", "push", "bookmarks", "msglog" };
  /**
   * The order must match the action array built in setEditTarget (undo, redo, cut, copy, paste);
   * each name also forms the resource key menu.edit.NAME.
   */
  private static final String[] EDIT_NAMES = { "undo", "redo", "cut", "copy", "paste" };

  /**
   * Static and shared by every instance; getPreferences creates it on first use.
   */
  private static PropertySet preferences;

  /**
   * Package-visible so that ApplicationWindow.setApplicationComponent can install it as the
   * frame's menu bar.
   */
  final JMenuBar menuBar = new JMenuBar();
  private final ApplicationWindowsManager winManager = new ApplicationWindowsManager();
  private final StatusBar statusBar = new StatusBar();
  private final JTextField locationField = new JTextField();
  /**
   * One item per EDIT_NAMES entry; createMenus fills the array and setEditTarget swaps the action
   * behind each item.
   */
  private final JMenuItem[] editItems = new JMenuItem[EDIT_NAMES.length];
  /**
   * Holds EditorViewTabbedView objects: openEditor adds them, doClose removes them and the exit
   * request scans them.
   */
  private final Vector editors = new Vector();
  private MenuBuilder menus;
  private BookmarkView bookmarkView;
  /**
   * Non-null only while a progress animation runs; startProgress and stopProgress are
   * synchronized, so at most one timer exists at a time.
   */
  private Timer progressTimer;

  public ToolkitUI()
  {
    super(new BorderLayout());
    // Must come first: addTab below calls menus, and setEditTarget needs editItems filled, so
    // either would throw a NullPointerException without it.
    createMenus();
    // Each time the window manager reports a new active component, the Edit menu is pointed at
    // that view.
    winManager.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent ev) {
        if (ApplicationWindowsManager.activeComponentChangedProperty.equals(ev.getPropertyName()))
          setEditTarget(getActiveView());
      }
    });
    // With no view, every action is null, so all five Edit items start disabled.
    setEditTarget(null);

    // The same history object feeds the history tab and the toolbar's location field listener.
    WMLHistory history = BrowserContext.sharedInstance().getHistory();
    addTab("deck", new WMLDeckView(), WMLDeckView.getTitle(), WMLDeckView.getLongTitle());
    addTab("history", new WMLHistoryView(history), WMLHistoryView.getTitle(), WMLHistoryView.getLongTitle());
    addTab("variables", new WMLVariablesView(BrowserContext.sharedInstance().getVariables()),
           WMLVariablesView.getTitle(), WMLVariablesView.getLongTitle());
    addTab("session", new WMLSessionView(new Session()), WMLSessionView.getTitle(), WMLSessionView.getLongTitle());
    PushView pushView = new PushView();
    addTab("push", pushView, pushView.getTitle(), pushView.getLongTitle());
    bookmarkView = new BookmarkView();
    addTab("bookmarks", bookmarkView, BookmarkView.getTitle(), BookmarkView.getLongTitle());
    addTab("msglog", new MessageLogView(MessageLog.getInstance()), MessageLogView.getTitle(), MessageLogView.getLongTitle());
    // The cache entry goes below the check items that the addTab calls above placed in the View
    // menu.
    menus.addSeparator("view");
    menus.addMenuItem("view", "view.cache", getString("menu.view.cache"), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        CacheView.getInstance().showDialog();
      }
    });

    // Guards setSelectedIndex, which would fail on an empty tab pane.
    if (winManager.getJTabbedPane().getTabCount() > 0)
      winManager.getJTabbedPane().setSelectedIndex(0);

    add(createToolBar(history), BorderLayout.NORTH);
    add(winManager.getJTabbedPane(), BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);

    // Status messages go to the status bar, errors to dialogs.
    MessageLog.getInstance().addConsumer(new Writer() {
      // The status bar is looked up at each write, so text goes to a floating view's own bar while
      // that view is active.
      public void write(char[] cbuf, int off, int len) throws IOException {
        getActiveStatusBar().getStatusWriter().write(cbuf, off, len);
      }
      // flush and close do nothing, so the log can keep using this writer.
      public void flush() {}
      public void close() {}
    }, MessageLog.STATUS);
    new MessageLogDialog(this);

    // Asks about each open editor in list order; the first Cancel or failed save returns false and
    // skips the rest, and with no editors exit goes ahead.
    Toolkit.registerExitRequest(new Toolkit.ExitRequest() {
      public boolean applicationExit() {
        for (int i = 0; i < editors.size(); i++)
          if (!saveIfDirty(((EditorViewTabbedView)editors.elementAt(i)).editor)) return false;
        return true;
      }
    });
  }

  // ---- Static resources and preferences ----------------------------

  public static String getString(String key)
  {
    return Resources.getString(ToolkitUI.class, null, key);
  }

  static Icon getIcon(String key)
  {
    // A missing resource yields null, so the button or action is built without an icon instead of
    // failing.
    URL url = Resources.getResource(ToolkitUI.class, null, key);
    return url != null ? new ImageIcon(url) : null;
  }

  /**
   * The tab preferences, saved in toolkit.prefs: whether each tab is shown, whether it floats
   * in its own window and the bounds of that window.
   */
  public static PropertySet getPreferences()
  {
    // Built once. Each tab name gets three properties: visible defaulting to TRUE, floating to
    // FALSE and bounds (a Rectangle) to null.
    if (preferences == null)
    {
      preferences = new PropertySet();
      for (int i = 0; i < TAB_NAMES.length; i++)
      {
        preferences.addProperty(tabProperty(TAB_NAMES[i], "visible"), Boolean.class, Boolean.TRUE, true);
        preferences.addProperty(tabProperty(TAB_NAMES[i], "floating"), Boolean.class, Boolean.FALSE, true);
        preferences.addProperty(tabProperty(TAB_NAMES[i], "bounds"), Rectangle.class, null, true);
      }
    }
    return preferences;
  }

  private static String tabProperty(String tab, String what)
  {
    // For example, tabProperty("deck", "visible") gives "toolkit.tab.deck.visible".
    return "toolkit.tab." + tab + "." + what;
  }

  private static void setPreference(String name, Object value)
  {
    try
    {
      // If a listener vetoes the change, the exception is swallowed and the property keeps its old
      // value.
      getPreferences().setValue(name, value);
    } catch (PropertyVetoException e)
    {
      // A vetoed change is ignored
    }
  }

  // ---- Building -----------------------------------------------------

  private void createMenus()
  {
    // The menu builder gets the tab preferences and the device properties together, so check items
    // can be tied to property names from either set.
    PropertySet menuProperties = new PropertySet();
    menuProperties.addProperties(getPreferences());
    menuProperties.addProperties(DeviceManager.getProperties());
    menus = new MenuBuilder(menuBar, menuProperties);

    menus.addMenu(null, "file", getString("menu.file"));
    // Each File > New item calls createNewEditor with its MIME type and no file or reader, so the
    // editor starts from makeNew.
    addNewEditorItem("wml", "text/vnd.wap.wml");
    addNewEditorItem("wmls", "text/vnd.wap.wmlscript");
    addNewEditorItem("wbmp", "image/vnd.wap.wbmp");
    menus.addMenuItem("file", "file.open", getString("menu.file.open"), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        File file = FilingManager.doOpenFile(ToolkitUI.this);
        // A null result from the open dialog means nothing is opened.
        if (file != null) {
          EditorView editor = EditorFactory.getEditorForFile(file.getName());
          // A null editor means no editor handles this file name; the user gets an error instead
          // of a tab.
          if (editor == null)
            ErrorMsg.println(MessageFormat.format(getString("dialog.open.unknown"), new Object[] { file.getName() }));
          else
            openEditor(editor, file, null);
        }
      }
    });
    menus.addMenuItem("file", "file.save", getString("menu.file.save"), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        TabbedView view = getActiveView();
        // Only a view whose component is Saveable is saved; for any other view, or none, Save does
        // nothing.
        if (view != null && view.getViewComponent() instanceof Saveable)
          FilingManager.doSaveFile((Saveable)view.getViewComponent());
      }
    });
    menus.addMenuItem("file", "file.close", getString("menu.file.close"), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        TabbedView view = getActiveView();
        // Only editor tabs close from the File menu; on a view tab this item does nothing, while
        // the tab's own close button hides it.
        if (view instanceof EditorViewTabbedView)
          view.getCloseAction().actionPerformed(ev);
      }
    });
    menus.addSeparator("file");
    menus.addMenuItem("file", "file.exit", getString("menu.file.exit"), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        Toolkit.exitApplication();
      }
    });

    menus.addMenu(null, "edit", getString("menu.edit"));
    // Items are created with no listener; setEditTarget attaches the real actions later.
    for (int i = 0; i < EDIT_NAMES.length; i++)
      editItems[i] = menus.addMenuItem("edit", "edit." + EDIT_NAMES[i], getString("menu.edit." + EDIT_NAMES[i]), null);

    menus.addMenu(null, "view", getString("menu.view"));

    menus.addMenu(null, "device", getString("menu.device"));
    // An empty submenu here; after ApplicationWindow installs the menu bar it calls
    // DeviceManager.createDeviceSelectionMenu.
    menus.addMenu("device", "device.selection", getString("menu.device.selection"));
    menus.addMenuItem("device", "device.select", getString("menu.device.select"),
                      DeviceManager.getMenuAction("deviceSelection"));
    menus.addMenuItem("device", "device.preferences", getString("menu.device.preferences"),
                      DeviceManager.getMenuAction("devicePreferences"));

    menus.addMenu(null, "help", getString("menu.help"));
    menus.addMenuItem("help", "help.about", getString("menu.help.about"), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        String text = Toolkit.getTitle() + " " + Toolkit.getVersionString()
          + " (" + Toolkit.getVersionDateString() + ")\n" + Toolkit.getVersionComment()
          + "\n\n" + Toolkit.getAboutContent() + "\n\n" + Toolkit.getCopyrightNotice();
        JOptionPane.showMessageDialog(ToolkitUI.this, text, Toolkit.getAboutTitle(),
                                      JOptionPane.INFORMATION_MESSAGE, Toolkit.getIcon());
      }
    });
  }

  private void addNewEditorItem(String name, final String mimeType)
  {
    menus.addMenuItem("file", "file.new." + name, getString("menu.file.new." + name), new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Goes through createNewEditor, so the editor opens on a later event-thread turn.
        createNewEditor(null, null, mimeType);
      }
    });
  }

  private void addTab(String name, JComponent view, String title, String longTitle)
  {
    // The tab links itself to its preferences; the View check item gets the tab's visible property
    // name, so checking it shows the tab again.
    PropertyLinkedTab tab = new PropertyLinkedTab(winManager, name, view, title, longTitle);
    menus.addCheckBoxMenuItem("view", "view." + name, title, tab.visibleProperty);
  }

  private JToolBar createToolBar(WMLHistory history)
  {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // Each toolbar button is enabled only while the current device reports the named capability as
    // TRUE.
    toolBar.add(new DeviceBooleanPropertyListenerAction("device.browser.supports-external-prev", "toolbar.back") {
      void browse(ExternalWMLBrowser browser) { browser.prev(); }
    });
    toolBar.add(new DeviceBooleanPropertyListenerAction("device.browser.supports-external-refresh", "toolbar.reload") {
      // Loads the current deck again past the cache, then shows the current card anew.
      void browse(ExternalWMLBrowser browser) {
        try {
          // The current card's address becomes the request URL; if it does not parse as a URL, the
          // empty catch means nothing happens.
          GoRequest request = new GoRequest(new URL(browser.getCurrentCard()));
          request.setRefresh(true);
          request.setReload(true);
          request.setThreading(true);
          browser.go(request);
        } catch (MalformedURLException e) { }
      }
    });
    toolBar.add(new DeviceBooleanPropertyListenerAction("device.browser.supports-external-halt", "toolbar.stop") {
      void browse(ExternalWMLBrowser browser) { browser.stop(); }
    });
    toolBar.add(new DeviceBooleanPropertyListenerAction("device.browser.supports-external-newcontext", "toolbar.newcontext") {
      void browse(ExternalWMLBrowser browser) { browser.newContext(); }
    });
    toolBar.addSeparator();

    // The location field: Enter goes to the typed URL when the device takes external go
    // requests; the button beside it pops up the URLs typed before.
    toolBar.add(new JLabel(getString("location.label") + " "));
    toolBar.add(locationField);
    // Clicking this button pops up the list of locations typed before; the listeners below keep
    // the button state and the popup width in step with the field.
    JButton popupButton = new JButton(getIcon("location.popup.icon"));
    popupButton.setToolTipText(getString("location.popup.tooltip"));
    JPopupMenu popup = new JPopupMenu();
    popupButton.addMouseListener(new PopupButtonMouseAdapter(popup, popupButton, locationField));
    popup.addPopupMenuListener(new PopupButtonStateListener(popupButton));
    locationField.addComponentListener(new PopupResizeListener(popup, popupButton, locationField));
    toolBar.add(popupButton);
    Action goAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        // Blank or unusable text gives null, and with no current device the request is skipped as
        // well.
        URL url = createURLFromUserInput(locationField.getText());
        WAPTerminal device = DeviceManager.getCurrentDevice();
        if (url != null && device != null) {
          GoRequest request = new GoRequest(url);
          request.setThreading(true);
          // No referrer is sent, since the URL was typed by the user rather than followed from a
          // page.
          request.setHaveReferrer(false);
          device.getWMLBrowser().go(request);
        }
      }
    };
    // Gets the popup-add action, a no-go action and the go action for the field; it is registered
    // below for the generic-go capability.
    SetupMenuListener setup = new SetupMenuListener(
      new PopupMenuAddAction(popup, popupButton, locationField, this), new NoGoRequestAction(), goAction, locationField);
    DeviceManager.addPropertyChangeListener("device.browser.supports-external-generic-go", setup);
    // Called once by hand with a null event so the field matches the current device before any
    // change event arrives.
    setup.propertyChange(null);
    history.addPropertyChangeListener(new HistoryChangeListener(history, locationField));

    toolBar.add(new AbstractAction(getString("toolbar.bookmark.label")) {
      public void actionPerformed(ActionEvent ev) {
        // Bookmarks the text in the location field with a null name.
        bookmarkView.addBookmark(null, locationField.getText());
      }
    });
    return toolBar;
  }

  // ---- Active view, edit menu, status bar ---------------------------

  private TabbedView getActiveView()
  {
    // Only a TabbedViewPanel maps to a view; any other active component, or none, gives null.
    Component c = winManager.getActiveComponent();
    return c instanceof TabbedView.TabbedViewPanel ? ((TabbedView.TabbedViewPanel)c).getTabbedView() : null;
  }

  /**
   * Points the Edit menu at the actions of the given view; items the view lacks are disabled.
   */
  private void setEditTarget(TabbedView view)
  {
    EditMenuSupport s = view != null && view.getViewComponent() instanceof EditMenuSupport
      ? (EditMenuSupport)view.getViewComponent() : null;
    // A view that offers EditMenuSupport supplies its five actions in EDIT_NAMES order; otherwise
    // the array holds five nulls.
    Action[] actions = s == null ? new Action[EDIT_NAMES.length] : new Action[] {
      s.getUndoAction(), s.getRedoAction(), s.getCutAction(), s.getCopyAction(), s.getPasteAction() };
    for (int i = 0; i < editItems.length; i++)
    {
      editItems[i].setAction(actions[i]);
      // setAction overwrites the item text with the action's name (with a null action it clears
      // it), so the menu label is set again here.
      editItems[i].setText(getString("menu.edit." + EDIT_NAMES[i]));
      // setAction would enable an item that has a null action, so the enabled state is set
      // explicitly: an item is enabled only with a present, enabled action.
      editItems[i].setEnabled(actions[i] != null && actions[i].isEnabled());
    }
  }

  /**
   * The status bar of the active view while it floats in its own window, else the main one.
   */
  StatusBar getActiveStatusBar()
  {
    TabbedView view = getActiveView();
    // A view that shows its own status bar (while it floats) gets its messages there; otherwise
    // they go to the main bar.
    return view != null && view.isStatusBarVisible() ? view.getStatusBar() : statusBar;
  }

  public synchronized void startProgress()
  {
    if (progressTimer == null)
    {
      // The listener runs every 250 ms; a second startProgress while a timer runs changes nothing.
      progressTimer = new Timer(250, new BarSeparatorListener(this));
      progressTimer.start();
    }
  }

  public synchronized void stopProgress()
  {
    if (progressTimer != null)
    {
      progressTimer.stop();
      progressTimer = null;
    }
    // Clears the left text of whichever bar is active now, even if no timer was running.
    getActiveStatusBar().setLeftStatusText(" ");
  }

  /**
   * Turns typed text into a URL: a URL as it stands, else an existing local file, else a host
   * and path reached over http.
   * @return the URL, or null when the text makes none.
   */
  URL createURLFromUserInput(String text)
  {
    text = text.trim();
    if (text.length() == 0) return null;
    try
    {
      return new URL(text);
    } catch (MalformedURLException e) {}
    try
    {
      File file = new File(text);
      return file.exists() ? file.toURI().toURL() : new URL("http://" + text);
    } catch (MalformedURLException e)
    {
      return null;
    }
  }

  // ---- Editors ------------------------------------------------------

  /**
   * Opens an editor for the MIME type in a new tab, with the text of reader, or the content of
   * file, or else as a new document (unless the editor declines to make one); file, if given,
   * becomes the editor's source file. May be called from any thread.
   */
  public void createNewEditor(final File file, final Reader reader, final String mimeType)
  {
    // Posted to the event thread so callers on other threads can open editors; the arguments are
    // final so the Runnable can capture them.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        openEditor(EditorFactory.getEditor(mimeType), file, reader);
      }
    });
  }

  private void openEditor(EditorView editor, File file, Reader reader)
  {
    try
    {
      // The source file is set before loading, so the no-argument load reads from it.
      if (file != null) editor.setSourceFile(file);
      if (reader != null) editor.load(reader);
      else if (file != null) editor.load();
      else if (!editor.makeNew()) return;
    } catch (IOException e)
    {
      ErrorMsg.println(MessageFormat.format(getString("dialog.open.failed"), new Object[] { file, e.getMessage() }));
      return;
    }
    // The tab is only created after loading succeeds; it joins the editors list before
    // setManaged(true) shows it.
    EditorViewTabbedView view = new EditorViewTabbedView(this, editor);
    editors.add(view);
    view.setManaged(true);
  }

  String makeShortName(EditorView editor)
  {
    // The editor.untitled string, a space and the editor's id.
    return getString("editor.untitled") + " " + editor.getId();
  }

  String makeLongName(EditorView editor)
  {
    return getString("editor.untitled.long") + " " + editor.getId();
  }

  /**
   * Asks whether to save a changed editor: No goes on, Yes saves, and Cancel or a failed save
   * stops.
   */
  private boolean saveIfDirty(EditorView editor)
  {
    // An unchanged editor closes without a prompt.
    if (!editor.isDirty()) return true;
    String name = editor.getSourceFile() != null ? editor.getSourceFile().getName() : makeShortName(editor);
    int answer = JOptionPane.showConfirmDialog(this,
      MessageFormat.format(getString("dialog.save.text"), new Object[] { name }),
      getString("dialog.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
    // Closing the dialog gives CLOSED_OPTION, which, like Cancel, returns false; Yes returns
    // whatever the save reports.
    return answer == JOptionPane.NO_OPTION
      || (answer == JOptionPane.YES_OPTION && FilingManager.doSaveFile(editor));
  }

  /**
   * Offers to save the editor, then takes its tab or window away.
   * @return false when the user cancels.
   */
  boolean doClose(EditorView editor)
  {
    if (!saveIfDirty(editor)) return false;
    // The editor is found by identity; its tab is unmanaged and then dropped from the list. An
    // editor not in the list still gives true.
    for (int i = 0; i < editors.size(); i++)
    {
      EditorViewTabbedView view = (EditorViewTabbedView)editors.elementAt(i);
      if (view.editor == editor)
      {
        view.setManaged(false);
        editors.remove(view);
        break;
      }
    }
    return true;
  }

  // ---- Nested types -------------------------------------------------

  /**
   * A view tab whose visibility, floating state and floating window bounds live in the
   * preferences. Its close button hides it; the View menu shows it again.
   */
  static class PropertyLinkedTab extends TabbedView
  {
    final String visibleProperty;
    final String floatingProperty;
    final String boundsProperty;
    final Component componentForTab;

    PropertyLinkedTab(ApplicationWindowsManager manager, String name, JComponent view, String title, String longTitle)
    {
      // The tab starts floating only if its floating preference is TRUE; a missing value counts as
      // FALSE.
      super(manager, null, longTitle, title,
            Boolean.TRUE.equals(getPreferences().getValue(tabProperty(name, "floating"), Boolean.FALSE)));
      visibleProperty = tabProperty(name, "visible");
      floatingProperty = tabProperty(name, "floating");
      boundsProperty = tabProperty(name, "bounds");
      componentForTab = view;
      // The close button hides the tab rather than removing it.
      setCloseAction(new HideTabAction(this));
      setViewComponent(view);
      TabVisibilityListener visibility = new TabVisibilityListener(this);
      // The listener is registered first, then fired once by hand with a false-to-true event so a
      // tab marked visible shows at start; a hidden tab waits for the property to change.
      getPreferences().addPropertyChangeListener(visibleProperty, visibility);
      if (Boolean.TRUE.equals(getPreferences().getValue(visibleProperty, Boolean.TRUE)))
        visibility.propertyChange(new PropertyChangeEvent(this, visibleProperty, Boolean.FALSE, Boolean.TRUE));
      // Bounds are recorded only from here on, so the first showing does not overwrite the
      // stored bounds before they are applied.
      view.addComponentListener(new TabResizeListener(this));
      // Registered, like the resize listener, only after the initial showing above.
      view.addAncestorListener(new TabAncestorListener(this));
    }

    public void setPoppedOff(boolean state)
    {
      super.setPoppedOff(state);
      // The state is read back with isPoppedOff after the superclass call, so the stored
      // preference matches the tab's actual state.
      setPreference(floatingProperty, Boolean.valueOf(isPoppedOff()));
    }

    /**
     * Records the bounds of the tab's own window while it floats.
     */
    void resizePropertySet(String boundsPropertyName, Component c)
    {
      // While docked, the top-level window is the main frame, so bounds are stored only while the
      // tab floats in its own window.
      Container window = ((JComponent)c).getTopLevelAncestor();
      if (isPoppedOff() && window != null)
        setPreference(boundsPropertyName, window.getBounds());
    }
  }

  /**
   * An editor in a tab; its close button closes the editor, asking to save it first.
   */
  static class EditorViewTabbedView extends TabbedView
  {
    final ToolkitUI toolkitUI;
    final EditorView editor;
    final PropertyChangeListener fileNameListener;

    EditorViewTabbedView(ToolkitUI toolkitUI, EditorView editor)
    {
      // Editor tabs always start docked, whatever the tab preferences say.
      super(toolkitUI.winManager, null, false);
      this.toolkitUI = toolkitUI;
      this.editor = editor;
      setCloseAction(new CloseEditorAction(this));
      // Each editor tab gets its own empty menu bar.
      setJMenuBar(new JMenuBar());
      setViewComponent(editor);
      fileNameListener = new EditorFileNameListener(this);
      editor.addPropertyChangeListener(fileNameListener);
      // A fake source-file change fires once so the tab title is set before any real change.
      fileNameListener.propertyChange(new PropertyChangeEvent(editor, Saveable.SOURCE_FILE_CHANGE, null, null));
    }
  }

  /**
   * A browser control, enabled while the current device has the given capability property.
   */
  abstract class DeviceBooleanPropertyListenerAction extends AbstractAction implements PropertyChangeListener
  {
    DeviceBooleanPropertyListenerAction(String property, String key)
    {
      super(getString(key + ".label"), getIcon(key + ".icon"));
      putValue(SHORT_DESCRIPTION, getString(key + ".tooltip"));
      // The starting state comes from the current device properties; a missing value counts as
      // FALSE, so the button starts disabled.
      setEnabled(Boolean.TRUE.equals(DeviceManager.getProperties().getValue(property, Boolean.FALSE)));
      DeviceManager.addPropertyChangeListener(property, this);
    }

    public void propertyChange(PropertyChangeEvent ev)
    {
      // Change events may come from other threads, so the enable step is posted to the event
      // thread; any new value other than TRUE disables the action.
      SwingUtilities.invokeLater(new EnableActionRunnable(this, Boolean.TRUE.equals(ev.getNewValue())));
    }

    public void actionPerformed(ActionEvent ev)
    {
      WAPTerminal device = DeviceManager.getCurrentDevice();
      // With no current device, the button does nothing.
      if (device != null) browse(device.getWMLBrowser());
    }

    abstract void browse(ExternalWMLBrowser browser);
  }

  /**
   * An entry of the location field's popup, whose preferred size can be recomputed.
   */
  static class ResetableJMenuItem extends JMenuItem
  {
    ResetableJMenuItem(ToolkitUI toolkitUI, String text)
    {
      super(text);
    }

    void resetSize()
    {
      // Clearing the fixed preferred size lets Swing compute it again from the item's current text
      // and font.
      setPreferredSize(null);
    }
  }
}
