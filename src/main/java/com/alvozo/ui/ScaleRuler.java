package com.alvozo.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A scale bar: a horizontal ruler whose inner width stands for the length
 * shown beside it.
 */
class ScaleRuler extends JComponent {

	/** The space left and right of the ruler */
	static final int MARGIN = 8;

	/** The number of divisions of the ruler */
	static final int DIVISIONS = 10;

	ScaleRuler() {
		setPreferredSize(new Dimension(120, 16));
	}

	/**
	 * Returns the length of the ruler in pixels.
	 */
	int getInnerWidth() {
		return Math.max(getWidth() - 2 * MARGIN, 0);
	}

	protected void paintComponent(Graphics g) {
		int w = getInnerWidth();
		int y = getHeight() / 2;
		g.setColor(getForeground());
		g.drawLine(MARGIN, y, MARGIN + w, y);
		for (int i = 0; i <= DIVISIONS; i++) {
			int x = MARGIN + (w * i) / DIVISIONS;
			int h = (i % 5 == 0) ? y : y / 2;
			g.drawLine(x, y - h, x, y);
		}
	}
}
