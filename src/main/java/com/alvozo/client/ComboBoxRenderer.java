/*
 * Renders each entry of a font combo box as a label with the font's name, drawn in a plain font of
 * that name at the combo box's font size, using the list's selection colours.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows each font name of the font combo box in its own font.
 */
class ComboBoxRenderer extends JLabel implements ListCellRenderer {
	private final FontChooserFactory factory;
	private final JComboBox combo;

	ComboBoxRenderer(FontChooserFactory factory, JComboBox combo) {
		this.factory = factory;
		this.combo = combo;
		// A JLabel is not opaque by default, so without this line the selection background would
		// not be painted.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A null value shows as empty text.
		String name = value == null ? "" : value.toString();
		setText(name);
		setFont(new Font(name, Font.PLAIN, combo.getFont().getSize()));
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
