/*
 * Shows a borderless splash window while the program loads, and first checks the Java runtime
 * version, showing a dialog and exiting when it is too low. The window holds the splash image,
 * drawn by the nested SplashScreen panel, with the title and version across the top and a loading
 * label and progress bar across the bottom. It is sized to the image, centred on the screen and
 * shown by the constructor. main builds it, calls the empty startLoading hook and exits with
 * status 1.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.Toolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class PreLoaderUI extends JWindow
{
    /**
     * Size used for the splash panel when no splash image is available.
     */
    public static int INITIAL_WIDTH = 400;
    public static int INITIAL_HEIGHT = 200;
    /**
     * Read when the progress bar is built, so a change made before construction sets the bar's
     * maximum.
     */
    public static int totalPanels = 100;

    /**
     * Set once by the constructor and never updated inside this class.
     */
    JLabel progressLabel = null;
    JProgressBar progressBar = null;

    static private class SplashScreen
        extends JPanel
    {
        private ImageIcon splashImage;

        public SplashScreen() {
            super(new BorderLayout());
            setOpaque(true);
            splashImage = Toolkit.getSplashImage();
        } // SplashScreen constructor

        /**
         * Minimum, maximum and preferred sizes are all equal, so layouts cannot stretch or shrink
         * the splash panel.
         */
        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }

        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        public Dimension getPreferredSize()
        {
            Insets insets = getInsets();

            // Image size plus insets: a 300×150 image inside the 1-pixel line border gives
            // 302×152; with no image, 400×200 gives 402×202.
            if (splashImage != null)
                return new Dimension(splashImage.getIconWidth()
                                     + insets.left + insets.right,
                                     splashImage.getIconHeight()
                                     + insets.top + insets.bottom);
            else
                return new Dimension(INITIAL_WIDTH
                                     + insets.left + insets.right,
                                     INITIAL_HEIGHT
                                     + insets.top + insets.bottom);
        }

        public void paintComponent(Graphics g)
        {
            // Only the image is drawn, at the inset corner, so the border is not covered.
            if (splashImage != null)
            {
                Image image = splashImage.getImage();

                Insets insets = getInsets();
                g.drawImage(image, insets.left, insets.top, this);
            }
        }
    }

    public PreLoaderUI()
    {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        });

        // Ensure that we don't lose focus!
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e)
            {
                // Whenever the window loses focus it asks for focus again and comes back to the
                // front.
                requestFocus();
                toFront();
            }
        });

        // Check the version of the runtime JVM.  If it's too early, we cannot
        // run.  Explain this and then exit
        String runtimeVersion = System.getProperty("java.version");
        String requiredVersion = getString("java.version");

        // The two strings are compared as Strings, character by character: runtime "1.3.1" against
        // a required "1.4" differs at '3' versus '4', so the dialog is shown and the program
        // exits.
        if (runtimeVersion.compareTo(requiredVersion) < 0)
        {
            new JOptionPane();

            JOptionPane.showMessageDialog(
                this,
                getString("java.wrongJava") + runtimeVersion);

            System.exit(1);
        }

        //
        // Start the content pane
        //

        SplashScreen splashPanel = new SplashScreen();
        splashPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        getContentPane().add(splashPanel, BorderLayout.CENTER);

        JPanel titlePanel = new JPanel();
        titlePanel.setOpaque(false);
        titlePanel.setLayout(
            new BoxLayout(titlePanel, BoxLayout.X_AXIS));

        JComponent title = new JLabel(
            Toolkit.getTitle() + "   v" + Toolkit.getVersionString());
        title.setOpaque(false);
        title.setAlignmentX(0.5f);
        // The leading strut is a third of the window's current preferred width, 134 pixels for a
        // 402-pixel-wide panel, which moves the title to the right.
        titlePanel.add(Box.createRigidArea(
            new Dimension(getPreferredSize().width / 3, 20)));
        titlePanel.add(Box.createGlue());
        titlePanel.add(title);
        titlePanel.add(Box.createRigidArea(
            new Dimension(20, 20)));

        JPanel progressPanel = new JPanel();
        progressPanel.setOpaque(false);
        progressPanel.setLayout(
            new BoxLayout(progressPanel, BoxLayout.X_AXIS));

        progressLabel = new JLabel(getString("label.loading"));
        progressLabel.setOpaque(false);
        progressLabel.setAlignmentX(0.5f);

        progressBar = new JProgressBar(0, totalPanels);
        progressBar.setOpaque(false);
        // Half the preferred width less 20: a 402-pixel-wide window gives a 181-pixel bar.
        Dimension size = new Dimension(getPreferredSize().width / 2 - 20, 10);
        progressBar.setMaximumSize(size);
        progressBar.setPreferredSize(size);
        progressBar.setStringPainted(true);
        progressLabel.setLabelFor(progressBar);
        progressBar.setAlignmentX(0.5f);
        progressBar.getAccessibleContext().setAccessibleName(
            getString("label.loadhelp"));

        progressPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        progressPanel.add(progressLabel);
        progressPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        progressPanel.add(progressBar);
        progressPanel.add(Box.createGlue());

        splashPanel.add(titlePanel, BorderLayout.NORTH);
        splashPanel.add(progressPanel, BorderLayout.SOUTH);


        // Make us present ourselves to the world ...

        pack();

        // Center the window.
        Dimension screenSize
            = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

        // Centred from the preferred size: on a 1024×768 screen a 402×202 window is placed at 311,
        // 283.
        setLocation(
            screenSize.width / 2 - getPreferredSize().width / 2,
            screenSize.height / 2 - getPreferredSize().height / 2);

        show();
    } // PreLoaderUI constructor

    /**
     * Cached by getString the first time a resource is looked up.
     */
    static Class preLoaderUIClass;

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        } // try
    } // classForName

    static private String getString(String key)
    {
        return com.nokia.wap.sdk.util.Resources.getString(
            ((preLoaderUIClass != null)
                ? preLoaderUIClass
                : (preLoaderUIClass =
                            classForName("com.nokia.wap.sdk.gui.PreLoaderUI"))
            ), null, key);
    }

    public static void main(String[] args)
    {
        PreLoaderUI theUI = new PreLoaderUI();

        // Loading work belongs in startLoading, which does nothing here.
        theUI.startLoading();

        System.exit(1);
    }

    public void startLoading()
    {
        // Do nothing in here, subclass
    }

}
