package com.alvozo.ui;

import java.awt.Color;

/**
 * Interface of a class that listens to color changes and updates any component which
 * is related
 */
public interface ColorChangeListener
{
	/**
	 * Sets a color at a given index
	 * @param index The index of the color which should be changed
	 * @param color The new color
	 */
	public void setColor(int index, Color color);
}
