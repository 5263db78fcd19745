/*
 * Shows a Swing panel magnified by a whole factor chosen in its combo box. The one scale field
 * drives three paths: size getters and repaint multiply by it, paint scales the Graphics, and a
 * private Forwarder divides mouse coordinates by it. The Forwarder is the only listener registered
 * with the component itself, and it calls the listeners kept in this class's own multicasters.
 * Subclasses therefore paint, size and handle clicks in unscaled pixels.
 */
package com.nokia.wap.sdk.util;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A panel shown zoomed by a whole factor picked in its combo box. Subclasses work in unscaled
 * pixels: their painting is scaled, their sizes and repaint areas are multiplied by the factor,
 * and their mouse listeners get coordinates divided by it.
 */
public class JScalingPanel extends JPanel
{
    /**
     * The combo's entries follow this order, so a selected index maps straight to its factor.
     */
    private static final int[] FACTORS = { 1, 2, 4, 8, 16 };

    private int scale = 1;
    private JComboBox scalingComboBox;

    /** The listeners added through this class, fed by the forwarder with unscaled coordinates. */
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    public JScalingPanel()
    {
        String[] labels = new String[FACTORS.length];
        for (int i = 0; i < FACTORS.length; i++)
        {
            labels[i] = FACTORS[i] + "x";
        }
        scalingComboBox = new JComboBox(labels);
        scalingComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // With no selection the index is -1; Math.max turns it into 0, which gives factor
                // 1.
                setScale(FACTORS[Math.max(0, scalingComboBox.getSelectedIndex())]);
            }
        });
        // The forwarder goes through super because the overridden add methods only fill this
        // class's multicasters and never reach the component's event dispatch.
        Forwarder forwarder = new Forwarder();
        super.addMouseListener(forwarder);
        super.addMouseMotionListener(forwarder);
    }

    /**
     * The combo that picks the zoom factor.
     */
    public JComboBox getScalingComboBox()
    {
        return scalingComboBox;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        // revalidate makes layout ask again for the multiplied sizes, and repaint redraws at the
        // new zoom.
        this.scale = scale;
        revalidate();
        repaint();
    }

    /**
     * For example, an unscaled 30x20 at scale 4 becomes 120x80.
     */
    private Dimension scaled(Dimension d)
    {
        return new Dimension(d.width * scale, d.height * scale);
    }

    public Dimension getPreferredSize()
    {
        return scaled(super.getPreferredSize());
    }

    public Dimension getMinimumSize()
    {
        return scaled(super.getMinimumSize());
    }

    public Dimension getMaximumSize()
    {
        return scaled(super.getMaximumSize());
    }

    /**
     * Takes the unscaled size and lays the panel out again at the scaled one.
     */
    public void setPreferredSize(Dimension d)
    {
        super.setPreferredSize(d);
        revalidate();
    }

    public void repaint(long tm, int x, int y, int width, int height)
    {
        // Callers pass unscaled areas; at scale 4, a repaint of (3, 4, 5, 6) marks (12, 16, 20,
        // 24) in device pixels.
        super.repaint(tm, x * scale, y * scale, width * scale, height * scale);
    }

    public void paint(Graphics g)
    {
        // The scaling is applied to a copy, so the caller's Graphics keeps its transform; the copy
        // is disposed after painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.scale(scale, scale);
        super.paint(g2);
        g2.dispose();
    }

    public synchronized void addMouseListener(MouseListener l)
    {
        // Listeners collect here rather than on the component, so they only ever see the
        // forwarder's unscaled events.
        mouseListener = AWTEventMulticaster.add(mouseListener, l);
    }

    public synchronized void removeMouseListener(MouseListener l)
    {
        mouseListener = AWTEventMulticaster.remove(mouseListener, l);
    }

    public synchronized void addMouseMotionListener(MouseMotionListener l)
    {
        mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, l);
    }

    public synchronized void removeMouseMotionListener(MouseMotionListener l)
    {
        mouseMotionListener = AWTEventMulticaster.remove(mouseMotionListener, l);
    }

    /**
     * Hands the panel's mouse events on with the coordinates divided by the zoom factor.
     */
    private class Forwarder implements MouseListener, MouseMotionListener
    {
        private MouseEvent unscaled(MouseEvent e)
        {
            // floorDiv keeps drags past the left or top edge correct: at scale 2, x = -1 maps to
            // -1, where plain division would give 0. Screen coordinates pass through unchanged.
            return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(),
                                  Math.floorDiv(e.getX(), scale), Math.floorDiv(e.getY(), scale),
                                  e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(),
                                  e.isPopupTrigger(), e.getButton());
        }

        public void mouseClicked(MouseEvent e)
        {
            if (mouseListener != null) mouseListener.mouseClicked(unscaled(e));
        }

        public void mousePressed(MouseEvent e)
        {
            if (mouseListener != null) mouseListener.mousePressed(unscaled(e));
        }

        public void mouseReleased(MouseEvent e)
        {
            if (mouseListener != null) mouseListener.mouseReleased(unscaled(e));
        }

        public void mouseEntered(MouseEvent e)
        {
            if (mouseListener != null) mouseListener.mouseEntered(unscaled(e));
        }

        public void mouseExited(MouseEvent e)
        {
            if (mouseListener != null) mouseListener.mouseExited(unscaled(e));
        }

        public void mouseDragged(MouseEvent e)
        {
            if (mouseMotionListener != null) mouseMotionListener.mouseDragged(unscaled(e));
        }

        public void mouseMoved(MouseEvent e)
        {
            if (mouseMotionListener != null) mouseMotionListener.mouseMoved(unscaled(e));
        }
    }
}
