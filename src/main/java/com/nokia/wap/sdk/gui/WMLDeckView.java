/*
 * Shows the current WML deck in a Swing panel in one of four ways: an expanded tree, regenerated
 * WML text, byte code rendered as text, or the deck's original source. A combo box picks the view.
 * setObject reads the current deck and registers a listener that replays deck and card changes on
 * the Swing thread through populateViewOptions and doRefresh. doRefresh renders the chosen view
 * into one scroll pane and rewrites the URL and statistics labels. Regenerated text is printed
 * into textBuffer through getTextWriter, and that same buffer feeds both the editor hand-off and
 * save. A device property sets contentAvailable, which enables or disables the controls and swaps
 * a placeholder message into the scroll pane.
 */
package com.nokia.wap.sdk.gui;

import com.nokia.wap.sdk.Toolkit;
import com.nokia.wap.sdk.browser.BrowserContext;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.editor.EditorFactory;
import com.nokia.wap.sdk.util.CharacterEncoding;
import com.nokia.wap.sdk.util.EditMenuSupport;
import com.nokia.wap.sdk.util.FilingManager;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.PropertyEditors;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.util.Saveable;
import com.nokia.wap.sdk.wml.WMLCard;
import com.nokia.wap.sdk.wml.WMLContent;
import com.nokia.wap.sdk.wml.WMLDeck;
import com.nokia.wap.sdk.wml.WMLElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultEditorKit;

/**
 * A component for viewing WMLDeck objects in a variety of ways; namely source
 * code (regurgitated from the abstract syntax tree) and compiled byte code.
 *
 */
public class WMLDeckView extends JPanel implements Customizer, Saveable, EditMenuSupport, MessageWriters {
  /**
   * These and the keys below are resource keys, resolved to display text through getString; they
   * are not shown directly.
   */
  private static final String SHORT_TITLE = "wmldeck.title.short";
  private static final String LONG_TITLE = "wmldeck.title.long";
  
  private static final String URL_LABEL = "wmldeck.url.label";
  private static final String CARD_LABEL = "wmldeck.card.label";
  private static final String VIEW_LABEL = "wmldeck.view.label";
  private static final String REFRESH_BUTTON_LABEL = "wmldeck.refresh.label";

  private static final String VERSION_LABEL = "wmldeck.version.label";
  private static final String SOURCE_LABEL = "wmldeck.size.source.label";
  private static final String SOURCE_UNITS = "wmldeck.size.source.units";
  private static final String BINARY_LABEL = "wmldeck.size.binary.label";
  private static final String BINARY_UNITS = "wmldeck.size.binary.units";
  private static final String UNKNOWN_SIZE = "wmldeck.size.unknown";
  private static final String EDIT_LABEL = "wmldeck.edit.label";
  private static final String EDIT_QUESTION_TEXT = "wmldeck.edit.question";
  private static final String EDIT_QUESTION_TITLE = "wmldeck.edit.title";
  private static final String DISCLAIMER = "wmldeck.decoder.disclaimer";
  /**
   * Unlike its neighbours this is literal text, printed as the first line of every regenerated
   * deck.
   */
  private static final String XML_PREAMBLE = "<?xml version=\"1.0\"?>";

  private static final String NO_DEVICE_TEXT = "wmldeck.nodevice.text";
  private static final String NO_DECK_TEXT = "wmldeck.noupdates.text";

  /**
   * createControlPanel resolves these four keys once into the view label fields. The combo box
   * holds those resolved strings, and currentView is compared against them, never against the
   * keys.
   */
  private static final String SOURCE_VIEW = "wmldeck.view.source_view";
  private static final String DECODED_VIEW = "wmldeck.view.decoded_view";
  private static final String BYTECODE_VIEW = "wmldeck.view.bytecode_view";
  private static final String TREE_VIEW = "wmldeck.view.tree_view";

  /**
   * Filled only by decodeWMLDeck through getTextWriter and read by pipeIntoEditor and save. It
   * stays null until the first decode, and both readers treat null as empty text.
   */
  transient StringBuffer textBuffer;
  /**
   * Set by setObject and by the deck listener. While it is null, doRefresh leaves the display
   * untouched and the combo box stays empty.
   */
  WMLDeck currentDeck;
  private PropertyChangeListener contextListener;
  
  private JEditorPane textView;
  private JTree treeView;
  private JLabel urlLabel;
  private JButton refreshButton;
  private PrintWriter textWriter;

  private JLabel deckStatsLabel;
  private JComboBox comboBox;
  /**
   * Holds the selected resolved view label, or null while the combo box is empty; doRefresh,
   * getFileFilter and getFileSuffix branch on it.
   */
  String currentView = null;
  private JButton editButton;
  private JTextArea noDeck;
  private JScrollPane viewScroller;

  private String sourceViewLabel;
  private String decodedViewLabel;
  /**
   * Package-visible because the key listener on textView reads it.
   */
  String bytecodeViewLabel;
  private String treeViewLabel;
  
  /**
   * Mirrors the device's content-notification property. When it is false, doRefresh shows the
   * noDeck placeholder and blanks both labels.
   */
  private boolean contentAvailable;
  
  // For setting from the property sheet.
  private File sourceFile = null;

  // Internal status tracking.
  private boolean dirty = false;

  // Convenience actions that must be integrated with the menu system.
  private AbstractAction copyAction = null;

  // Cached class used for resource lookups.
  static Class wmlDeckViewClass;

  /**
   * Delegates to the context constructor with the shared browser context.
   */
  public WMLDeckView() {
    // Instantiate a new WMLDeckView for the shared browser context.
    this(BrowserContext.sharedInstance());
    return;
  }

  public WMLDeckView(BrowserContext context) {
    // The vertical gap of 3 separates the scroll pane in the centre from the control panel placed
    // south.
    super(new BorderLayout(0, 3));

    viewScroller = new JScrollPane();
    add(viewScroller, BorderLayout.CENTER);

    textView = EditorFactory.EditorPaneFactory.getEditorPane("text/vnd.wap.wml");
    // textView is not editable, so a key press with no modifiers asks whether to open the text in
    // an editor instead; this is skipped in byte-code view. A yes answer hands textBuffer to
    // pipeIntoEditor.
    textView.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent event) {
        if ((event.getModifiers() == 0) &&
            !bytecodeViewLabel.equals(currentView) &&
            (Toolkit.getApplicationWindow().
             showConfirmDialog(getString(EDIT_QUESTION_TEXT),
                               getString(EDIT_QUESTION_TITLE),
                               JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
          pipeIntoEditor();
        }
        return;
      }
    });
    textView.setEditable(false);
    copyAction = new DefaultEditorKit.CopyAction();

    // Node text depends on type. WMLContent is shown as its raw content, quoted and escaped by
    // getDisplayableString, so a tab inside text appears as \t. WMLElement is shown by getAsText,
    // and any other value by toString.
    treeView = new JTree() {
      public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String newValue;
        if (value instanceof WMLContent) {
          newValue = getDisplayableString(((WMLContent) value).getRawContent());
        }
        else if (value instanceof WMLElement) {
          newValue = ((WMLElement) value).getAsText();
        }
        else {
          newValue = value.toString();
        }
        return newValue;
      }
    };
    treeView.setFont(LookFactory.getStandardCodeFont());
    treeView.setEditable(false);
    // A null selection model makes JTree use an empty model, so no row can be selected.
    treeView.setSelectionModel(null);
    treeView.setScrollsOnExpand(true);
    // The root node is hidden, and root handles let its top-level children still expand and
    // collapse.
    treeView.setRootVisible(false);
    treeView.setShowsRootHandles(true);

    noDeck = new JTextArea(getString(NO_DECK_TEXT));
    noDeck.setEnabled(false);
    noDeck.setFont(LookFactory.getStandardBoldFont());
    
    // The control panel must exist before setObject, because populateViewOptions and doRefresh use
    // the combo box, the labels and the resolved view label strings it creates.
    add(createControlPanel(), BorderLayout.SOUTH);
    setObject(context);
    
    // The new value is cast to Boolean, so this listener expects the device property to carry a
    // Boolean.
    DeviceManager.addPropertyChangeListener("device.browser.sends-content-notifications", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        setContentUpdates(((Boolean) event.getNewValue()).booleanValue());
        return;
      }
    });
    // Applies the property's current value at once and treats a missing value as true. Both paths
    // go through setContentUpdates, which defers the UI work to the Swing thread.
    setContentUpdates(((Boolean) DeviceManager.getProperties().getValue("device.browser.sends-content-notifications", new Boolean(true))).booleanValue());

    return;
  }

  /**
   * A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers such as getString
   * need no checked-exception handling.
   */
  static Class classForName(String name) {
    // Make a class literal from a string
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException caught) {
      throw new NoClassDefFoundError(caught.getMessage());
    }
  }
  
  /**
   * Builds a two-row GridBag panel. The first row holds the URL title and URL label. The second
   * row holds the view title, the combo box, the edit button and the statistics label, which takes
   * the remaining width. It also resolves the view labels that the rest of the class compares
   * against.
   */
  private Component createControlPanel() {
    urlLabel = new JLabel(" ", JLabel.LEFT);
    urlLabel.setBorder(BorderFactory.createCompoundBorder(LookFactory.loweredBorder(),
                                                          BorderFactory.createEmptyBorder(0, 2, 0, 2)));

    JLabel urlTitleLabel = new JLabel(getString(URL_LABEL), JLabel.RIGHT);
    urlTitleLabel.setLabelFor(urlLabel);

    JLabel viewTitleLabel = new JLabel(getString(VIEW_LABEL), JLabel.RIGHT);

    deckStatsLabel = new JLabel(" ", JLabel.CENTER);
    deckStatsLabel.setBorder(BorderFactory.createCompoundBorder(LookFactory.loweredBorder(),
                                                                BorderFactory.createEmptyBorder(0, 2, 0, 2)));

    sourceViewLabel = getString(SOURCE_VIEW);
    decodedViewLabel = getString(DECODED_VIEW);
    bytecodeViewLabel = getString(BYTECODE_VIEW);
    treeViewLabel = getString(TREE_VIEW);
    
    comboBox = new JComboBox();
    // A deck and a non-null choice are needed before the choice becomes currentView and a refresh
    // runs. The source choice is ignored when the deck has no source text. The edit button is
    // disabled for the byte-code and tree views, and copy is disabled for the tree view.
    comboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JComponent source;
        if ((source = (JComponent) event.getSource()) == comboBox) {
          String choice;
          if ((choice = (String) comboBox.getSelectedItem()) != null) {
            WMLDeck deck;
            if ((((deck = currentDeck) != null) &&
                 (!choice.equals(sourceViewLabel) ||
                  (deck.getSource() != null)))) {
              currentView = choice;
              doRefresh();
            }
            editButton.setEnabled(!(choice.equals(bytecodeViewLabel) || choice.equals(treeViewLabel)));
            copyAction.setEnabled(!choice.equals(treeViewLabel));
          }
        }
        return;
      }
    });

    editButton = new JButton(getString(EDIT_LABEL));
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (currentDeck != null) {
          pipeIntoEditor();
        }
        return;
      }
    });

    JPanel panel = new JPanel();
    GridBagConstraints constraints = new GridBagConstraints();
    GridBagLayout layout = new GridBagLayout();
    
    panel.setLayout(layout);
    panel.setBorder(LookFactory.wideBorder());
    
    // The bottom inset of 3 on first-row cells separates the two rows.
    constraints.insets = new Insets(0, 0, 3, 2);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.fill = GridBagConstraints.NONE;
    layout.setConstraints(urlTitleLabel, constraints);
    panel.add(urlTitleLabel, constraints);
    
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 0, 3, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(urlLabel, constraints);
    // This is added without constraints, but the layout.setConstraints call above has already
    // registered them for this component, so the layout still uses them.
    panel.add(urlLabel);
    
    constraints.insets = new Insets(0, 0, 0, 2);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = 1;
    constraints.fill = GridBagConstraints.NONE;
    layout.setConstraints(viewTitleLabel, constraints);
    panel.add(viewTitleLabel, constraints);
    
    // The combo is still empty here; its longest label as prototype keeps the width it needs.
    comboBox.setPrototypeDisplayValue(bytecodeViewLabel);
    // The edit button and combo box are sized together, passing the height
    // LookFactory.getSmallestHeight reports for the pair.
    LookFactory.equalizeSize(editButton,
                             comboBox,
                             -1,
                             LookFactory.getSmallestHeight(editButton, comboBox, null));
    
    constraints.insets = new Insets(0, 0, 0, 0);
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(comboBox, constraints);
    panel.add(comboBox);
    
    constraints.insets = new Insets(0, 5, 0, 5);
    // RELATIVE makes the edit button the next-to-last cell of the row, so the REMAINDER statistics
    // label below closes it.
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.NONE;
    layout.setConstraints(editButton, constraints);
    panel.add(editButton);
    
    constraints.insets = new Insets(0, 0, 0, 0);
    constraints.anchor = GridBagConstraints.EAST;
    // weightx 1 gives all extra horizontal space in the second row to the statistics label.
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(deckStatsLabel, constraints);
    panel.add(deckStatsLabel);
    
    return panel;
  }
  
  /**
   * Empties textBuffer first, so each call replaces the previous text. For a null deck the buffer
   * is left empty. Otherwise it writes the XML preamble, the doctype, a comment naming the deck
   * URL, one comment per disclaimer line, and then the deck's own element dump.
   */
  private void decodeWMLDeck(WMLDeck deck) {
    if (textBuffer == null) {
      textBuffer = new StringBuffer();
    }
    else {
      if (textBuffer.length() > 0) {
        textBuffer.delete(0, textBuffer.length());
      }
    }

    if (deck != null) {
      PrintWriter writer = getTextWriter();
      String[] linefeedTokens;
      int index;
      
      writer.println(XML_PREAMBLE);
      writer.println(deck.getDoctypeString());
      writer.println();
      
      writer.println(new StringBuffer("<!-- Deck Source: \"").
                     append(deck.getURL()).
                     append("\" -->").
                     toString());
      // Each piece PropertyEditors.tokenize returns for the line-break delimiters becomes its own
      // XML comment line, so a multi-line disclaimer never spans a comment.
      linefeedTokens = PropertyEditors.tokenize(getString(DISCLAIMER), "\n\r");
      for (index = 0; index < linefeedTokens.length; index ++) {
        writer.println(new StringBuffer("<!-- ").
                       append(linefeedTokens[index]).
                       append(" -->").
                       toString());
      }
      
      writer.println();
      
      // dumpElement writes through the same PrintWriter, so the element text lands in textBuffer
      // after the header.
      deck.dumpElement(writer);
    }
    return;
  }
  
  /**
   * With no current deck this returns without changes. Otherwise it renders the chosen view, or
   * the placeholder when content is unavailable, and then updates or clears the URL and statistics
   * labels.
   */
  final void doRefresh() {
    WMLDeck deck;
    
    if ((deck = currentDeck) != null) {
      // Display the selected aspect of the compiled language:
      if (!contentAvailable) {
        // Content being unavailable takes priority over whichever view is selected.
        viewScroller.setViewportView(noDeck);
      }
      else if (decodedViewLabel.equals(currentView)) {
        // The decoded view regenerates the text on every refresh, so it follows the current deck
        // state.
        decodeWMLDeck(deck);
        textView.setText(textBuffer.toString());
        textView.setCaretPosition(0);
        viewScroller.setViewportView(textView);
      }
      else if (sourceViewLabel.equals(currentView)) {
        textView.setText(deck.getSource());
        textView.setCaretPosition(0);
        viewScroller.setViewportView(textView);
      }
      else if (bytecodeViewLabel.equals(currentView)) {
        // Show the byte code as text.
        textView.setText(LookFactory.convertByteCodeToString(deck.getByteCode()));
        textView.setCaretPosition(0);
        viewScroller.setViewportView(textView);
      }
      else if (treeViewLabel.equals(currentView)) {
        // The tree view also decodes, which keeps textBuffer current for save even though the tree
        // itself comes from getTreeModel.
        decodeWMLDeck(deck);
        treeView.setModel(deck.getTreeModel());
        // Expand the tree to show ALL levels.
        for (int treeIndex = 0; treeIndex < treeView.getRowCount(); treeIndex ++) {
          treeView.expandRow(treeIndex);
        }
        viewScroller.setViewportView(treeView);
      }
      // Update the summary data.
      if (contentAvailable) {
        String url = deck.getURL().toExternalForm();
        WMLCard card;
        String cardName;
        String cardLabel;
        int hashPos;
        
        // Drops any fragment, so a.wml#x becomes a.wml, before the current card's id is appended
        // back.
        if ((hashPos = url.lastIndexOf('#')) >= 0) {
          // Grab the part of the URL just to the left of the card switch.
          url = url.substring(0, hashPos);
        }
        // Grab the current card for information display.
        if ((card = deck.getCurrentCard()) == null) {
          // Try the first card, if no special card is current.
          card = deck.getCardAt(0);
        }
        cardName = (card != null) ? card.getId() : null;
        if ((card != null) && (cardName != null)) {
          url = new StringBuffer(url).append("#").append(cardName).toString();
        }
        urlLabel.setText(url);
        // The label is the quoted card id when there is one. Failing that it is Card# with a
        // 1-based index, so index 0 shows Card#1, or ? when there is no card at all.
        cardLabel = (cardName != null) ? new StringBuffer("\"").append(cardName).append("\"").toString() : ((card != null) ? new StringBuffer("Card#").append(card.getCardIndex() + 1).toString() : "?");
        deckStatsLabel.setText(new StringBuffer(getString(CARD_LABEL)).
                               append(": ").
                               append(cardLabel).
                               append(", ").
                               append(getString(VERSION_LABEL)).
                               append(deck.getVersion()).
                               append(", ").
                               append(getSizeLabel(getString(SOURCE_LABEL),
                                                   deck.getSourceSize(),
                                                   getString(SOURCE_UNITS))).
                               append(", ").
                               append(getSizeLabel(getString(BINARY_LABEL),
                                                   deck.getBinarySize(),
                                                   getString(BINARY_UNITS))).
                               append(", ").
                               append(deck.getEncoding()).
                               toString());
      }
      else {
        urlLabel.setText("");
        deckStatsLabel.setText("");
      }
      
      // Every refresh with a deck marks the panel dirty, even when nothing changed.
      dirty = true;
      repaint();
    }
    return;
  }
  
  public AbstractAction getCopyAction() {
    return copyAction;
  }
  
  public AbstractAction getCutAction() {
    return null;
  }
  
  /**
   * The tree is the view chosen at start and whenever a requested view cannot be used.
   */
  private String getDefaultViewType() {
    return treeViewLabel;
  }
  
  static String getDisplayableString(String value) {
    StringBuffer buffer = new StringBuffer();
    
    if (value != null) {
      buffer.append('"');
      for (int index = 0; index < value.length(); index ++) {
        char character = value.charAt(index);
        
        if (character == '\0') {
          buffer.append("\\0");
        }
        else if (character == '\n') {
          buffer.append("\\n");
        }
        else if (character == '\r') {
          buffer.append("\\r");
        }
        else if (character == '\t') {
          buffer.append("\\t");
        }
        else if (character == '"') {
          buffer.append("\\\"");
        }
        else if (character == '\'') {
          buffer.append("\\'");
        }
        else if ((((int) character) < 0x80) && !Character.isISOControl(character)) {
          // Simple pass-through.
          buffer.append(character);
        }
        else if (((int) character) < 0x100) {
          // Dump as two-digit escape hex.
          buffer.append("\\x");
          buffer.append(Integer.toString((character >> 4) & 0xf, 16).toUpperCase());
          buffer.append(Integer.toString(character & 0xf, 16).toUpperCase());
        }
        else {
          // Dump as four-digit escape hex.
          buffer.append("\\u");
          buffer.append(Integer.toString((character >> 12) & 0xf, 16).toUpperCase());
          buffer.append(Integer.toString((character >> 8) & 0xf, 16).toUpperCase());
          buffer.append(Integer.toString((character >> 4) & 0xf, 16).toUpperCase());
          buffer.append(Integer.toString(character & 0xf, 16).toUpperCase());
        }
      }
      buffer.append('"');
    }
    else {
      buffer.append("null");
    }
    
    return buffer.toString();
  }
  
  public FileFilter getFileFilter() {
    // Only the byte-code view uses the hex-binary filter; the other views use the WML filter.
    // getFileSuffix makes the same choice.
    if (bytecodeViewLabel.equals(currentView)) {
      return FilingManager.WML_HEXBINARY;
    }
    else {
      return FilingManager.WML_FILES;
    }
  }
  
  public String getFileSuffix() {
    if (bytecodeViewLabel.equals(currentView)) {
      return ".wmlh";
    }
    else {
      return ".wml";
    }
  }
  
  public static String getLongTitle() {
    return getString(LONG_TITLE);
  }
  
  public AbstractAction getPasteAction() {
    return null;
  }
  
  public AbstractAction getRedoAction() {
    return null;
  }
  
  /**
   * A prefix or units that is null or empty is left out together with its space. A value of zero
   * or less shows the unknown-size text instead of a number, so a prefix Source with 0 and units
   * bytes gives Source followed by that text and bytes.
   */
  private String getSizeLabel(String prefix, int value, String units) {
    StringBuffer buffer = new StringBuffer();
    
    if ((prefix != null) && (prefix.length() > 0)) {
      buffer.append(prefix);
      buffer.append(" ");
    }
    buffer.append((value > 0) ? Integer.toString(value) : getString(UNKNOWN_SIZE));
    if ((units != null) && (units.length() > 0)) {
      buffer.append(" ");
      buffer.append(units);
    }
    
    return buffer.toString();
  }
  
  /**
   * Answers the file that's currently being displayed by the component,
   * if any.
   *
   * @return the File for the content.
   */
  public File getSourceFile() {
    return sourceFile;
  }
  
  static String getString(String key) {
    // The class literal is resolved once and cached in wmlDeckViewClass, so resource lookups after
    // the first skip Class.forName.
    return Resources.getString(((wmlDeckViewClass != null) ? wmlDeckViewClass : (wmlDeckViewClass = classForName("com.nokia.wap.sdk.gui.WMLDeckView"))), null, key);
  }
  
  /**
   * Created once and reused. Its Writer reads the textBuffer field on every write, so text always
   * goes to whichever buffer the field holds. close and flush do nothing, so the writer stays
   * usable across decodes.
   */
  private PrintWriter getTextWriter() {
    if (textWriter == null) {
      textWriter = new PrintWriter(new Writer() {
        public void close() {
        }
        
        public void flush() {
        }
        
        public void write(char[] buffer, int off, int len) {
          textBuffer.append(new String(buffer, off, len));
          return;
        }
      });
    }
    
    return textWriter;
  }
  
  public static String getTitle() {
    return getString(SHORT_TITLE);
  }
  
  public AbstractAction getUndoAction() {
    return null;
  }
  
  public boolean isDirty() {
    return dirty;
  }
  
  final void pipeIntoEditor() {
    // The editor receives textBuffer, the text from the last decodeWMLDeck, or empty text if
    // nothing has been decoded yet.
    StringReader reader = new StringReader((textBuffer != null) ? textBuffer.toString() : "");
    
    Toolkit.getToolkitUI().createNewEditor(null, reader, "text/vnd.wap.wml");
    return;
  }
  
  /**
   * Rebuilds the combo box for the current deck and keeps the requested view where possible. A
   * null request, or a source request when the deck has no source, falls back to the tree view.
   * The source entry is offered only when source exists. currentView is reset to null first and
   * afterwards reads back whatever the combo box actually selected; with no deck that is null.
   */
  final void populateViewOptions(String viewType) {
    if (comboBox.getItemCount() > 0) {
      comboBox.removeAllItems();
    }
    currentView = null;
    
    WMLDeck deck;
    if ((deck = currentDeck) != null) {
      if (viewType == null) {
        viewType = getDefaultViewType();
      }
      else if (sourceViewLabel.equals(viewType) &&
               (deck.getSource() == null)) {
        // Switch current view type to default, if appropriate.
        viewType = getDefaultViewType();
      }
      comboBox.addItem(treeViewLabel);
      comboBox.addItem(decodedViewLabel);
      comboBox.addItem(bytecodeViewLabel);
      if (deck.getSource() != null) {
        comboBox.addItem(sourceViewLabel);
      }
      
      comboBox.setSelectedItem(viewType);
    }
    
    currentView = (String) comboBox.getSelectedItem();
    return;
  }

  /**
   * Save the currently displayed data into the file this component
   * is displaying, if any.  Otherwise, throw an IOException.
   */
  public void save() throws IOException {
    // Writes textBuffer, not necessarily the view on screen, to sourceFile using the configured
    // file encoding. A missing file name is reported as an IOException.
    if (sourceFile != null) {
      FileOutputStream fileStream;
      PrintWriter writer;
      StringBuffer buffer;
      BufferedReader reader;
      String line;
      String text;
      
      try {
        fileStream = new FileOutputStream(sourceFile);
        // Make a streamwriter that encodes non-ASCII character appropriately.
        String encoding = CharacterEncoding.getFileEncoding().getJavaName();

        // Create the appropriate Writer to handle character encoding.
        writer = new PrintWriter(new OutputStreamWriter(fileStream, encoding));

        // Dump the current view's data.
        text = (textBuffer != null) ? textBuffer.toString() : "";
        
        reader = new BufferedReader(new StringReader(text));
        buffer = new StringBuffer();
        
        try {
          // Reading line by line normalises every line ending to a single newline and gives the
          // last line a newline even if the text lacked one.
          for (line = reader.readLine();
               line != null;
               line = reader.readLine()) {
            buffer.append(line);
            buffer.append('\n');
          }
        }
        catch (IOException caught) {
        }
        
        writer.print(buffer.toString());
        writer.flush();
        writer.close();
        // PrintWriter swallows write errors, so checkError after close is the only way a failed
        // write surfaces. A failed write becomes an IOException and leaves dirty set.
        if (writer.checkError()) {
          throw new IOException("Error writing file.");
        }
        dirty = false;
      }
      catch (IOException caught) {
        throw(caught);
      }
    }
    else {
      throw new IOException("File name not defined.");
    }
    return;
  }

  /**
   * The flag is set immediately on the calling thread. The control updates and the refresh that
   * reads it are queued for the Swing thread.
   */
  private void setContentUpdates(boolean enabled) {
    contentAvailable = enabled;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        urlLabel.setEnabled(contentAvailable);
        comboBox.setEnabled(contentAvailable);
        deckStatsLabel.setEnabled(contentAvailable);
        editButton.setEnabled(contentAvailable);
        doRefresh();
        return;
      }
    });
    return;
  }
  
  /**
   * The argument is not read. The deck comes from WMLDeck.getCurrentDeck, and changes arrive
   * through a listener registered with WMLDeck itself.
   */
  public void setObject(Object object) {
    // Retrieve the default deck and monitor any changes.
    currentDeck = WMLDeck.getCurrentDeck();
    contextListener = new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent event) {
        // Apply the change on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // A new deck rebuilds the view list, keeping the current view when it still applies,
            // before refreshing. A card change only needs a refresh, which rewrites the URL anchor
            // and the card label.
            if ("currentDeck".equals(event.getPropertyName())) {
              // Update whatever the status has been modified to be.
              currentDeck = (WMLDeck) event.getNewValue();
              populateViewOptions(currentView);
              doRefresh();
            }
            else if ("currentCard".equals(event.getPropertyName())) {
              // Write the current deck data and the current_card anchor.
              doRefresh();
            }
          }
        });
        return;
      }
    };
    WMLDeck.addPropertyChangeListener(contextListener);
    // Starts in the tree view and renders once, so the panel is filled before any change event
    // arrives.
    populateViewOptions(getDefaultViewType());
    doRefresh();
    return;
  }

  /**
   * Establishes the file this component is supposed to be displaying and
   * by extension, saving.
   *
   * @param file the File for the content.
   */
  public void setSourceFile(File file) {
    // Only save reads this, so setting it changes the save target but not what is displayed.
    sourceFile = file;
  }
}
