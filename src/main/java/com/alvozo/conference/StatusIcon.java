/*
 * Wraps another icon, taking its size from it and painting it first, then draws a small mark over
 * it in markColor out of one-pixel vertical lines at fixed offsets. ChatPane uses it to tint the
 * member icon with each user's color.
 */
package com.alvozo.conference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class StatusIcon implements Icon {

    private Icon icon;

    private Color markColor;

    private int offsetX;

    private int offsetY;

    public StatusIcon(Icon icon) {
        super();
        this.icon = icon;
        this.markColor = Color.white;
    }

    public int getIconWidth() {
        return icon.getIconWidth();
    }

    public int getIconHeight() {
        return icon.getIconHeight();
    }

    public void setMarkColor(Color color) {
        this.markColor = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(markColor);

        // Offsets are in pixels from the icon's top-left corner at x, y; the mark spans columns 4
        // to 12 and rows 9 to 13.
        g2d.drawLine(x + 4, y + 11, x + 4, y + 12);
        g2d.drawLine(x + 5, y + 10, x + 5, y + 13);
        g2d.drawLine(x + 6, y + 9, x + 6, y + 13);
        g2d.drawLine(x + 7, y + 10, x + 7, y + 13);
        g2d.drawLine(x + 8, y + 12, x + 8, y + 13);
        g2d.drawLine(x + 9, y + 13, x + 9, y + 13);

        g2d.drawLine(x + 11, y + 9, x + 11, y + 12);
        g2d.drawLine(x + 12, y + 10, x + 12, y + 12);
    }
}
