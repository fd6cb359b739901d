package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Measurement;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The line width combo box: the widths of one unit, and a last entry that opens the
 * LineWidthDialog, where the lists of widths of every unit are edited.
 */
public class LineWidthComboBox extends JComboBox {

	/** The widths offered at first, per unit: mm, inch, point, device */
	static final float[][] DEFAULT_WIDTHS = {
		{ 0.25f, 0.5f, 1, 2 }, { 0.01f, 0.02f, 0.05f, 0.1f }, { 1, 2, 4, 8 }, { 1, 2, 3, 5 } };

	/** The lists of widths, one per unit */
	private Vector[] widths = new Vector[DEFAULT_WIDTHS.length];

	/** The unit whose widths are shown */
	private int unit;

	/** The entry that opens the dialog */
	private String moreItem;

	public LineWidthComboBox(GuiBuilder gb) {
		for (int u = 0; u < widths.length; u++) {
			widths[u] = new Vector();
			for (int i = 0; i < DEFAULT_WIDTHS[u].length; i++)
				widths[u].add(new Measurement(DEFAULT_WIDTHS[u][i], u));
		}
		moreItem = gb.getStringOrDefault("Command.LineWidth.More", "More...");
		setUnit(Measurement.UNITS_POINT);
	}

	/**
	 * Shows the widths of a unit.
	 * @param unit one of the Measurement units
	 */
	public void setUnit(int unit) {
		this.unit = unit;
		Vector items = new Vector(widths[unit]);
		items.add(moreItem);
		setModel(new DefaultComboBoxModel(items));
		setSelectedIndex(-1);
	}

	/** Returns the unit whose widths are shown */
	public int getSelectedUnit() {
		return unit;
	}

	/**
	 * Returns the list of widths of a unit, which the LineWidthDialog edits in place.
	 * @param unit one of the Measurement units
	 */
	public List getWidths(int unit) {
		return widths[unit];
	}
}
