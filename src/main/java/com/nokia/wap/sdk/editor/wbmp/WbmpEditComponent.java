/*
 * Shows a WBMP edit model as a fixed-size panel: paintComponent draws the model's image and then a
 * transparent ARGB overlay that holds the live shape preview and the dashed selection outline.
 * setEditModel must first be called with a non-null model. It subscribes to the model and its
 * attribute bus, reads the current stroke and builds the overlay and its Graphics2D, which
 * drawShape, drawSelection and propertyChange then use without null checks. Earlier marks are
 * erased by clearing rectangles of the overlay back to transparent, and only those areas are
 * repainted. Model events either rebuild the overlay after a resize or repaint one changed region.
 */
package com.nokia.wap.sdk.editor.wbmp;

import com.nokia.wap.sdk.editor.wbmp.actions.DrawPane;
import com.nokia.wap.sdk.editor.wbmp.model.EditAttributesBus;
import com.nokia.wap.sdk.editor.wbmp.model.EditModel;
import com.nokia.wap.sdk.util.JScalingPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WbmpEditComponent extends JScalingPanel implements
        DrawPane, PropertyChangeListener, ChangeListener
{

    /**
     * Fully transparent, and used as the overlay's background, so clearRect leaves see-through
     * pixels and the model image shows again.
     */
    private static final Color transp__ = new Color(255, 255, 255, 0);
    /**
     * Red at alpha 150, so the pixels under the selection outline stay visible.
     */
    private static final Color select__ = new Color(255, 20, 20, 150);
    /**
     * Dashed 1-pixel stroke for the selection outline; propertyChange also falls back to it when
     * the bus reports no stroke.
     */
    private static final BasicStroke selectStroke__;

    static
    {
        selectStroke__ = new BasicStroke(/* width */1.0f,
                /* square */ BasicStroke.CAP_SQUARE,
                /* miter */ BasicStroke.JOIN_MITER,
/* limit */ 10.0f, /*
                                                     * type, a dashed line
                                                     * pattern, 1 pixel on
                                                     * and 3 pixels off
                                                     */new float[]
                { 1f, 3f },
/* offset */ -0.0f);
    }

    private EditAttributesBus attBus_;
    /**
     * Area of the last preview shape, already grown by the stroke width; a zero width or height
     * means there is nothing to erase.
     */
    private Rectangle prevBounds_ = new Rectangle();
    /**
     * Area of the selection outline last drawn into the overlay, which is erased before the
     * outline is redrawn.
     */
    private Rectangle selectBounds_ = new Rectangle();

    private Rectangle r_ = new Rectangle();
    private EditModel model_ = null;
    private Graphics2D editGraphics_;
    private BasicStroke stroke_ = null;
    private float strokeWidth_ = 1f;
    private BufferedImage buff_ = null;
    /**
     * Stays 0x0 until makeBuff runs, and paintComponent draws nothing while either side is zero.
     */
    private Rectangle modelSize = new Rectangle(0, 0, 0, 0);
    private Rectangle repaintBounds = new Rectangle();

    public WbmpEditComponent()
    {
        super();
        setAutoscrolls(true);
        model_ = null;
        setBackground(Color.gray);
        setOpaque(false);
    }

    /**
     * Erases the old outline with a 3-pixel margin, then draws the bus's current selection,
     * records it and restores the drawing stroke and colour; a cleared selection zeroes
     * selectBounds_ so it is not erased again.
     */
    private final void drawSelection()
    {
        if (selectBounds_.width > 0 || selectBounds_.height > 0)
        {
            selectBounds_.grow(3, 3);
            editGraphics_.clearRect(selectBounds_.x, selectBounds_.y,
                    selectBounds_.width, selectBounds_.height);
            repaint(selectBounds_);
            if (attBus_.select.width == 0 && attBus_.select.height == 0)
            {
                selectBounds_.width = 0;
                selectBounds_.height = 0;
            }
        }
        if (attBus_.select.width > 0 || attBus_.select.height > 0)
        {
            editGraphics_.setColor(select__);
            editGraphics_.setStroke(selectStroke__);
            // With the reduced size, the outline covers x..x+width-1 and y..y+height-1.
            // For select (0,0,10,10) that is pixels 0..9.
            editGraphics_.drawRect(attBus_.select.x, attBus_.select.y,
                    attBus_.select.width - 1,
                    attBus_.select.height - 1);
            repaint(attBus_.select);
            selectBounds_.setBounds(attBus_.select);
            editGraphics_.setStroke(stroke_);
            editGraphics_.setColor(Color.gray);
        }

    }

    /**
     * Replaces the previous preview with S; passing null ends the preview. Example: a stored area
     * of (7,2,26,6) is grown again by a stroke width of 3 and cleared as (4,-1,32,12), which also
     * covers stroke ends.
     */
    public void drawShape(Shape S)
    {
        if (prevBounds_.width > 0 && prevBounds_.height > 0)
        {
            prevBounds_.grow((int) strokeWidth_, (int) strokeWidth_);
            editGraphics_.clearRect(prevBounds_.x, prevBounds_.y,
                    prevBounds_.width, prevBounds_.height);
            repaint(prevBounds_);
        }
        if (S != null)
        {
            Rectangle S_bounds = S.getBounds();
            // The outline is redrawn if the new shape touches the current or the old selection, or
            // if the erase just done may have wiped part of it.
            if (S_bounds.intersects(attBus_.select)
                    || S_bounds.intersects(this.selectBounds_)
                    || attBus_.select.intersects(this.prevBounds_))
            {
                drawSelection();
            }
            editGraphics_.draw(S);
            r_.setBounds(S_bounds);
            r_.grow((int) strokeWidth_, (int) strokeWidth_);
            // The grown bounds are kept, so a flat preview such as a horizontal line is erased too.
            this.prevBounds_.setBounds(r_);
            repaint(r_);
        }
        else
        {
            // The old preview was already erased above; the outline is restored and the preview
            // marked empty so the next call erases nothing.
            drawSelection();
            prevBounds_.width = 0;
            prevBounds_.height = 0;
        }
    }

    protected void finalize() throws Throwable
    {
        if (editGraphics_ != null)
        {
            editGraphics_.dispose();
        }
        if (buff_ != null)
        {
            buff_.flush();
        }
        super.finalize();
    }

    public EditModel getModel()
    {
        return model_;
    }

    /**
     * Locks the minimum, maximum, preferred and current size to the model's size, so one overlay
     * pixel matches one image pixel. A zero-size model only updates modelSize.
     */
    private final void makeBuff()
    {
        if (model_ != null)
        {
            modelSize = new Rectangle(model_.getSize());
            if (modelSize.width > 0 && modelSize.height > 0)
            {
                setMinimumSize(model_.getSize());
                setMaximumSize(model_.getSize());
                setPreferredSize(model_.getSize());
                setSize(model_.getSize());
                Image old = buff_;
                buff_ = new BufferedImage(modelSize.width,
                        modelSize.height,
                        BufferedImage.TYPE_INT_ARGB);
                makeGraphics();
                if (old != null)
                {
                    // The old buffer is released only after the new graphics exist.
                    old.flush();
                    old = null;
                }
            }
        }
    }

    /**
     * Disposes any previous context and sets up a new one on buff_ that clears to transparent and
     * draws with the current stroke.
     */
    private final void makeGraphics()
    {
        if (editGraphics_ != null)
        {
            editGraphics_.dispose();
        }
        editGraphics_ = (Graphics2D) buff_.getGraphics();
        editGraphics_.setBackground(transp__);
        editGraphics_.setColor(Color.gray);
        editGraphics_.setClip(0, 0, buff_.getWidth(), buff_.getHeight());
        editGraphics_.setStroke(stroke_);
        editGraphics_.setColor(Color.gray);
    }

    /**
     * The overlay is drawn after the image, so previews and the selection appear on top.
     */
    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;

        if (modelSize.width > 0 && modelSize.height > 0)
        {
            g2.drawImage(model_.getImage(), null, this);
            g2.drawImage(buff_, null, this);
        }
    }

    /**
     * Only stroke changes from the component's own bus are handled; strokeWidth_ sets the margins
     * used when previews are erased.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        if (e.getSource() == attBus_
                && "strokePropertyChanged".equals(e.getPropertyName()))
        {
            stroke_ = attBus_.getStroke();
            if (stroke_ == null)
            {
                stroke_ = selectStroke__;
            }
            strokeWidth_ = stroke_.getLineWidth();
            editGraphics_.setStroke(stroke_);
        }
    }

    /**
     * Stores S's bounding box as the bus selection, but only when it overlaps the image, so a
     * selection dragged fully outside leaves the old one in place; nothing is redrawn here.
     */
    public void setClip(Shape S)
    {
        if (S != null && attBus_ != null
                && modelSize.intersects(S.getBounds()))
        {
            attBus_.select.setRect(S.getBounds2D());
        }
    }

    /**
     * Detaches from the old model and bus and releases the old overlay; a non-null model is then
     * attached and a new overlay sized to it.
     */
    public void setEditModel(EditModel m)
    {
        if (model_ != null)
        {
            model_.removeChangeListener(this);
        }
        if (attBus_ != null)
        {
            attBus_.removePropertyChangeListener(this);
        }
        if (editGraphics_ != null)
        {
            editGraphics_.dispose();
        }
        if (buff_ != null)
        {
            buff_.flush();
        }

        if (m != null)
        {
            model_ = m;
            attBus_ = m.getEditAttributesBus();

            model_.addChangeListener(this);
            attBus_.addPropertyChangelListener(this);
            stroke_ = attBus_.getStroke();
            strokeWidth_ = stroke_.getLineWidth();
            makeBuff();
        }
    }

    public void setShape(Shape S)
    {
        // Starts a pixel before the image: a bit's zero-size shape at x = 0 or y = 0 lies inside.
        if (S != null && model_ != null
                && S.intersects(-1, -1, modelSize.width + 1, modelSize.height + 1))
        {
            model_.setShape(S);
        }
    }

    /**
     * A Rectangle source marks a changed region of the image, and any other source equal to the
     * model marks a general change.
     */
    public void stateChanged(ChangeEvent e)
    {
        Object source;
        try
        {
            if (e != null)
            {
                source = e.getSource();
                if (source instanceof Rectangle)
                {
                    drawShape(null);
                    this.repaintBounds.setBounds((Rectangle) source);
                    // The margin is the stroke width plus 4; for region (10,10,5,5) and width 1
                    // the repaint covers (5,5,15,15).
                    this.repaintBounds.grow((int) strokeWidth_ + 4, 
                            (int) strokeWidth_ + 4);
                    repaint(this.repaintBounds);
                }
                else if (source == model_)
                {
                    Dimension d = model_.getSize();
                    if (modelSize.width != d.width
                            || modelSize.height != d.height)
                    {
                        makeBuff();
                        modelSize.width = d.width;
                        modelSize.height = d.height;
                    }
                    // The whole panel is repainted because the model image may have changed
                    // anywhere.
                    repaint();
                }
            }
        }
        catch (ClassCastException exc)
        {
        }
    }
}
