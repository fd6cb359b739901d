/*
 * Renders the line width entries of a combo box. Each entry's text is drawn in the combo's font,
 * and a Measurement that is not device relative also gets a horizontal line of that width in the
 * right half of the cell.
 */
package com.alvozo.client;

import com.alvozo.util.Measurement;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws the line width items of a LineWidthComboBox: a line of the width beside its value,
 * or the text of the entry that opens the dialog.
 */
class ItemCellRenderer extends JLabel implements ListCellRenderer {
	private final ItemComboFactory factory;
	private final JComboBox combo;
	private Measurement width;

	ItemCellRenderer(ItemComboFactory factory, JComboBox combo) {
		this.factory = factory;
		this.combo = combo;
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// One label renders every cell, so the width is stored for paintComponent. A value that is
		// not a Measurement, such as the dialog entry, clears it, and then no line is drawn.
		width = value instanceof Measurement ? (Measurement)value : null;
		setText(value == null ? "" : value.toString());
		setFont(combo.getFont());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (width != null && !width.isDeviceRelative()) {
			Graphics2D g2 = (Graphics2D)g;
			// The line starts 4 pixels right of the centre and ends 4 pixels before the right
			// edge, leaving the left half for the text.
			int x = getWidth() / 2 + 4;
			// The stroke is clamped between 1 and the height minus 4. With a height of 20, a value
			// of 30 gives 16 and a value of 0.5 gives 1.
			float w = Math.max(1f, Math.min(getHeight() - 4, width.getRelativeValue()));
			g2.setColor(getForeground());
			g2.setStroke(new BasicStroke(w));
			g2.drawLine(x, getHeight() / 2, getWidth() - 4, getHeight() / 2);
		}
	}
}
