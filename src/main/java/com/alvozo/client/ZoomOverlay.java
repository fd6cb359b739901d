/*
 * Base for overlay tools on the doc panel, built on AbstractKeyTool, with reset, count, finish and
 * event-handling hooks for subclasses. The overlay colors are shared, mutable static fields. The
 * one concrete method, drawTooltip, draws a small numbered box beside a point.
 */
package com.alvozo.client;

import com.alvozo.ui.AbstractKeyTool;
import com.alvozo.ui.ViewHost;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

// Abstract class that defines the toolkit that must be implemented
// To create an overlay tool for the doc panel.
public abstract class ZoomOverlay extends AbstractKeyTool {

    static public Color accentColor = new Color( 1, 54, 154 );
    static public Color errorColor = Color.red;
    static public Color rulerColor = new Color( 1, 54, 154 );
    static public Color backgroundColor = Color.white;

    public ZoomOverlay(ViewCafe cafe) {
        super(cafe);
    }

    public abstract void reset();

    public abstract void clear();

    public abstract void setCount(int count);

    public abstract int getCount();

    public abstract String getToolName();

    public abstract void finish();

    public abstract void handleEvent(ViewHost source);

    public void drawTooltip(Graphics g, Point p, int length) {
        // The box widens with digit count: 10 pixels for one digit, 16 for two, 22 for three and
        // 28 for four or more, so length 250 gives 22.
        int boxSize = 10;

        if (length > 9)
            boxSize = 16;
        if (length > 99)
            boxSize = 22;
        if (length > 999)
            boxSize = 28;

        g.setColor(rulerColor);
        // A short tick runs up and right from the point to the box; the box is outlined, filled
        // one pixel inside, and the number is drawn on top.
        g.drawLine((int) p.getX(), (int) p.getY(),
                (int) p.getX() + 5, (int) p.getY() - 5);
        g.drawRect((int) p.getX() + 4, (int) p.getY() - 18,
                boxSize + 1, 14);
        g.setColor(backgroundColor);
        g.fillRect((int) p.getX() + 5, (int) p.getY() - 17,
                boxSize, 13);
        g.setColor(rulerColor);
        g.drawString(Integer.toString(length), (int) p.getX() + 6,
                (int) p.getY() - 6);
    }
}
