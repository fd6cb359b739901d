/*
 * Checks both kinds of ColorSwatch against a recording ColorTarget. A palette swatch keeps its own
 * colour and sets the fill when clicked. A custom swatch takes colour updates only for its own
 * index, and on a click reports that index through setColorAt.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class ColorSwatchTest
{
	/** Records what the swatches ask of the dialog */
	static class Target implements ColorTarget
	{
		Color fill;
		Color derived;
		int index = -1;
		public void setFillColor(Color color) { fill = color; }
		public void setBorderColor(Color color) { }
		public Color deriveColor(Color color) { return derived; }
		public void setColorAt(int colorIndex, Color color) { index = colorIndex; }
		public void setColorByName(String colorName) { }
	}

	@Test
	public void paletteSwatchPicksItsColor()
	{
		Target target = new Target();
		target.derived = Color.red;
		// Calling setColor with the palette swatch's own index 3 leaves it blue. The click still
		// fills with blue and never calls setColorAt, so index keeps its -1 marker.
		ColorSwatch swatch = new ColorSwatch(3, Color.blue, 20, target, false);
		swatch.setColor(3, Color.green);
		swatch.doClick();
		assertEquals(Color.blue, target.fill);
		assertEquals(-1, target.index);
	}

	@Test
	public void customSwatchIsDefinedThenPicked()
	{
		Target target = new Target();
		target.derived = Color.red;
		ColorSwatch swatch = new ColorSwatch(2, Color.white, 20, target, true);
		swatch.setColor(1, Color.green);
		assertEquals(Color.white, swatch.getColor());
		swatch.doClick();
		assertEquals(2, target.index);
		// the palette tells its custom swatches of the new colour
		swatch.setColor(2, Color.red);
		assertEquals(Color.red, swatch.getColor());
	}
}
