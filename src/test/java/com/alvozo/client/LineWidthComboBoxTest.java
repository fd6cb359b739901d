/*
 * LineWidthComboBox starts in points with four widths followed by a "More..." entry, and nothing
 * selected. Its width lists per unit are the lists it shows, so a width added to the inch list
 * appears once the combo switches to inches.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Measurement;

import org.junit.Test;

public class LineWidthComboBoxTest
{
	@Test
	public void showsTheWidthsOfTheUnitAndTheDialogEntry()
	{
		LineWidthComboBox combo = new LineWidthComboBox(new GuiBuilder("ClientGui"));
		assertEquals(Measurement.UNITS_POINT, combo.getSelectedUnit());
		assertEquals(5, combo.getItemCount());
		assertEquals("More...", combo.getItemAt(4));
		assertEquals(-1, combo.getSelectedIndex());
		// the LineWidthDialog edits the lists in place
		Measurement added = new Measurement(0.2f, Measurement.UNITS_INCH);
		combo.getWidths(Measurement.UNITS_INCH).add(added);
		combo.setUnit(Measurement.UNITS_INCH);
		assertEquals(6, combo.getItemCount());
		// Six items: five inch widths with the added one last, at index 4, then "More..." at index
		// 5.
		assertSame(added, combo.getItemAt(4));
	}
}
