/*
 * Checks that the splash window is showing once its constructor returns on the event thread, that
 * it holds the progress bar, and that it shows the title and version text. The window is always
 * disposed afterwards.
 */
package com.nokia.wap.sdk.gui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.wap.sdk.Toolkit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PreLoaderUITest
{
  @Test
  public void splashShowsTitleVersionAndProgressBar() throws Exception
  {
    final PreLoaderUI[] splash = new PreLoaderUI[1];
    SwingUtilities.invokeAndWait(() -> splash[0] = new PreLoaderUI());
    try
    {
      assertTrue(splash[0].isShowing());
      assertSame(splash[0], SwingUtilities.getWindowAncestor(splash[0].progressBar));
      // Title and version are joined by three spaces and a "v".
      assertTrue(ToolkitUITest.texts(splash[0].getContentPane())
        .contains(Toolkit.getTitle() + "   v" + Toolkit.getVersionString()));
    } finally
    {
      SwingUtilities.invokeAndWait(() -> splash[0].dispose());
    }
  }
}
