/*
 * Wraps an Icon and hands painting to it while recording where it was last painted, so getBounds
 * can report the rectangle the icon last occupied.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

class BoundedIcon
    implements Icon
{

    public BoundedIcon(Icon wrapee)
    {
        wrappedIcon = wrapee;
        // The size is read once here, so later size changes in the wrapped icon are not reflected.
        width = wrapee.getIconWidth();
        height = wrapee.getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        this.x = x;
        this.y = y;
        wrappedIcon.paintIcon(c, g, x, y);
    }

    public int getIconWidth()
    {
        return width;
    }

    public int getIconHeight()
    {
        return height;
    }

    Rectangle getBounds()
    {
        // Before the first paintIcon call, x and y are still 0.
        return new Rectangle(x, y, width, height);
    }

    private int x;
    private int y;
    private int width;
    private int height;
    private Icon wrappedIcon;
}
