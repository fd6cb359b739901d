package com.alvozo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Class for denoting a color in an Icon.
 * 
 */
class ColorSwatchIcon implements Icon {

    private Color fillColor, borderColor;

    private int width, height;

    private boolean selected;

    /**
     * Constructor
     * 
     * @param color
     *            intended color
     * @param size
     *            height and width of icon
     */
    public ColorSwatchIcon(Color color, int size) {
        this(color, size, size);
    }

    /**
     * Constructor
     * 
     * @param color
     *            intended color
     * @param width
     *            width of icon
     * @param height
     *            height of icon
     */
    public ColorSwatchIcon(Color color, int width, int height) {
        fillColor = color;
        borderColor = Color.black;
        this.width = width;
        this.height = height;
        this.selected = false;
    }

    /**
     * Use a white border for the icon
     */
    public void useWhiteBorder() {
        borderColor = Color.white;
    }

    /**
     * Use a black border for the icon
     */
    public void useBlackBorder() {
        borderColor = Color.black;
    }

    /**
     * Retrieve the icon color
     * 
     * @return icon color
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * Assign a color to the icon
     * 
     * @param color
     *            icon color
     */
    public void setFillColor(Color color) {
        fillColor = color;
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    /**
     * Indicate whether the icon is selected or not
     * 
     * @param selection
     *            flag indicating whether the icon is selected
     */
    public void setSelected(boolean selection) {
        selected = selection;
    }

    /** Paint the icon at the provided point */
    public void paintIcon(Component component, Graphics g, int x, int y) {

        int width = getIconWidth();
        int height = getIconHeight();

        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        g.drawRect(x, y, width - 1, height - 1);

        if (selected) {

            g.setColor(Color.white);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);

            g.setColor(Color.gray);
            g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
            g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
            g.drawLine(x + 2, y + 2, x + width - 3, y + 2);
            g.drawLine(x + 2, y + 2, x + 2, y + height - 2);
        }
    }

    /**
     * Text-based description of the icon color in the format "RED,GREEN,BLUE"
     * 
     * @return string of the RGB components separated with commas
     */
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        int r = fillColor.getRed();
        buffer.append(r+",");
        
        int g = fillColor.getGreen();
        buffer.append(g+",");
        
        int b = fillColor.getBlue();
        buffer.append(b);
        
        return buffer.toString();
    }

}
