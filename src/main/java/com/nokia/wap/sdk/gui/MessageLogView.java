/*
 * Shows the messages of a MessageLog in a read-only text area, with one check box per visible
 * priority and a clear button underneath. setObject creates the text area, registers a Writer as a
 * consumer of the log, ticks the default priorities and refills the view. The check boxes and the
 * clear button act on the global MessageLog instance: a change of selection resets the writer's
 * priority filter and replays the buffer, while clear empties the buffer for the selected
 * priorities. The writer moves every append onto the Swing event thread.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.util.EditMenuSupport;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.MessageLog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

/**
 * A panel for showing messages written to a system message log.
 * This implementation element displays messages without further
 * ado.  For information on where the messages come from and
 * how they become located within this log,
 * see {@link com.nokia.wap.sdk.util.MessageLog}.
 *
 * @see com.nokia.wap.sdk.util.MessageLog
 */
public class MessageLogView
  extends JPanel
  implements Customizer, EditMenuSupport
{
    private static final String SHORT_TITLE = "msglog.title.short";
    private static final String LONG_TITLE = "msglog.title.long";
    private static final String PRIORITY_LABEL = "msglog.priority.label";
    private static final String CLEAR_BUTTON_LABEL = "msglog.clear.label";
    private static final String DEFAULT_PRIORITY =
            "msglog.priority.default.show";

    /**
     * The log passed to setObject; only objects that are MessageLog instances are ever stored
     * here.
     */
    private MessageLog messages;

    /**
     * Created by setObject rather than by the constructor, so it is null until a log has been set.
     */
    JTextArea textViewer;

    private JButton clearButton;

    /**
     * Parallel to MessageLog.getVisibleMessagePriorities(): box i stands for priority i of that
     * array, which getSelectedPriorities and selectDefaultMessagePriorities rely on.
     */
    private JCheckBox priorityButtons[];

    /**
     * Created once by getTextWriter and reused, so addConsumer, setConsumerMessagePriority and
     * sendBuffer are all given the same object.
     */
    private Writer textWriter;

    private JScrollPane textScroller;

  /**
   * Construct a panel for displaying system messages.
   */ 
    public MessageLogView() {
      // The text area is placed in this scroller later by setObject; the constructor only reserves
      // the centre of the panel.
      super(new BorderLayout());

      //
      // Set up the scrolling text viewer
      //
      textScroller = new JScrollPane();
      add(textScroller, BorderLayout.CENTER);

      // Add the control panel
      //
      add(createControlPanel(), BorderLayout.SOUTH);
    }

  /**
   * Construct a panel for displaying system messages.
   *
   * @param newMessages the abstract message log to display.
   */ 
    public MessageLogView(MessageLog newMessages) {
        this();
        // The no-argument constructor must run first, because setObject needs the priority check
        // boxes and the scroller it builds.
        setObject(newMessages);
    }
    
    /**
     * Cached by getString the first time a resource is looked up.
     */
    static Class messageLogViewClass;
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class here is a broken installation, so the checked exception is turned
            // into an Error instead of being declared by every caller.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
    * Create the control panel for selecting priorities and clearing
    * the message log.
    */
    private JPanel createControlPanel() {
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
        controlPanel.setBorder(LookFactory.wideBorder());

        //
        // Add the priority selectors
        //
        controlPanel.add(new JLabel(getString(PRIORITY_LABEL) + ":",
                SwingConstants.RIGHT));
        // Layout from left to right: label, a 10-pixel gap, the check boxes, then glue that pushes
        // the clear button to the right edge.
        controlPanel.add(Box.createHorizontalStrut(10));

        MessageLog.Priority visiblePriorities[] =
                MessageLog.getVisibleMessagePriorities();
        priorityButtons = new JCheckBox[visiblePriorities.length];
        for (int i = 0; i < visiblePriorities.length; ++ i) {
            // The boxes start unticked; selectDefaultMessagePriorities ticks them once a log is
            // set.
            priorityButtons[i] = new JCheckBox(visiblePriorities[i].toString());
            priorityButtons[i].addActionListener(
                    new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    updateMessageView();
                }
            });
            controlPanel.add(priorityButtons[i]);
        }

        //
        // Add the clear button
        //
        clearButton = new JButton(getString(CLEAR_BUTTON_LABEL));
        clearButton.addActionListener(
                new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                doClear();
            }
        });

        Container buttonBox = Box.createVerticalBox();
        buttonBox.add(clearButton);
        // The vertical glue keeps the button at the top of its box instead of stretched to the
        // panel height.
        buttonBox.add(Box.createVerticalGlue());

        controlPanel.add(Box.createHorizontalGlue());
        controlPanel.add(buttonBox);

        return controlPanel;
    }

    private synchronized void doClear() {
        // Only the buffered messages of the ticked priorities are cleared, but the whole text area
        // is emptied.
        MessageLog.Priority priorities[] = getSelectedPriorities();
        MessageLog.getInstance().clearBuffer(priorities);
        textViewer.setText("");
    }

    public AbstractAction getCopyAction() {
        // Null until setObject has found the text area's copy action.
        return copyAction_;
    }

    private AbstractAction copyAction_ = null;

    public AbstractAction getCutAction() {
        return null;
    }
    
    private static MessageLog.Priority getDefaultMessageLevel() {
        // Falls back to MessageLog.NORMAL when the resource key has no value.
        return getPriority(DEFAULT_PRIORITY, MessageLog.NORMAL);
    }

    public static String getLongTitle() {
        return getString(LONG_TITLE);
    }

    public AbstractAction getPasteAction() {
        return null;
    }

    private static MessageLog.Priority getPriority(String key,
                                                   MessageLog.Priority defaultWanted) {
        String value = getString(key);
        // A null resource value yields the given default; any other value is passed to
        // MessageLog.getMessagePriority as it is.
        return (value != null)
                ? MessageLog.getMessagePriority(value)
                : defaultWanted;
    }

    public AbstractAction getRedoAction() {
        return null;
    }

    /**
     * Get the current selection of priorities to show.
     * This is expressed as a list, rather than as a
     * one-per-priority boolean so that coding the update
     * loops is easier.
     */
    private MessageLog.Priority[] getSelectedPriorities() {
        final MessageLog.Priority allPriorities[] =
                MessageLog.getVisibleMessagePriorities();
        // Two passes, one to size the array and one to fill it: with four visible priorities and
        // boxes 0 and 2 ticked, the result has length 2 and holds priorities 0 and 2.
        int selectedCount = 0;

        //
        // Count them up
        //
        for (int i = 0; i < allPriorities.length; ++ i)
            if (priorityButtons[i].isSelected())
                ++ selectedCount;

        //
        // Copy selected priorities into a result list
        //
        MessageLog.Priority result[] = new MessageLog.Priority[selectedCount];
        int k = 0;
        for (int i = 0; i < allPriorities.length; ++ i) {
            if (priorityButtons[i].isSelected())
                result[k ++] = allPriorities[i];
        }

        return result;
    }
    
    static private String getString(String key) {
      return com.nokia.wap.sdk.util.Resources.getString(
            (messageLogViewClass != null)
                ? messageLogViewClass
                : (messageLogViewClass =
                            classForName("com.nokia.wap.sdk.gui.MessageLogView"))
           , null, key);
    }
    
    private Writer getTextWriter() {
        // One anonymous Writer is built on first use and returned on every later call.
        if (textWriter == null)
            textWriter = new Writer() {
          public void close() {}
          public void flush() {}
          public void write(char cbuf[], int off, int len) {
              if (cbuf == null || len <= 0) {
                  return;
              }
              // The characters are copied into a String at once, because the array may be reused
              // by the caller before the queued task runs.
              final String text = new String(cbuf, off, len);
              // The append runs on the event thread, so the log may write from any thread.
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      textViewer.append(text);
                      int len = textViewer.getDocument().getLength();
                      try {
                          // Moves the caret to the start of the last line so the scroll pane
                          // follows new text; a bad offset throws and the caret is just left where
                          // it was.
                          int last = textViewer.getLineOfOffset(len - 1);
                          int offset = textViewer.getLineStartOffset(last);
                          textViewer.setCaretPosition(offset);
                      } catch (Exception e) {
                      }
                  }
              });
          }
      };

        return textWriter;
    }

  /**
   * Return a user-friendly identification of the message log viewer.
   */ 
    public static String getTitle() {
      return getString(SHORT_TITLE);
    }

    public AbstractAction getUndoAction() {
        return null;
    }

    private void selectDefaultMessagePriorities() {
        MessageLog.Priority defaultLevel = getDefaultMessageLevel();

        //
        // Select all the ones we're supposed to see by default
        //
        MessageLog.Priority allLevels[] =
                MessageLog.getVisibleMessagePriorities();
        // Ticks every priority that compares at or above the default level; boxes that are already
        // ticked are never cleared here.
        for (int i = 0; i < allLevels.length; ++ i)
            if (MessageLog.Priority.compare(allLevels[i],
                                            defaultLevel) >= 0)
                priorityButtons[i].setSelected(true);
    }

  /**
  * Set the abstract message log to display.
  * See {@link MessageLogView}
  *
  * @param newMessages the abstract message log to display.
  */
    public void setObject(Object newMessages) {
        // Any other object is ignored and the view is left as it was.
        if (newMessages instanceof MessageLog) {
            messages = (MessageLog) newMessages;

            //
            // Set up the scrolling message viewer
            //
            textViewer = new JTextArea();
            textViewer.setFont(new Font("sansserif", Font.BOLD, 12));
            textViewer.setEditable(false);
            textViewer.setLineWrap(false);
            textViewer.setTabSize(4);
            textViewer.setOpaque(true);
            // Each call builds a new text area and puts it in the same scroller.
            textScroller.setViewportView(textViewer);

            // Keep Hold of copy action
            Action actions[] = textViewer.getActions();
            for (int i=0; i < actions.length; i++) {
              Action a = actions[i];
              String name;
              // The copy action is found by its standard DefaultEditorKit name and kept for
              // getCopyAction.
              if ((name = (String) a.getValue(Action.NAME)) != null &&
                  name.equals(DefaultEditorKit.copyAction)) {
                copyAction_ = (AbstractAction)a;
                break;
              }
            }
            
            try {
              // A failure to register the writer is swallowed, so the view then stays without new
              // messages.
              messages.addConsumer(getTextWriter());
            } catch (Exception e) {}

            //
            // Set up the default selection
            //
            selectDefaultMessagePriorities();

            // Must follow selectDefaultMessagePriorities, so the first replay uses the default
            // filter.
            updateMessageView();
        }
    }

    private synchronized void updateMessageView() {
        MessageLog.Priority priorities[] = getSelectedPriorities();

        // The writer object is what identifies this view's consumer in the log.
        MessageLog.getInstance().setConsumerMessagePriority(getTextWriter(),
                                                            priorities);

        // Holding the writer's lock while clearing and replaying stops log writes from
        // interleaving with the replay; the replayed text reaches the area through appends queued
        // on the event thread.
        synchronized (getTextWriter()) {
            textViewer.setText("");
            MessageLog.getInstance().sendBuffer(getTextWriter());
        }
    }
}

// end MessageLogView.java
