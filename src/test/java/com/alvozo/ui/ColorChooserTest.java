/*
 * Checks that setting a custom colour on the chooser reaches only the registered swatch with that
 * index. The other swatch keeps the white it was given by getCustomColor.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class ColorChooserTest
{
	@Test
	public void customColourReachesItsSwatch()
	{
		ColorChooser chooser = new ColorChooser(null);
		ColorSwatch second = new ColorSwatch(1, chooser.getCustomColor(1), 20, new ColorSwatchTest.Target(), true);
		ColorSwatch third = new ColorSwatch(2, chooser.getCustomColor(2), 20, new ColorSwatchTest.Target(), true);
		chooser.addCustomSwatch(second);
		chooser.addCustomSwatch(third);
		chooser.setCustomColor(2, Color.red);
		assertEquals(Color.red, third.getColor());
		assertEquals(Color.white, second.getColor());
	}
}
