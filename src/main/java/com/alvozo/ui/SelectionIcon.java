package com.alvozo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
* <b>SelectionIcon</b> is an icon that paints a framed box in the background
* color of its associated AbstractButton, drawn raised or plain depending on
* whether the button is selected.
*/

public class SelectionIcon implements Icon {
	
	private AbstractButton button; // associated button
	private int width;
	private int height;
	
	/**
	* Constructs a new 20x20 icon associated with the specified button.
	*
	* @param button the associated button
	*/
	public SelectionIcon(AbstractButton button) {
		this(button, 20, 20);
	}
	
	/**
	* Creates a new SelectionIcon with the given parameters.
	*
	* @param button the associated button
	* @param width the width of the icon
	* @param height the height of the icon
	*/
	public SelectionIcon(AbstractButton button, int width, int height) {
		this.button = button;
		this.width = width;
		this.height = height;
	}
	
	/**
	* Width of the icon.
	*
	* @return the width of the SelectionIcon
	*/
	public int getIconWidth() {
		return width;
	}
	
	/**
	* Height of the icon.
	*
	* @return the height of the SelectionIcon
	*/
	public int getIconHeight() {
		return height;
	}
	
	/**
	* Draws the icon.
	*
	* @param c
	* @param g the Graphics object used to draw the icon
	* @param x the x coordinate to begin drawing at.  This should be the
	*     left side of the icon.
	* @param y the y coordinate to begin drawing at.
	*/
	public void paintIcon(Component c, Graphics g, int x, int y) {
		
		Graphics2D g2 = (Graphics2D)g;
		g.setColor(button.getBackground());
		int w = getIconWidth();
		int h = getIconHeight();
		// erase background
		g.fillRect(x, y, w, h);
		
		if (button.isSelected()) {
			
			g.setColor(Color.white);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			g.drawRect(x, y, w - 1, h - 1);
			
			g.setColor(Color.gray);
			g.drawLine(x, y, x + w, y);
			g.drawLine(x, y, x, y + h);
			g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
			g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
			
		}
		else {
			
			g.setColor(Color.black);
			g.drawRect(x, y, w - 1, h - 1);
			
		}
	}
	
}
