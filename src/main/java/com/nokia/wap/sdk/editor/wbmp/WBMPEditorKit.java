/*
 * Builds a Swing bitmap editor around one EditModel: a toolbar of undo/redo, clipboard,
 * drawing-tool, stroke-width, pen and fill controls, a scroll pane holding the edit component, and
 * a status panel with zoom and cursor coordinates. Toolbar listeners write drawing attributes into
 * the model's EditAttributesBus, while the tool radio buttons send their action commands to an
 * ActionsManager that also receives the edit component's mouse events. An UndoManager records the
 * model's undoable edits and re-enables or disables the undo and redo actions after every change.
 * Cut and copy put a BufferedImage from the model on the system clipboard with this kit as owner,
 * and paste reads that flavor back into the model. The constructor wires everything before calling
 * resetEditor, and doClose detaches listeners and nulls the edit component and actions, so the kit
 * should not be used after it.
 */
package com.nokia.wap.sdk.editor.wbmp;

import com.nokia.wap.sdk.editor.wbmp.actions.ActionsManager;
import com.nokia.wap.sdk.editor.wbmp.model.EditAttributesBus;
import com.nokia.wap.sdk.editor.wbmp.model.EditModel;
import com.nokia.wap.sdk.util.ComponentBox;
import com.nokia.wap.sdk.util.ImageTransferable;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.Resources;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/**
    WBMPEditKit OWNS editable model and is responsible for building UI's.
    Typical invocation
    <pre>
    
            WBMPEditorKit kit = new WBMPEditorKit();
            JFrame editFrame = new JFrame();
            JComponent wp = kit.getWorkPanel();
            editFrame.getContentPane().add(wp, BorderLayout.CENTER);
            editFrame.getContentPane().add(kit.getControlsPanel(),        
               BorderLayout.NORTH);
            editFrame.getContentPane().add(kit.getCoordinatesPanel(),    
               BorderLayout.SOUTH);
            JMenuBar menuBar = make a menu bar
            editFrame.setJMenuBar(menuBar);
            ...
     
                                                                        
    </pre>

    WBMPEditorKit defines a number of actions, but these are exposed
    only for reference. Clients of this kit should define their
    own menu items and buttons and attach these actions as they wish.
  */

public class WBMPEditorKit implements ClipboardOwner {
    /**
     * Column count for the width and height text fields in the new-size dialog.
     */
    private static final int DIMENSION_TEXT_LENGTH = 4;

    /**
     * These constants hold resource keys, assigned in the static block at the end of the class;
     * getString and getIcon resolve them against this class, so the shown text and icons come from
     * resources, not from these values.
     */
    private static final String PEN_LABEL;
    private static final String FILL_LABEL;


    private static final String CUT;
    private static final String COPY;
    private static final String PASTE;
    private static final String UNDO;
    private static final String REDO;

    private static final String DRAW_BOX;
    private static final String DRAW_CIRCLE;
    private static final String DRAW_LINE;
    private static final String DRAW_BIT;
    private static final String SELECT;

    private static final String UP;
    private static final String DOWN;

    private static final String PEN_LABEL_TT;
    private static final String FILL_LABEL_TT;

    private static final String CUT_TT;
    private static final String COPY_TT;
    private static final String PASTE_TT;
    private static final String UNDO_TT;
    private static final String REDO_TT;

    private static final String DRAW_BOX_TT;
    private static final String DRAW_CIRCLE_TT;
    private static final String DRAW_LINE_TT;
    private static final String DRAW_BIT_TT;
    private static final String SELECT_TT;

    private static final String UP_TT;
    private static final String DOWN_TT;
    private static final String WIDTH_TT;


    private static final String LINE_COLOR_TT;    
    private static final String TEXTURES_TT;

    private static final String TEXTURES_DIR;


    private static final String MAKENEW_TEXT;
    private static final String MAKENEW_TITLE;
    private static final String MAKENEW_LABEL_WIDTH;
    private static final String MAKENEW_LABEL_HEIGHT;
    /**
     * Copies the model's size into this kit's fields, which the coordinate display uses as bounds,
     * and into the static fields that prefill the new-size dialog of every kit. Change events
     * whose source is not this kit's model are ignored.
     */
    private final ChangeListener sizeListener = 
	new ChangeListener() {
	public void stateChanged(ChangeEvent e) {
	    if(e.getSource() == wbmpModel_) {
		Dimension d = ((EditModel)(e.getSource())).getSize();
		modelWidth_ = d.width;
		modelHeight_ = d.height;
		systemWideWidth = d.width;
		systemWideHeight =d.height;
	    }
	}
    };


    /**
     * Created in the field initializer so that the constructor can hand it to the ActionsManager
     * and the scroll pane before anything else is built.
     */
    private WbmpEditComponent mainComp_ = new WbmpEditComponent();
    private EditModel wbmpModel_;
    private EditAttributesBus attBus_;
    private ActionsManager actions_;
    private UndoManager undoManager_;
    /**
     * The platform-wide clipboard, shared with other applications; this kit registers as owner
     * when it writes, so lostOwnership is called when something else replaces the contents.
     */
    private Clipboard clipboard_ = Toolkit.getDefaultToolkit().getSystemClipboard();

    private final JPanel coordinatesPanel_ = new JPanel();
    private final JToolBar controlsPanel_ = new JToolBar();
    private final JScrollPane workScrollPane_ = 
	new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    private JComboBox zoomMenu_, penMenu_;
    /**
     * Both stay -1 until sizeListener sees a change event; while they are -1, any mouse x of 0 or
     * more exceeds the width, so the status bar shows "--".
     */
    private int modelHeight_ = -1, modelWidth_ = -1;

    /**
     * Static, so a new-size dialog in any kit is prefilled with the last size reported by any
     * kit's model; -1 leaves the field blank.
     */
    private static int systemWideHeight = -1, systemWideWidth = -1;    

    private final JLabel xLabel = new JLabel("X: "), yLabel = new JLabel("Y: ");
    /**
     * One dialog panel is built in the constructor and reused by every makeNew call, so the text
     * fields keep their last values until makeNew overwrites them.
     */
    private final JPanel newSizeDialogPanel_ = new JPanel(new BorderLayout(), true);
    // new size as requested by the user through dialog
    private final JTextField newSizeHeight_ = new JTextField(DIMENSION_TEXT_LENGTH);
    private final JTextField newSizeWidth_ = new JTextField(DIMENSION_TEXT_LENGTH);
    private WbmpSpecialtyComponents.PenLabel penLabel_;
    private final JTextField strokeWidth_ = new JTextField(3);
    private JButton strokeIncrease_, strokeDecrease_;
    /**
     * Current pen width as shown in strokeWidth_; 0 means no outline stroke, in which case
     * StrokeEntryAdapter sets a null stroke.
     */
    private int stroke_ = 1;
    private JComboBox patternMenu_;
    /**
     * Kept as a field because resetEditor clicks it to make the bit tool the selected tool.
     */
    private final JRadioButton drawbit = new JRadioButton(getIcon(DRAW_BIT));
    /**
     * These initializers pass this before the constructor body runs; each helper only stores the
     * reference, so they do not touch fields that are not yet set.
     */
    private CoordsDisplayMouseMotionAdapter mm = new CoordsDisplayMouseMotionAdapter(this);
    private CutAction cutAction = new CutAction(this);
    private CopyAction copyAction = new CopyAction(this);
    private PasteAction pasteAction = new PasteAction(this);
    private UndoAction undoAction_ = new UndoAction(this);
    private RedoAction redoAction_ = new RedoAction(this);

    public WBMPEditorKit() {
        wbmpModel_ = new EditModel();

        actions_ = new ActionsManager(mainComp_);
        attBus_ = wbmpModel_.getEditAttributesBus();
        // Each override calls the superclass first and then setUndoRedo, so the undo and redo
        // actions follow canUndo and canRedo after every undo, redo or newly recorded edit.
        this.undoManager_ = new UndoManager() {
            public void redo() throws CannotRedoException {
                super.redo();
                setUndoRedo();
            }

            public void undo() throws CannotRedoException {
                super.undo();
                setUndoRedo();
            }

            public void undoableEditHappened(UndoableEditEvent e) {
                super.undoableEditHappened(e);
                setUndoRedo();
            }
        };
        
        this.workScrollPane_.setViewportView(this.mainComp_);
	// Keeps modelWidth_ and modelHeight_ and the shared default size in step with the model.
	wbmpModel_.addChangeListener(sizeListener);
                
        // Select, bit and line tools disable the fill pattern selector; box and circle enable it,
        // so fill can only be picked for shapes that have an inside.
        PatternOffAction patternOff = new PatternOffAction();
        PatternOnAction patternOn = new PatternOnAction();
        
        coordinatesPanel_.setLayout(new BoxLayout(coordinatesPanel_, 
            BoxLayout.X_AXIS));
        coordinatesPanel_.setBorder(LookFactory.wideBorder());

        // The zoom combo box belongs to the edit component; it is only placed in the status panel
        // here.
        zoomMenu_ = mainComp_.getScalingComboBox();
        coordinatesPanel_.add(new JLabel(" zoom: "));
        coordinatesPanel_.add(zoomMenu_);
        coordinatesPanel_.add(Box.createHorizontalGlue());

        // The two labels get fixed-width wrappers so their width does not jump as the coordinate
        // text changes length.
        xLabel.setBorder(LookFactory.loweredBorder());
        yLabel.setBorder(LookFactory.loweredBorder());
        coordinatesPanel_.add(ComponentBox.createHorizontalStrutComponent(xLabel, 60));
        coordinatesPanel_.add(Box.createHorizontalStrut(2));
        coordinatesPanel_.add(ComponentBox.createHorizontalStrutComponent(yLabel, 60));
                
        newSizeDialogPanel_.add("North", new JLabel(getString(MAKENEW_TEXT)));
        
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.add(new JLabel(getString(MAKENEW_LABEL_WIDTH)));
        p.add(newSizeWidth_);
        p.add(new JLabel(getString(MAKENEW_LABEL_HEIGHT)));
        p.add(newSizeHeight_);
        newSizeDialogPanel_.add("Center", p);
        
        // JToolBar.add(Action) returns the button it made; its text is cleared so only the
        // action's icon shows, and the tooltip is set from the resource key.
        final JButton undo = controlsPanel_.add(undoAction_);
        undo.setText(null);
        undo.setMargin(new Insets(0,0,0,0));
        undo.setBorderPainted(false);
        undo.setToolTipText(getString(UNDO_TT));
        
        final JButton redo = controlsPanel_.add(redoAction_);
        redo.setMargin(new Insets(0,0,0,0));
        redo.setBorderPainted(false);
        redo.setText(null);
        redo.setToolTipText(getString(REDO_TT));
                    
        this.controlsPanel_.addSeparator();
                    
        final JButton cut = controlsPanel_.add(cutAction);
        cut.setMargin(new Insets(0,0,0,0));
        cut.setBorderPainted(false);
        cut.setText(null);
        cut.setToolTipText(getString(CUT_TT));
        
        final JButton copy = controlsPanel_.add(copyAction);
        copy.setMargin(new Insets(0,0,0,0));
        copy.setBorderPainted(false);
        copy.setText(null);
        copy.setToolTipText(getString(COPY_TT));
        
        final JButton paste = controlsPanel_.add(pasteAction);
        paste.setMargin(new Insets(0,0,0,0));
        paste.setBorderPainted(false);
        paste.setText(null);
        paste.setToolTipText(getString(PASTE_TT));
        
        this.controlsPanel_.addSeparator();
        
        // The group keeps exactly one drawing tool selected at a time.
        ButtonGroup bg = new ButtonGroup();
        
        final JRadioButton select = new JRadioButton(getIcon(SELECT));
        select.setHorizontalAlignment(JRadioButton.CENTER);
        select.setBorderPainted(true);
        select.setToolTipText(getString(SELECT_TT));
	// The action command is what ActionsManager receives to tell the tools apart; each tool button
	// also gets a pattern on or off listener.
	select.setActionCommand("select");
        controlsPanel_.add(select);
        bg.add(select);   
        
        select.addActionListener(actions_);
        select.addActionListener(patternOff);
        
        this.controlsPanel_.addSeparator();
        
            drawbit.setHorizontalAlignment(drawbit.CENTER);
            drawbit.setBorderPainted(true);
            drawbit.setToolTipText(getString(DRAW_BIT_TT));
            drawbit.setActionCommand("bit");
            controlsPanel_.add(drawbit);
            bg.add(drawbit);
            
            drawbit.addActionListener(actions_);
            drawbit.addActionListener(patternOff);
                    
            final JRadioButton line = new JRadioButton(getIcon(DRAW_LINE));
            line.setHorizontalAlignment(line.CENTER);
            line.setBorderPainted(true);
            line.setToolTipText(getString(DRAW_LINE_TT));
            line.setActionCommand("line");
            controlsPanel_.add(line);
            bg.add(line);
            
            line.addActionListener(actions_);
            line.addActionListener(patternOff);
                
            final JRadioButton box = 
                new JRadioButton(getIcon(DRAW_BOX));
            box.setHorizontalAlignment(box.CENTER);
            box.setBorderPainted(true);
            box.setToolTipText(getString(DRAW_BOX_TT));
            box.setActionCommand("box");
            controlsPanel_.add(box);
            bg.add(box);

            box.addActionListener(actions_);
            box.addActionListener(patternOn);
                
            final JRadioButton circle = 
                new JRadioButton(getIcon(DRAW_CIRCLE));
            circle.setHorizontalAlignment(circle.CENTER);
            circle.setBorderPainted(true);
            circle.setToolTipText(getString(DRAW_CIRCLE_TT));
            circle.setActionCommand("circle");
            controlsPanel_.add(circle);
            bg.add(circle);

            circle.addActionListener(actions_);
            circle.addActionListener(patternOn);
                
            this.controlsPanel_.addSeparator();

            // The field starts from stroke_ and is later set to 1 by resetEditor, which posts an
            // action event so the width actually reaches the attributes bus.
            this.strokeWidth_.setText(String.valueOf(this.stroke_));
            this.strokeWidth_.setToolTipText(getString(WIDTH_TT));
                    
            
            
            this.strokeIncrease_ = new JButton(getIcon(UP));
            this.strokeIncrease_.setMargin(new Insets(1,0,0,1));
            this.strokeIncrease_.setBorder(BorderFactory.createEmptyBorder());

            this.strokeIncrease_.setContentAreaFilled(true);
            this.strokeIncrease_.setToolTipText(getString(UP_TT));

            this.strokeDecrease_ = new JButton(getIcon(DOWN));
            this.strokeDecrease_.setMargin(new Insets(0,0,1,1));
            this.strokeDecrease_.setBorder(BorderFactory.createEmptyBorder());

            this.strokeDecrease_.setContentAreaFilled(true);
            this.strokeDecrease_.setToolTipText(getString(DOWN_TT));
                    
            
            final Box ud = Box.createVerticalBox();
                    
            // The pen label is given the attributes bus and is repainted whenever stroke or pen
            // color changes, so it can draw the current pen.
            this.penLabel_ = new WbmpSpecialtyComponents.PenLabel(" ", getIcon(PEN_LABEL), 
                JLabel.LEFT, this.attBus_);
            penLabel_.setToolTipText(getString(PEN_LABEL_TT));
            this.controlsPanel_.add(this.penLabel_);
            this.controlsPanel_.add(this.strokeWidth_);
            ud.add(this.strokeIncrease_);
            ud.add(this.strokeDecrease_);
            this.controlsPanel_.add(ud);
            this.controlsPanel_.add(penMenu_ = new WbmpSpecialtyComponents.PenSelector());
            this.penMenu_.setToolTipText(getString(LINE_COLOR_TT));
            this.controlsPanel_.addSeparator();


            JComponent b = new JLabel(getIcon(FILL_LABEL));
            b.setToolTipText(getString(FILL_LABEL_TT));
                    
            this.controlsPanel_.add(b);
            // The pattern selector is given the textures directory resolved from resources; its
            // index 0 is treated by PatternEntryAdapter as no fill.
            this.controlsPanel_.add(patternMenu_ = new WbmpSpecialtyComponents.PatternSelector(getString(TEXTURES_DIR)));
            this.patternMenu_.setToolTipText(getString(TEXTURES_TT));
            this.controlsPanel_.addSeparator();
            this.controlsPanel_.add(Box.createHorizontalGlue());            
        

        // Listeners are attached only after every control exists, because the adapters reference
        // strokeDecrease_, penMenu_, penLabel_ and patternMenu_.
        StrokeEntryAdapter penAdapter = new StrokeEntryAdapter();
        strokeWidth_.addActionListener(penAdapter);
                
        PatternEntryAdapter patternAdapter = new PatternEntryAdapter();
        this.patternMenu_.addActionListener(patternAdapter);

        PenEntryAdapter penEntryAdapter = new PenEntryAdapter();
        penMenu_.addActionListener(penEntryAdapter);
                
        StrokeActionAdapter strokeAdapter = new StrokeActionAdapter();
        this.strokeIncrease_.addActionListener(strokeAdapter);
        this.strokeDecrease_.addActionListener(strokeAdapter);

        // The coordinate display and ActionsManager both listen to motion on the edit component;
        // ActionsManager also gets clicks and presses.
        this.mainComp_.addMouseMotionListener(this.mm);
        this.mainComp_.addMouseListener(this.actions_);
        this.mainComp_.addMouseMotionListener(this.actions_);
        // Every undoable edit the model reports goes to undoManager_, whose override then
        // refreshes the undo and redo actions.
        this.wbmpModel_.addUndoableEditListener(this.undoManager_);
        this.mainComp_.setEditModel(this.wbmpModel_);
        // Sets the initial disabled state of undo and redo. resetEditor comes last because it
        // drives the controls programmatically and relies on their listeners already being
        // attached.
        setUndoRedo();
        resetEditor();
    }

    /**
     * A null image, as from cut or copy with nothing to return, changes nothing. Otherwise the
     * image is wrapped and placed on the system clipboard with this kit as owner, and paste is
     * enabled.
     */
    private final void addToClipboard(final BufferedImage tf) {
        if(tf != null) {
            ImageTransferable tm = new ImageTransferable(tf);
            clipboard_.setContents(tm, this);            
            pasteAction.setEnabled(true);
        }
    }

    /**
     * Detaches the model's listeners first so no later event reaches the undo manager, then ends
     * and empties it. After this the action getters return null and the edit component is
     * released, so no other method should be called on the kit.
     */
    public void doClose() {
        wbmpModel_.removeChangeListener(sizeListener);
        wbmpModel_.removeUndoableEditListener(undoManager_);
        undoManager_.end();
        undoManager_.discardAllEdits();
        undoAction_ = null;
        redoAction_ = null;
        cutAction = null;
        copyAction = null;
        pasteAction = null;
        mainComp_.removeMouseMotionListener(mm);
        mainComp_.removeMouseListener(actions_);
        mainComp_.removeMouseMotionListener(actions_);
        undoManager_ = null;
        this.mainComp_.setEditModel(null);
        controlsPanel_.removeAll();
        coordinatesPanel_.removeAll();
        mainComp_.removeAll();
        mainComp_ = null;
    }
        
    public JComponent getControlsPanel() {
        return this.controlsPanel_;
    }

    public JPanel getCoordinatesPanel() {
        return this.coordinatesPanel_;
    }

    public final CopyAction getCopyAction() {
        return copyAction;
    }

    public final CutAction getCutAction() {
        return cutAction;
    }

    /**
     * Returns null when no resource URL is found for the key, and callers pass that straight on as
     * an icon.
     */
    static ImageIcon getIcon(final String loc) {
        URL url = getResource(loc);
        if(url != null) {
            return new ImageIcon(url);
        } else {
            return null;
        }
    }

    public EditModel getModel() {
        return this.wbmpModel_;
    }

    public final PasteAction getPasteAction() {
        return pasteAction;
    }

    public final RedoAction getRedoAction() {
        return redoAction_;
    }

    /**
     * Resource lookup is relative to this class with a null second argument; the result may be
     * null.
     */
    static URL getResource(final String loc) {
        return Resources.getResource(WBMPEditorKit.class, null,
            loc);
    }

    private static String getString(final String key) {
        return Resources.getString(WBMPEditorKit.class, null, key);
    }

    public final UndoAction getUndoAction() {
        return undoAction_;
    }

    public JComponent getWorkPanel() {
        return workScrollPane_;
    }

    /**
     * Called when another owner replaces the clipboard contents; flushing the old image frees its
     * pixel resources. Every failure, including contents that are not an image of that flavor, is
     * ignored because the image no longer belongs to the editor.
     */
    public void lostOwnership(final Clipboard clipboard, final Transferable contents) {
        try {
            ((Image)contents.getTransferData(ImageTransferable.BufferedImageFlavor)).flush();            
        } catch (final UnsupportedFlavorException ufe) {
        } catch (final IOException ioe) {
        } catch (final ClassCastException ce) {
        } catch (final NullPointerException ne) {
        }
    }

    /**
        Asks the user for a new size and makes the model discard its
        current bitmap for a new one of that size.
    */

    public boolean makeNew() {
        // Fields are prefilled from the shared size, so if the last model was 96 by 64 the dialog
        // opens showing 96 and 64; with -1 they open blank.
        try {
            this.newSizeWidth_.setText((WBMPEditorKit.systemWideWidth != -1) ? 
                String.valueOf(WBMPEditorKit.systemWideWidth) : "");
            this.newSizeHeight_.setText((WBMPEditorKit.systemWideHeight!= -1) ? 
                String.valueOf(WBMPEditorKit.systemWideHeight) : "");
            final String title = getString(MAKENEW_TITLE);
            final int sel = JOptionPane.showConfirmDialog(workScrollPane_, 
                newSizeDialogPanel_, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            
            // parseInt throws on a blank or non-numeric field, which falls to the catch below: the
            // message is printed, false is returned and the model is left unchanged.
            if(sel == JOptionPane.OK_OPTION) {             
        
                final int width = Integer.parseInt(this.newSizeWidth_.getText());
                final int height = Integer.parseInt(this.newSizeHeight_.getText());
                this.wbmpModel_.makeNew(width, height);
                // After the model gets a new bitmap, the controls are reset to their default zoom,
                // stroke, pattern, pen and tool.
                resetEditor();
                return true;
            } else {
                return false;
            }
        } catch (final Exception e) {
            System.err.println(e.getMessage());
            return false;
        }
    }
    
    /**
     * Picks zoom index 1, sets the stroke field to 1 and posts an action event so
     * StrokeEntryAdapter sets stroke_ and a 1-pixel BasicStroke, selects the first pattern (no
     * fill) and the first pen color, then clicks the bit tool, which informs ActionsManager and
     * disables the pattern selector.
     */
    public void resetEditor() {
        this.zoomMenu_.setSelectedIndex(1);
        this.strokeWidth_.setText("1");
        this.strokeWidth_.postActionEvent();
        this.patternMenu_.setSelectedIndex(0);
        this.penMenu_.setSelectedIndex(0);
        this.drawbit.doClick();
    }


    /**
     * Called by the constructor and by the UndoManager overrides after each change to its edit
     * history.
     */
    final void setUndoRedo() {
        this.redoAction_.setEnabled(this.undoManager_.canRedo());
        this.undoAction_.setEnabled(this.undoManager_.canUndo());
    }


    // *** edit and clipboard actions *** //
    //  --------------------------------  //

    /**
        <P>This is the Undo action class.
    */

    public static class UndoAction extends AbstractAction {             
        /**
         * Holds the owning kit so that actionPerformed can reach its undo manager.
         */
        private final WBMPEditorKit editorKit;

        UndoAction(final WBMPEditorKit editorKit) {
            this.editorKit = editorKit;
            this.putValue(SMALL_ICON, getIcon(UNDO));
            this.putValue(SHORT_DESCRIPTION,  getString(UNDO_TT));
            this.putValue(NAME, "undo");
        }
        
        /**
         * Any exception from undo is ignored, such as CannotUndoException when no edit is left;
         * the enabled state usually keeps the button from being pressed then.
         */
        public void actionPerformed(final ActionEvent e) {
            try {
                this.editorKit.undoManager_.undo();
            }
            catch(Exception ex) {}
        }
    }

    public static class RedoAction extends AbstractAction {             
        /**
         * Holds the owning kit so that actionPerformed can reach its undo manager.
         */
        private final WBMPEditorKit editorKit;

        RedoAction(final WBMPEditorKit editorKit) {
            this.editorKit = editorKit;
            this.putValue(SMALL_ICON, getIcon(REDO));
            this.putValue(SHORT_DESCRIPTION,  getString(REDO_TT));
            this.putValue(NAME, "redo");
        }
        
        /**
         * Any exception from redo, such as CannotRedoException when nothing is left to redo, is
         * ignored.
         */
        public void actionPerformed(final ActionEvent e) {
            try {
                this.editorKit.undoManager_.redo();
            }
            catch(Exception ex) {
            }
        }
    } 

    /**
        Action that cuts the selected area out of the model. Adding the
        cut area to the system clipboard is done by the parent
        WBMPEditorKit instance.
    */

    final public static class CutAction extends AbstractAction {  
        /**
         * The owning kit, through which the action reaches the model and the clipboard helper.
         */
        private final WBMPEditorKit editorKit;
        public CutAction(final WBMPEditorKit editorKit) {
            this.editorKit = editorKit;
            this.putValue(SMALL_ICON, getIcon(CUT));
            this.putValue(SHORT_DESCRIPTION,  getString(CUT_TT));
            this.putValue(NAME, "cut-to-clipboard");
        }

        /**
         * The model returns the removed area as an image, or null; addToClipboard skips null, so a
         * cut with nothing to return leaves the clipboard as it was.
         */
        public void actionPerformed(final ActionEvent ev) {
            final BufferedImage tf = this.editorKit.wbmpModel_.cutArea();
            this.editorKit.addToClipboard(tf);
        }
    }                


    final public static class CopyAction extends AbstractAction {  
        /**
         * The owning kit, through which the action reaches the model and the clipboard helper.
         */
        private final WBMPEditorKit editorKit;

        public CopyAction(final WBMPEditorKit editorKit) {
            this.editorKit = editorKit;
            this.putValue(SMALL_ICON, getIcon(COPY));
            this.putValue(SHORT_DESCRIPTION,  getString(COPY_TT));
            this.putValue(NAME, "copy-to-clipboard");
        }

        /**
         * Same path as cut, except the model's getArea is used.
         */
        public void actionPerformed(final ActionEvent ev) {
            final BufferedImage tf = this.editorKit.wbmpModel_.getArea();
            this.editorKit.addToClipboard(tf);
        }
    }                


    final public static class PasteAction extends AbstractAction {  
        /**
         * The owning kit, through which the action reaches the clipboard and the model.
         */
        private final WBMPEditorKit editorKit;
        public PasteAction(final WBMPEditorKit editorKit) {
            this.editorKit = editorKit;
            this.putValue(SMALL_ICON, getIcon(PASTE));
            this.putValue(SHORT_DESCRIPTION,  getString(PASTE_TT));
            this.putValue(NAME, "paste-from-clipboard");
        }

        /**
         * Only the BufferedImageFlavor is accepted; other contents leave tm null. Errors are
         * printed or ignored, and the finally block draws into the model only when an image was
         * actually read, so a failed paste leaves the model untouched.
         */
        public void actionPerformed(final ActionEvent ev) {
            java.awt.image.BufferedImage tm = null;
            java.awt.datatransfer.Transferable tf = null;
            try {
                tf = this.editorKit.clipboard_.getContents(this);
                if((tf != null) && 
                    tf.isDataFlavorSupported(ImageTransferable.BufferedImageFlavor)) {
                    tm = (java.awt.image.BufferedImage)tf.getTransferData(
                        ImageTransferable.BufferedImageFlavor);
                }
            } catch (final java.lang.ClassCastException ce) {
                System.err.println("WBMPEditorKit paste: wrong class returned by transferable? " + tf);
            } catch (final java.io.IOException ce) {
            } catch (final java.awt.datatransfer.UnsupportedFlavorException fe) {
                System.err.println("WBMPEditorKit paste: wrong flavor supported by transferable? " + tf);
            } finally {
                if(tm != null) {
                    this.editorKit.wbmpModel_.drawArea(tm);
                }
            }
        }
    }        

    // *** UI operations *** //
    //  -----------------  //
        
    class StrokeActionAdapter implements ActionListener {        
        /**
         * Any source other than the increase button counts as a decrease, and decreasing stops at
         * 0. For example, at width 1 a decrease gives 0, disables the decrease button and pen
         * selector, writes "0" into the field and posts its action event, so StrokeEntryAdapter
         * clears the stroke.
         */
        public void actionPerformed(final ActionEvent e) {
            if(e.getSource() ==  WBMPEditorKit.this.strokeIncrease_) {
                WBMPEditorKit.this.stroke_ += 1;
            } else if(WBMPEditorKit.this.stroke_ > 0) {
                WBMPEditorKit.this.stroke_ -= 1;
            }
            WBMPEditorKit.this.strokeDecrease_.setEnabled(WBMPEditorKit.this.stroke_ > 0);
            WBMPEditorKit.this.penMenu_.setEnabled(WBMPEditorKit.this.stroke_ > 0);
            WBMPEditorKit.this.strokeWidth_.setText(String.valueOf(
                WBMPEditorKit.this.stroke_));
            WBMPEditorKit.this.strokeWidth_.postActionEvent();
        }
    }

    /**
     * Attached to the select, bit and line tools so no fill pattern can be picked while they are
     * active.
     */
    class PatternOffAction implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            WBMPEditorKit.this.patternMenu_.setEnabled(false);
        }
    }

    /**
     * Attached to the box and circle tools, which can use a fill pattern.
     */
    class PatternOnAction implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            WBMPEditorKit.this.patternMenu_.setEnabled(true);
        }
    }


    /**
     * Shows the pointer position in the status labels while the mouse moves or drags over the edit
     * component.
     */
    static class CoordsDisplayMouseMotionAdapter 
        extends MouseMotionAdapter {

        /**
         * Overwritten with each event's point; x and y keep the last values shown.
         */
        private Point2D p;
        private int x, y;

        private final WBMPEditorKit editorKit;
        
        CoordsDisplayMouseMotionAdapter(final WBMPEditorKit editorKit) {
            this.editorKit = editorKit;
            p = new Point2D.Double();
        }

        /**
         * A point is shown when x is at most modelWidth_ and y at most modelHeight_; for a 96 by
         * 64 model, x 97 shows "--" in both labels. y is only read when the x test passes, because
         * of the short-circuit in the condition.
         */
        private final void doThis(final MouseEvent e){
            this.p = e.getPoint();
            this.x = (int)this.p.getX();
            if((this.x > this.editorKit.modelWidth_) 
            || (this.y = (int)this.p.getY()) > 
		this.editorKit.modelHeight_) {           
                this.editorKit.xLabel.setText("X: --");
                this.editorKit.yLabel.setText("Y: --");            
            } else {
                this.editorKit.xLabel.setText("X: " + this.x);
                this.editorKit.yLabel.setText("Y: " + this.y);
            }
        }

        public void mouseDragged(final MouseEvent e){
            doThis(e);
        }

        public void mouseMoved(final MouseEvent e){
            doThis(e);
        }
    }    
    

    /**
     * Parses the trimmed field text; on failure it retries without the last character, so "12a"
     * gives 12, while a one-character input like "a" is not retried. A negative or unparsable
     * value restores the field to stroke_; 0 or more is stored, enables the decrease button and
     * pen selector only when above 0, and sets a BasicStroke of that width or a null stroke for 0.
     */
    class StrokeEntryAdapter implements ActionListener {
        public void actionPerformed(final ActionEvent e){
            String s = ((JTextField)e.getSource()).getText().trim();
            int i = -1;
            try {
                i = Integer.parseInt(s);
            } catch(final NumberFormatException ne) {
                // retry without the last typed character
                if(s.length() > 1)
		    try {
			i = (Integer.parseInt(s.substring(0,
							  s.length() -1).
				     trim()));
		    } catch(final NumberFormatException ex) { }
            } finally {
                if(i >= 0) {
                    // create a stroke of the entered width
                    // and set it into the edit attributes
                    WBMPEditorKit.this.stroke_ = i;
                    WBMPEditorKit.this.strokeDecrease_.setEnabled(i > 0);
                    WBMPEditorKit.this.penMenu_.setEnabled(i > 0);
                    if(i > 0) {
                        WBMPEditorKit.this.attBus_.
                            setStroke(new BasicStroke(i));
                    } else {
                        WBMPEditorKit.this.attBus_.setStroke(null);
                    }
                    WBMPEditorKit.this.penLabel_.repaint();
                } else {
                    ((JTextField)e.getSource()).setText(String.valueOf(
                        WBMPEditorKit.this.stroke_));
                }
            }
        }
    }

    /**
     * Index 0 is taken as no fill and sets a null paint. Any other item is expected to be an
     * ImageIcon holding a BufferedImage, used as a TexturePaint anchored at the origin with its
     * own size, so an 8 by 8 texture repeats every 8 pixels in both directions.
     */
    class PatternEntryAdapter implements ActionListener {
        public void actionPerformed(final ActionEvent e){
            final JComboBox b = (JComboBox)e.getSource();
            if(b.getSelectedIndex() == 0) {
                WBMPEditorKit.this.attBus_.setPaint(null);
            } else {
                java.awt.image.BufferedImage bi = (java.awt.image.BufferedImage)((ImageIcon)b.getSelectedItem()).getImage();
                int w = bi.getWidth(), h = bi.getHeight();
                java.awt.Paint tp = new TexturePaint(bi,
                    new Rectangle(0,0, w, h));
                WBMPEditorKit.this.attBus_.setPaint(tp);
            }
        }
    }

    /**
     * Takes the color for the selected index from the selector, puts it on the attributes bus and
     * repaints the pen label so it shows the new color.
     */
    class PenEntryAdapter implements ActionListener {
        public void actionPerformed(final ActionEvent e){
            final WbmpSpecialtyComponents.PenSelector ps = (WbmpSpecialtyComponents.PenSelector)e.getSource();
            final Color pc = ps.getColor(ps.getSelectedIndex());
            WBMPEditorKit.this.attBus_.setPenColor(pc);
            WBMPEditorKit.this.penLabel_.repaint();
        }
    }


    static {
        // Assigns the resource keys declared at the top of the class; changing a value here
        // changes which resource entry supplies that text or icon.
        PEN_LABEL = "wbmpeditor.pen.label.icon";
        FILL_LABEL = "wbmpeditor.fill.label.icon";

        CUT = "wbmpeditor.cut.icon";
        COPY = "wbmpeditor.copy.icon";
        PASTE = "wbmpeditor.paste.icon";
        UNDO = "wbmpeditor.undo.icon";
        REDO = "wbmpeditor.redo.icon";
        
        DRAW_BOX = "wbmpeditor.draw.box.icon";
        DRAW_CIRCLE = "wbmpeditor.draw.circle.icon";
        DRAW_LINE = "wbmpeditor.draw.line.icon";
        DRAW_BIT = "wbmpeditor.draw.bit.icon";
        SELECT = "wbmpeditor.draw.select.icon";

        UP = "wbmpeditor.up.icon";
        DOWN = "wbmpeditor.down.icon";

        PEN_LABEL_TT = "wbmpeditor.pen.label.tooltip";
        FILL_LABEL_TT = "wbmpeditor.fill.label.tooltip";

        CUT_TT = "wbmpeditor.cut.tooltip";
        COPY_TT = "wbmpeditor.copy.tooltip";
        PASTE_TT = "wbmpeditor.paste.tooltip";
        UNDO_TT = "wbmpeditor.undo.tooltip";
        REDO_TT = "wbmpeditor.redo.tooltip";
        
        DRAW_BOX_TT = "wbmpeditor.draw.box.tooltip";
        DRAW_CIRCLE_TT = "wbmpeditor.draw.circle.tooltip";
        DRAW_LINE_TT = "wbmpeditor.draw.line.tooltip";
        DRAW_BIT_TT = "wbmpeditor.draw.bit.tooltip";
        SELECT_TT = "wbmpeditor.draw.select.tooltip";

        UP_TT = "wbmpeditor.up.tooltip";
        DOWN_TT = "wbmpeditor.down.tooltip";
        WIDTH_TT = "wbmpeditor.width.tooltip";


        LINE_COLOR_TT = "wmbpeditor.color.line.tooltip";
        TEXTURES_TT = "wmbpeditor.color.fill.tooltip";

        TEXTURES_DIR = "wbmpeditor.textures.directory";

        MAKENEW_TEXT = "wbmpeditor.makenew.text";
        MAKENEW_TITLE = "wbmpeditor.makenew.title";
        MAKENEW_LABEL_WIDTH = "wbmpeditor.makenew.width.label";
        MAKENEW_LABEL_HEIGHT = "wbmpeditor.makenew.height.label";
    }        
}
