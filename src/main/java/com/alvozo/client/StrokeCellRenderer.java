/*
 * Renders each Stroke entry of a combo box list as a horizontal line drawn with that stroke. One
 * instance serves every cell: the list call stores the stroke and colors, and paintComponent draws
 * from them.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws the line style items of the line style combo box: a line drawn with the stroke.
 */
class StrokeCellRenderer extends JComponent implements ListCellRenderer {
	private final StrokeComboFactory factory;
	private final JComboBox combo;
	private Stroke stroke;

	StrokeCellRenderer(StrokeComboFactory factory, JComboBox combo) {
		this.factory = factory;
		this.combo = combo;
		setOpaque(true);
	}

	/**
	 * Called once per cell with this same component, so the stroke and colors must be overwritten
	 * each time. A null value paints only the background.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		stroke = (Stroke)value;
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (stroke == null)
			return;
		g2.setColor(getForeground());
		g2.setStroke(stroke);
		// The line is inset 6 pixels on each side at mid-height; for example, a 100x20 cell draws
		// from (6,10) to (94,10).
		g2.drawLine(6, getHeight() / 2, getWidth() - 6, getHeight() / 2);
	}
}
