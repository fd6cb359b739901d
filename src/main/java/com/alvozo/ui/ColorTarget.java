package com.alvozo.ui;

import java.awt.Color;

/**
 * Functions required of a color by the ColorChooserDialog. Classes
 * implementing the ColorTarget interface accept color changes from the
 * ColorChooserDialog object.
 */
public interface ColorTarget {

    /**
     * Assign the fill color attribute.
     * 
     * @param color
     *            fill color
     */
    public void setFillColor(Color color);

    /**
     * Assign the border color attribute.
     * 
     * @param color
     *            border color
     */
    public void setBorderColor(Color color);

    /**
     * Build a color from the supplied color.
     * 
     * @param color
     *            reference color
     * @return a color derived from the supplied color
     */
    public Color deriveColor(Color color);

    /**
     * Set a specified color value.
     * 
     * @param colorIndex
     *            color index
     * @param color
     *            color value
     */
    public void setColorAt(int colorIndex, Color color);

    /**
     * Assign a color by name.
     * 
     * @param colorName
     *            color name
     */
    public void setColorByName(String colorName);

}
