package com.nokia.wap.sdk.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wraps a component so that a BoxLayout gives it a fixed width, lets it stretch horizontally, or
 * keeps it at its preferred size. The height always follows the wrapped component.
 */
public class ComponentBox extends JPanel
{
    private final JComponent component;
    private final int width;        // fixed width, or -1 for the component's own width
    private final boolean stretch;  // true: any width up to the container's

    private ComponentBox(JComponent c, int width, boolean stretch)
    {
        super(new BorderLayout());
        component = c;
        this.width = width;
        this.stretch = stretch;
        add(c, BorderLayout.CENTER);
    }

    public static Component createHorizontalStrutComponent(JComponent c, int width)
    {
        return new ComponentBox(c, width, false);
    }

    public static Component createHorizontalGlueComponent(JComponent c)
    {
        return new ComponentBox(c, -1, true);
    }

    public static Component createRigidComponent(JComponent c)
    {
        return new ComponentBox(c, -1, false);
    }

    public Dimension getPreferredSize()
    {
        Dimension d = component.getPreferredSize();
        return new Dimension(width >= 0 ? width : d.width, d.height);
    }

    public Dimension getMinimumSize()
    {
        return stretch ? new Dimension(0, getPreferredSize().height) : getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return stretch ? new Dimension(Short.MAX_VALUE, getPreferredSize().height) : getPreferredSize();
    }
}
