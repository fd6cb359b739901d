/*
 * Renders each LineCap entry of a combo box list as a horizontal line with a cap painted at each
 * end. One instance serves every cell: getListCellRendererComponent stores the value and the
 * list's colors, and paintComponent then draws from that stored state.
 */
package com.alvozo.client;

import com.alvozo.markup.LineCap;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws the line cap items of the line caps combo box: a line with its start and end caps.
 */
class MarkupCellRenderer extends JComponent implements ListCellRenderer {
	private final MarkupComboFactory factory;
	private final JComboBox combo;
	private LineCap caps;

	MarkupCellRenderer(MarkupComboFactory factory, JComboBox combo) {
		this.factory = factory;
		this.combo = combo;
		// Opaque promises Swing that every pixel is painted here, which is why paintComponent
		// fills the whole area before drawing.
		setOpaque(true);
	}

	/**
	 * The same component is returned for every cell, so caps, colors and tooltip must be reset on
	 * each call. A null value, such as an empty combo display, leaves a blank cell with no
	 * tooltip.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		caps = (LineCap)value;
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setToolTipText(caps == null ? null : caps.toString());
		return this;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (caps == null)
			return;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getForeground());
		// Integer division puts the line on a whole pixel; for example, a height of 17 gives y =
		// 8.
		double y = getHeight() / 2;
		double x1 = 8;
		double x2 = getWidth() - 8;
		g2.drawLine((int)x1, (int)y, (int)x2, (int)y);
		// Each end gets two points one pixel apart along the line, ordered from inside to the end
		// point. The last argument, 1.5f, is passed to paintCaps as is.
		caps.paintCaps(g2,
			new Point2D[] { new Point2D.Double(x1 + 1, y), new Point2D.Double(x1, y) },
			new Point2D[] { new Point2D.Double(x2 - 1, y), new Point2D.Double(x2, y) }, 1.5f);
	}
}
