package com.alvozo.client;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * The line, fill and font colour button of the markup panel: a push button
 * (ColorChangeAction opens the colour chooser for it) that shows its colour
 * as a bar under its icon, as ColorToggleButton does for the swatches.
 */
public class ColorButton extends JButton
    implements ColorableControl
{
    Color color;

    public void setColor(Color color)
    {
        this.color = color;
        repaint();
    }

    public Color getColor()
    {
        return color;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        if(color != null)
        {
            g.setColor(color);
            g.fillRect(3, (getHeight() - getIcon().getIconHeight()) / 2 + 13, getWidth() - 6, 5);
        }
    }
}
