/*
 * Wraps a view component in a TabbedViewPanel whose north title pane shows either pop-off and
 * close buttons beside a centered title (tabbed mode) or a lone pop-on button (popped-off mode),
 * and hands that panel to an ApplicationWindowsManager. setManaged registers or unregisters the
 * panel with the manager; when the manager answers with a frame, the frame gets close routing, the
 * menu bar, a size and the status bar. setPoppedOff switches modes: popping off builds a fresh
 * panel, re-registers it and drops the old one, while popping on asks the manager to take the
 * current panel back and restores the tabbed title pane. The panel, poppedOff and isManaged fields
 * are shared by all these paths, and a window manager must be set before either switch has any
 * effect.
 */
package com.nokia.wap.sdk.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * This class wraps a standard component used for subordinated
 * application views, potentially providing support for multiple views,
 * pop-out/-in deployment, and closing.
 */
class TabbedView implements ToolkitPanel {
  /**
   * These are resource keys resolved through ToolkitUI.getIcon and ToolkitUI.getString, not the
   * icons or texts themselves.
   */
  private static final String CLOSE_ICON =
      "tabview.close.icon";
  private static final String CLOSE_TIP =
      "tabview.close.tooltip";
  private static final String POP_ON_ICON =
      "tabview.popon.icon";
  private static final String POP_ON_TIP =
      "tabview.popon.tooltip";
  private static final String POP_OFF_ICON =
      "tabview.popoff.icon";
  private static final String POP_OFF_TIP =
      "tabview.popoff.tooltip";
  /**
   * Zero margins keep each button hugging its icon inside the narrow title pane.
   */
  private static final Insets buttonInsets = new Insets(0, 0, 0, 0);
  /**
   * Called with a null event by the frame's windowClosing listener, so it should be set before a
   * popped-off frame can be closed.
   */
  Action closeAction;

  /**
   * Replaced by a new instance on every pop-off, so a reference fetched earlier may point to a
   * panel the manager no longer holds.
   */
  private TabbedViewPanel panel;
  private JMenuBar menuBar;
  private ApplicationWindowsManager winManager;
  private JPanel titlePane;
  private JPanel buttonPanel = new JPanel(new BorderLayout());
  private JLabel titleLabel;
  /**
   * shortTitle names the tab while docked; longTitle fills titleLabel and titles the window while
   * popped off.
   */
  private String shortTitle;
  private String longTitle;
  private final JButton closeButton = new JButton();
  private final JButton popOffButton = new JButton();
  private final JButton popOnButton = new JButton();
  private JComponent viewComponent;
  private boolean poppedOff;
  private boolean isManaged;
  private final StatusBar statusBar = new StatusBar();

  public TabbedView(final ApplicationWindowsManager winManager,
      Action closeAction, boolean poppedOff) {
    this(winManager, closeAction, null, null, poppedOff);
  }

  public TabbedView(final ApplicationWindowsManager winManager,
      Action closeAction, final String viewTitle,
      final String tabLabel, boolean poppedOff) {
    // The panel must exist before createTitlePane, which adds the title pane to it, and poppedOff
    // and closeAction must already be assigned because createTitlePane reads both.
    this.panel = new TabbedViewPanel(this, this);
    this.winManager = winManager;
    this.poppedOff = poppedOff;
    this.closeAction = closeAction;
    panel.setLayout(new BorderLayout());
    createTitlePane();

    popOffButton.addActionListener(new PopOffAction());
    popOnButton.addActionListener(new PopOnAction());

    if (tabLabel != null) {
      setTabLabel(tabLabel);
    }
    if (viewTitle != null) {
      setViewTitle(viewTitle);
    }
    isManaged = false;
  }

  private void createTitlePane() {
    // Called only from the constructor.
    MouseAdapter mouseHighligher = new MouseAdapter() {
      public void mouseEntered(MouseEvent event) {
        ((JButton) event.getSource()).setBorderPainted(true);
      }
      public void mouseExited(MouseEvent event) {
        ((JButton) event.getSource()).setBorderPainted(false);
      }
    };

    titlePane = new JPanel(new BorderLayout());
    titleLabel = new JLabel(" ", JLabel.CENTER);

    closeButton.setMargin(buttonInsets);
      closeButton.setIcon(ToolkitUI.getIcon(CLOSE_ICON));
      closeButton.setToolTipText(ToolkitUI.getString(CLOSE_TIP));
      closeButton.setFocusPainted(false);
      closeButton.setBorderPainted(false);
      closeButton.addMouseListener(mouseHighligher);
      popOffButton.setMargin(buttonInsets);
      popOffButton.setIcon(ToolkitUI.getIcon(POP_OFF_ICON));
      popOffButton.setToolTipText(ToolkitUI.getString(POP_OFF_TIP));
      popOffButton.setFocusPainted(false);
      popOffButton.setBorderPainted(false);
      popOffButton.addMouseListener(mouseHighligher);
      popOnButton.setMargin(buttonInsets);
      popOnButton.setIcon(ToolkitUI.getIcon(POP_ON_ICON));
      popOnButton.setToolTipText(ToolkitUI.getString(POP_ON_TIP));
      popOnButton.setFocusPainted(false);
      popOnButton.setBorderPainted(false);
      popOnButton.addMouseListener(mouseHighligher);

      buttonPanel.add(popOffButton, BorderLayout.WEST);
      buttonPanel.add(closeButton, BorderLayout.EAST);
      // closeAction may still be null here; setCloseAction can attach one later.
      if (closeAction != null) {
        closeButton.addActionListener(closeAction);
      }
      if (poppedOff) {
        titlePane.add(popOnButton, BorderLayout.EAST);
      } else {
        titlePane.add(buttonPanel, BorderLayout.EAST);
        titlePane.add(titleLabel, BorderLayout.CENTER);
      }
      panel.add(titlePane, BorderLayout.NORTH);
  }
  /**
   * Once winManager is null, setPoppedOff returns at once without changing anything.
   */
  protected void devolve() {
    viewComponent = null;
    buttonPanel = null;
    winManager = null;
    shortTitle = null;
    longTitle = null;
    titlePane = null;
    longTitle = null;
    closeAction = null;
    titleLabel = null;
    viewComponent = null;
  }

  public Action getCloseAction() {
    return closeAction;
  }

  public JMenuBar getJMenuBar() {
    return menuBar;
  }

  public StatusBar getStatusBar() {
    return statusBar;
  }

  public String getTabLabel() {
    return shortTitle;
  }

  public TabbedViewPanel getTabbedViewPanel() {
    return panel;
  }

  public JComponent getViewComponent() {
    return viewComponent;
  }

  public String getViewTitle() {
    return longTitle;
  }

  public ApplicationWindowsManager getWindowManager() {
    return winManager;
  }

  public boolean isManaged() {
    return isManaged;
  }

  public boolean isPoppedOff() {
    return poppedOff;
  }

  /**
   * Matches setManaged, which adds the status bar to the panel only when the manager returns its
   * own frame.
   */
  public boolean isStatusBarVisible() {
    return isManaged && poppedOff;
  }

  public void setCloseAction(Action closeAction) {
    // The previous action is detached first so one click fires only the current action.
    if (this.closeAction != null) {
      closeButton.removeActionListener(this.closeAction);
    }
    this.closeAction = closeAction;
    closeButton.addActionListener(this.closeAction);
  }

  public void setJMenuBar(JMenuBar menuBar) {
    this.menuBar = menuBar;
  }

  public void setManaged(boolean isManaged) {
    if (isManaged != this.isManaged) {
      if (isManaged) {
        // Example: a popped-off view registers under longTitle with the third argument false,
        // while a docked one uses shortTitle with true; a non-null frame means the panel got its
        // own window, a null one means it went into the shared tabbed host.
        String title = poppedOff ? longTitle : shortTitle;
        JFrame frame = winManager.addComponent(title, panel, !poppedOff);
        if (frame != null) {
          // force frame to ask for close.
          frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              // Closing the window goes through the same action as the close button, so the view
              // decides whether it really closes.
              closeAction.actionPerformed(null);
            }
          });
          if (menuBar != null) {
            frame.setJMenuBar(menuBar);
          }
          if (viewComponent != null) {
            frame.setSize(viewComponent.getPreferredSize());
          }
          if (statusBar != null) {
            panel.add(statusBar, BorderLayout.SOUTH);
          }
          frame.show();
        } else {
          winManager.setActiveComponent(panel);
        }
      } else {
        winManager.removeComponent(panel);
      }
    }
    // Stored even when unchanged; setPoppedOff clears this flag beforehand so that the call to
    // setManaged(true) is not skipped as a no-op.
    this.isManaged = isManaged;
  }

  public void setPoppedOff(boolean state) {
    if (getWindowManager() == null) {
      return;
    }
    if (poppedOff == state) {
      return;
    }

    // Popping off swaps the title pane to the lone pop-on button and moves it, with the view
    // component, onto a new panel, since the old panel is still registered with the manager as a
    // tab.
    if (state == true) {
      TabbedViewPanel oldPanel = panel;
      poppedOff = true;
      titlePane.remove(titleLabel);
      titlePane.remove(buttonPanel);
      titlePane.add(popOnButton, BorderLayout.EAST);

      panel = new TabbedViewPanel(this, this);
      panel.setLayout(new BorderLayout());
      if (getViewComponent() != null) {
        panel.add(getViewComponent(), BorderLayout.CENTER);
      }
      panel.add(titlePane, BorderLayout.NORTH);

      // With isManaged reset to false, setManaged(true) registers the new panel and receives a
      // frame for it; only after that is the old panel removed from the manager.
      if (isManaged) {
        isManaged = false;
        setManaged(true);
      }
      getWindowManager().removeComponent(oldPanel);

    } else {
      // Popping on reuses the current panel, so the status bar that setManaged added for the frame
      // is taken off before the tabbed title layout returns.
      poppedOff = false;
      getWindowManager().popOn(panel);
      panel.remove(statusBar);
      titlePane.remove(popOnButton);
      titlePane.add(titleLabel, BorderLayout.CENTER);
      titleLabel.setText(longTitle);
      titlePane.add(buttonPanel, BorderLayout.EAST);
      getWindowManager().setTitle(panel, shortTitle);
      getWindowManager().setActiveComponent(panel);
    }
  }

  public void setTabLabel(String tabLabel) {
    shortTitle = tabLabel;
    // The manager shows the tab label only while docked; setViewTitle below updates the manager
    // only while popped off.
    if (winManager != null && !poppedOff) {
      winManager.setTitle(panel, shortTitle);
    }
  }

  public void setViewComponent(JComponent comp) {
    // Null and the current component are ignored; otherwise the previous component is removed so
    // the panel's center holds one view.
    if (comp != null && comp != viewComponent) {
      if (viewComponent != null) {
        panel.remove(viewComponent);
      }
      viewComponent = comp;
      panel.add(viewComponent, BorderLayout.CENTER);
    }
  }

  public void setViewTitle(String viewTitle) {
    longTitle = viewTitle;
    // titleLabel is updated in both modes, though it is attached to the title pane only while
    // docked.
    titleLabel.setText(viewTitle);
    if (winManager != null && poppedOff) {
      winManager.setTitle(panel, viewTitle);
    }
  }

  public void setWindowManager(ApplicationWindowsManager manager) {
    winManager = manager;
  }


  /**
   * Button listener that pops the view off into its own window.
   */
  private class PopOffAction implements ActionListener {
    PopOffAction() {
    }

    public void actionPerformed(ActionEvent e) {
      setPoppedOff(true);
    }
  }

  /**
   * Button listener that docks a popped-off view back into the tabbed host.
   */
  private class PopOnAction implements ActionListener {
    PopOnAction() {
    }

    public void actionPerformed(ActionEvent e) {
      setPoppedOff(false);
    }
  }

  /**
   * Carries a back-reference so code holding only the panel, such as the window manager, can reach
   * its TabbedView; this class always passes the same instance as owner and view.
   */
  public static class TabbedViewPanel extends JPanel {
    private final TabbedView owner;
    final TabbedView tabbedView;

    public TabbedViewPanel(TabbedView owner, TabbedView view) {
      this.owner = owner;
      tabbedView = view;
    }

    public TabbedView getTabbedView() {
      return tabbedView;
    }
  }

}

/* end of file TabbedView.java */
