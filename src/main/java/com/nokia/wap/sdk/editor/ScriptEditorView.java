/*
 * Edits WMLScript source and lets the user compile it and call one of its functions on the current
 * device's browser. A control row holds compile, call and stop buttons plus a field for the
 * function name. Compiling turns the editor text into UTF-8 bytes, passes them to the WMLScript
 * encoder and writes the bytecode beside the source file, recording it in compiledFile. Calling
 * recompiles when needed, then sends a go request for the compiled file's URL with the function
 * name as its fragment. Two DeviceManager listeners, added while the control row is built and
 * removed in doClose, keep the call and stop controls in step with the browser's abilities.
 */
package com.nokia.wap.sdk.editor;

import com.nokia.wap.sdk.browser.EncoderManager;
import com.nokia.wap.sdk.browser.EncodingException;
import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.FilingManager;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * WMLScript file editor sub-class. Compilation and execution of the script
 * are also supported.
 *
 */
class ScriptEditorView
    extends TextEditorView
    implements MessageWriters
{
    /** Control for typing the name of the function to call */
    final JTextField callEntry = new JTextField(20);

    /** Button for calling the function */
    final JButton callButton = new JButton(getString("editor.button.call"));

    /** A listener that changes the call/generic_go state. */
    private final PropertyChangeListener genericGoListener =
        new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The new value is read as a Boolean, so the property must carry one; the final
                // local is what the Runnable below captures.
                final boolean am = ((Boolean) (evt.getNewValue())).booleanValue();

                // invokeLater keeps the enabling on the Swing event thread, whichever thread fires
                // the property change.
                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            callEntry.setEnabled(am);
                            callButton.setEnabled(am);
                        }
                    });
            }
        };

    /** A listener that tracks whether the browser supports external halt. */
    private final PropertyChangeListener externalHaltListener =
        new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // allowStop is set at once, not inside the Runnable, so a later doCall already
                // sees the new value.
                ScriptEditorView.this.allowStop = ((Boolean) (evt.getNewValue())).booleanValue();
                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // This can only turn the button off, never on: it stays enabled only
                            // if stopping is allowed and it was already enabled; doCall is what
                            // enables it.
                            stopButton.setEnabled
                                (allowStop && stopButton.isEnabled());
                        }
                    });
            }
        };

    /** The function to call */
    private String function = null;

    /** Refresh button. */
    private JButton refreshButton;

    /** Button for stopping the browser */
    JButton stopButton;

    /** Writer on a text field that can accept compiler output. */
    private PrintWriter textWriter;

    /** Last compiled bytecode file. */
    private File compiledFile = null;

    /** Flag for the stop button. */
    boolean allowStop;

    /** Cached class object for resource lookups */
    static Class scriptEditorViewClass;

    /**
     * Create a Script (WMLS) view
     *
     * @param pane   JEditorPane the JEditorPane to use
     */
    ScriptEditorView(JEditorPane pane)
    {
        // The superclass is built first, then the control row is added; contentType is set last.
        super(pane);
        addControlPanel(createControlPanel());
        contentType = "text/vnd.wap.wmlscript";
    }

    /**
     * Return true if this class can handle the file type, by filename
     *
     * @param filename the file name
     *
     * @return True if we can handle this filename in some way
     */
    public static final boolean canHandle(String filename)
    {
        // The check is case-sensitive: "a.wmls" is accepted but "a.WMLS" is not.
        if (filename.endsWith(".wmls"))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * If the document has been changed then save it.
     */
    private void checkSaved()
    {
        // Only a dirty view is offered for saving; whatever the outcome, the compile or call that
        // follows still runs.
        if (isDirty())
        {
            if (FilingManager.doSaveFile(this))
            {
                if (getSourceFile() == null)
                {
                    return;
                }
            } else
            {
                return;
            }
        }
    }

    /**
     * Gets the named class.
     *
     * @param clsName String
     *
     * @return Class
     */
    static Class classForName(String clsName)
    {
        try
        {
            // The checked exception becomes an Error, so the lazy class lookups in getString and
            // makeNew need no try block.
            return Class.forName(clsName);
        } catch (ClassNotFoundException e)
        {
            // should not happen
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** Create a control panel for the script editor */
    private JPanel createControlPanel()
    {
        ActionListener al;
        JPanel controlArea = new JPanel();

        // X_AXIS lays the controls out in a single row.
        controlArea.setLayout(new BoxLayout(controlArea, BoxLayout.X_AXIS));

        controlArea.setBorder(LookFactory.wideBorder());

        // Compile
        JButton compileButton = new JButton(getString("editor.button.compile"));
        compileButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Saving first gives a source file on disk, whose path names the output file
                    // and whose timestamp doCall compares.
                    checkSaved();

                    try
                    {
                        doCompile();
                    } catch (Exception e)
                    {
                        // Anything thrown out of doCompile is reported here rather than reaching
                        // the Swing event thread.
                        MessageWriters.ErrorMsg.println(e.getMessage());
                        MessageWriters.StatusMsg.print("Compile failed");
                    }
                }
            });

        al = new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // For a text field the action command is its text, so Enter calls that text;
                    // an empty string is not null and still goes through.
                    String txt = ae.getActionCommand();

                    if (txt != null)
                    {
                        function = txt;
                        checkSaved();
                        doCall();
                    }
                }
            };
        callEntry.addActionListener(al);

        al = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    String txt = callEntry.getText();

                    // An empty field opens a prompt; a cancelled dialog returns null, which skips
                    // the call, while an answer is copied back into the field.
                    if ((txt == null) || (txt.length() == 0))
                    {
                        txt = JOptionPane.showInputDialog(ScriptEditorView.this,
                                    getString("editor.call.prompt"),
                                    getString("editor.call.title"),
                                    JOptionPane.QUESTION_MESSAGE);

                        if (txt != null)
                        {
                            callEntry.setText(txt);
                        }
                    }

                    if (txt != null)
                    {
                        function = txt;
                        checkSaved();
                        doCall();
                    }
                }
            };
        callButton.addActionListener(al);

        al = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // With no current device, stop does nothing.
                    WAPTerminal device = DeviceManager.getCurrentDevice();

                    if (device != null)
                    {
                        device.getWMLBrowser().stop();
                    }
                }
            };

        stopButton = new JButton(getString("editor.button.stop"));
        // The button starts disabled and is enabled by doCall only when the browser allows
        // stopping.
        stopButton.setEnabled(false);
        stopButton.addActionListener(al);

        // Watch for properties changes and change the state of the generic
        // go controls appropriately.
        DeviceManager.addPropertyChangeListener("device.browser.supports-external-generic-go",
                                                genericGoListener);
        DeviceManager.addPropertyChangeListener("device.browser.supports-external-halt",
                                                externalHaltListener);

        // The starting state comes from the current properties, defaulting to false when unset,
        // because the listeners only see later changes.
        boolean am =
            ((Boolean) DeviceManager.getProperties()
                                    .getValue("device.browser.supports-external-generic-go",
                                              new Boolean(false))).booleanValue();
        allowStop =
            ((Boolean) DeviceManager.getProperties()
                                    .getValue("device.browser.supports-external-halt",
                                              new Boolean(false))).booleanValue();
        callButton.setEnabled(am);
        callEntry.setEnabled(am);

        controlArea.add(compileButton);
        controlArea.add(callButton);
        controlArea.add(callEntry);
        controlArea.add(Box.createHorizontalStrut(20));
        controlArea.add(stopButton);
        controlArea.add(Box.createHorizontalStrut(20));

        return controlArea;
    }

    /** Call the current compiledFile using the function */
    private synchronized void doCall()
    {
        // Recompile when nothing is compiled or the source is newer: source modified at 2000 ms
        // against bytecode at 1500 ms triggers a rebuild.
        if ((compiledFile == null) ||
                (getSourceFile().lastModified() > compiledFile.lastModified()))
        {
            doCompile();
        }

        // doCompile leaves compiledFile null on any failure, so null here means there is nothing
        // to call.
        if (compiledFile == null)
        {
            return;
        }

        URL u = null;

        try
        {
            // The function name is appended as a fragment, e.g. calling main on /p/a.wmlsc gives
            // file:/p/a.wmlsc#main.
            u = compiledFile.toURL();
            String s = u.toString();
            u = new URL(s.concat("#").concat(function));
        } catch (Exception e)
        {
            MessageWriters.ErrorMsg.println("Can't call URL: " + compiledFile.toString());
        }

        // Stop becomes available for this call only if the browser supports external halt.
        stopButton.setEnabled(allowStop);
        MessageWriters.StatusMsg.print("Calling function...");

        WAPTerminal device = DeviceManager.getCurrentDevice();

        if (device != null)
        {
            // The request is flagged to run threaded, to reload and to send no referrer.
            GoRequest greq = new GoRequest(u);
            greq.setThreading(true);
            greq.setReload(true);
            greq.setHaveReferrer(false);
            device.getWMLBrowser().go(greq);
        }

        // "Ready" is printed as soon as go returns.
        MessageWriters.StatusMsg.print("Ready");
    }

    /**
     * Close this view and stop listening for device property changes
     */
    public void doClose()
    {
        // Removing both listeners stops DeviceManager from holding this view and updating its
        // controls after close.
        super.doClose();

        DeviceManager.removePropertyChangeListener("device.browser.supports-external-generic-go",
                                                   genericGoListener);
        DeviceManager.removePropertyChangeListener("device.browser.supports-external-halt",
                                                   externalHaltListener);
    }

    /** Compile the source code */
    private void doCompile()
    {
        // Compile it
        compiledFile = null;

        // compiledFile was cleared first, so every early return below leaves it null, which doCall
        // reads as a failed compile.
        String fullScript = getText();

        if (fullScript == null)
        {
            return;
        }

        // readLine strips \n, \r and \r\n alike, so rejoining with '\n' normalises endings:
        // "a\r\nb" becomes "a\nb\n", with a trailing newline.
        BufferedReader br = new BufferedReader(new StringReader(fullScript));
        StringBuffer sb = new StringBuffer();
        String line;

        try
        {
            line = br.readLine();

            while (line != null)
            {
                sb.append(line);
                sb.append('\n');
                line = br.readLine();
            }
        } catch (IOException ioe)
        {
        }

        String fulltext = sb.toString();
        byte[] sourcecode = null;
        byte[] bytecode = null;

        try
        {
            sourcecode = fulltext.getBytes("UTF8");
        } catch (Exception e)
        {
            MessageWriters.ErrorMsg.println("Can't convert text " + e.getMessage());

            return;
        }

        URL u = null;

        try
        {
            // If the source file is null or has no URL, u stays null; the status call below then
            // throws, and the generic catch reports an encoding failure.
            u = getSourceFile().toURL();
        } catch (Exception e)
        {
        }

        try
        {
            MessageWriters.StatusMsg.print("Encoding ".concat(u.toString()));
            bytecode =
                EncoderManager.getWmlsEncoder()
                                  .convertToBinary(u,
                                                   CharacterEncoding.getDefault()
                                                                    .getMIMEName(),
                                                   sourcecode);
        } catch (EncodingException ee)
        {
            MessageWriters.StatusMsg.print("Encoding failed");
            MessageWriters.ErrorMsg.println(ee.getMessage());

            if (ee.getLine() != -1)
            {
                selectLine(ee.getLine() - 1);
            }

            return;
        } catch (Exception ee)
        {
            MessageWriters.StatusMsg.print("Encoding failed");
            MessageWriters.ErrorMsg.println(ee.getMessage());

            return;
        }

        // A null result counts as failure but has no message of its own.
        if (bytecode == null)
        {
            MessageWriters.StatusMsg.print("Encoding failed");

            return;
        }

        // Save it if we can write it
        String cf = getSourceFile().toString() + "c";

        // The output path is the source path plus "c": /p/a.wmls is written as /p/a.wmlsc.
        MessageWriters.StatusMsg.print("Saving ".concat(cf));

        try
        {
            compiledFile = new File(cf);

            // The stream is closed in the finally block, so it is released even when the write
            // fails.
            FileOutputStream fos = new FileOutputStream(compiledFile);
            try
            {
                fos.write(bytecode);
                fos.flush();
            } finally
            {
                fos.close();
            }
        } catch (IOException ioe)
        {
            MessageWriters.ErrorMsg.println(ioe.getMessage());
            MessageWriters.StatusMsg.print("Saving failed");
            // Clearing compiledFile keeps doCall from using a file that may be partly written.
            compiledFile = null;

            return;
        }

        MessageWriters.StatusMsg.print("Ready");
    }

    /**
     * Get the file filter for Save As operations
     *
     * @return the appropriate file filter
     */
    public FileFilter getFileFilter()
    {
        return FilingManager.WMLS_SOURCE;
    }

    /**
     * Get the default file suffix
     *
     * @return the file suffix, including the leading '.' character
     */
    public String getFileSuffix()
    {
        return ".wmls";
    }

    /**
     * Gets the string.
     *
     * @param key String
     *
     * @return String
     */
    protected static String getString(String key)
    {
        // The class object is looked up once and cached, so strings come from this class's
        // resources rather than those EditorView uses.
        return Resources.getString((scriptEditorViewClass != null) ? scriptEditorViewClass
                                                                   : (scriptEditorViewClass = classForName(
                                                                          "com.nokia.wap.sdk.editor.ScriptEditorView")),
                                   null, key);
    }

    /**
     * Makes a new blank view. Returns true if this was succesfully done
     *
     * @return boolean
     */
    public boolean makeNew()
    {
        InputStream is = null;

        try
        {
            // The template path is relative to this class's package, i.e. resources/template.wmls
            // beside ScriptEditorView.
            URL template =
                ((scriptEditorViewClass != null) ? scriptEditorViewClass
                                                 : (scriptEditorViewClass = classForName("com.nokia.wap.sdk.editor.ScriptEditorView")))
                    .getResource("resources/template.wmls");

            // The template resource may be missing
            if (template != null)
            {
                is = template.openStream();
            }

            if (is == null)
            {
                MessageWriters.WarnMsg.println("Can't show WMLS template.");

                // With no template the view stays empty and is not marked dirty, yet true is still
                // returned.
                return true;
            } else
            {
                // No charset is named, so the template is decoded with the platform default.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String line;

                try
                {
                    line = br.readLine();

                    while (line != null)
                    {
                        sb.append(line);
                        sb.append('\n');
                        line = br.readLine();
                    }
                } catch (IOException ioe)
                {
                }

                // The text is set before dirty is raised at the end, so the fresh document counts
                // as unsaved even if setText clears the flag.
                setText(sb.toString());
                is.close();
            }
        } catch (IOException ioe)
        {
            MessageWriters.WarnMsg.println("Can't show WMLS template: " +
                ioe.getMessage());

            // A read failure is only a warning; the blank view is still reported as created.
            return true;
        }

        dirty = true;

        return true;
    }
}
