package com.alvozo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * One colour of the colour dialog. A click picks its colour; a click on a
 * custom swatch first lets the user define its colour.
 */
class ColorSwatch extends JButton implements ActionListener, ColorChangeListener {

	private int index;
	private Color color;
	private ColorTarget owner;
	private boolean custom;
	private ColorSwatchIcon icon;

	public ColorSwatch(int index, Color color, int size, ColorTarget owner, boolean custom) {
		this.index = index;
		this.color = color;
		this.owner = owner;
		this.custom = custom;
		icon = new ColorSwatchIcon(color, size);
		setIcon(icon);
		setMargin(new Insets(0, 0, 0, 0));
		setBorderPainted(false);
		setFocusPainted(false);
		setPreferredSize(new Dimension(size, size));
		addActionListener(this);
	}

	public Color getColor() {
		return color;
	}

	public void setHighlighted(boolean highlighted) {
		icon.setSelected(highlighted);
		repaint();
	}

	/**
	 * Follows the custom colour of this swatch's index.
	 */
	public void setColor(int index, Color color) {
		if (custom && index == this.index) {
			this.color = color;
			icon.setFillColor(color);
			repaint();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (custom) {
			Color derived = owner.deriveColor(color);
			if (derived != null) {
				owner.setColorAt(index, derived);
			}
		}
		owner.setFillColor(color);
	}
}
