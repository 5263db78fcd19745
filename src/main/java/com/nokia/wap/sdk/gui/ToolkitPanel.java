package com.nokia.wap.sdk.gui;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * This interface defines methods that an "Application" view can use to
 * engage wap toolkit application-specific behaviors.  This interface is
 * implemented by the TabbedView class, a wrapper for standard components
 * used for subordinated application views, and potentially provides support
 * for multiple views, pop-out/-in deployment, and closing.
 */
interface ToolkitPanel {

/**
 * A method that gets the action used to respond to user closing
 * this view.
 */
  public Action getCloseAction();

/**
 * A helper method to get the status bar from the implementing class.
 */
  public StatusBar getStatusBar();

/**
 * Returns the label identifying this panel in its "tabbed" state.
 */
  public String getTabLabel();

/**
 * Returns the primary (or only) component for this view.
 */
  public JComponent getViewComponent();

/**
 * Returns the components "desktop title" - the title of the component when
 * displayed in its own window.
 */
  public String getViewTitle();

/**
 * Returns an instance of <code>ApplicationWindowsManager</code> that can
 * control this Toolkit panel.
 */
  public ApplicationWindowsManager getWindowManager();

/**
 * Inidcates if this panel is currently managed by it's parent window manager.
 */
  public boolean isManaged();

/**
 * Indicates whether the status bar for this panel can be shown given current
 * conditions.  It is used to change the view menu state, but it is the
 * responsibility of the implementing class to use this information.  ie, it
 * is just a suggestion.
 */
  public boolean isStatusBarVisible();

/**
 * Method used to set the Action that will be used for closing this
 * view.
 *
 * <B>Used by: </B>
 * The implementing wrapper uses this to change the Action used for
 * responding to the user's closing this panel.
 *
 * <B>When called:</B>
 * This may be called at any time, but is probably applicable at initialization.
 *
 * @param close an instance of Action.
 */
  public void setCloseAction(Action close);

/**
 * Method used to inform a ToolkitPanel that it's presence is tracked by
 * an object that supports the ApplicationWindowsManager interface.
 *
 * <B>Used by: </B>
 * The implementing wrapper uses this to toggle between displaying in a
 * "tabbed" mode vs. a "windowed" mode.
 *
 * <B>When called:</B>
 * This is called by an object that implements the
 * <code>ApplicationWindowsManager</code> interface which
 * is able to host this panel in one of it's modes.
 */
  public void setManaged(boolean state);

/**
 * Gives this panel a label identifying it in its "tabbed" state.
 *
 * @param label a <code>String</code> label.
 */
  public void setTabLabel(String label);

/**
 * Provides this panel with the primary component for viewing it's
 * content.
 *
 * <B>Used by: </B>
 * This call tells the ToolkitPanel just what the the view is that
 * this shell is wrapping.  It is responsible for making that view
 * appear properly in it's title box.
 *
 * <B>When called:</B>
 * This method may be called at any time to change the display
 * component.  It probably makes sense to call this only at
 * initialization.
 *
 * @param comp a <code>JComponent</code> or null.
 */
  public void setViewComponent(JComponent comp);

/**
 * Gives the visual component a title for use by windowed containers when
 * "popped off".
 *
 * @param title a <code>String</code> title or null.
 */
  public void setViewTitle(String title);

/**
 * Sets the object responsible for coordinating this panel with other windowed
 * views of the application.
 *
 * <B>Used by: </B>
 * This method may be called at any time.
 *
 * @param winManager an <code>ApplicationWindowsManager</code> instance.
 */
  public void setWindowManager(ApplicationWindowsManager winManager);
}

/* end of file ToolkitPanel.java */
