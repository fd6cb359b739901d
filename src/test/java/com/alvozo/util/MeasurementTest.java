/*
 * Checks Measurement's conversions between units, its parsing of text with units and Units.convert
 * between length units.
 */
package com.alvozo.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MeasurementTest
{
	@Test
	public void convertsUnitsForLineWidths()
	{
		// One inch gives 1200 units and a relative value of 72. Ten millimetres, about 28.35
		// points, gives a relative value of 28.
		assertEquals(1200f, new Measurement(1, Measurement.UNITS_INCH).get1200Value(), 0.01f);
		assertEquals(72, new Measurement(1, Measurement.UNITS_INCH).getRelativeValue());
		assertEquals(28, new Measurement(10, Measurement.UNITS_MM).getRelativeValue());
		assertEquals(7, new Measurement(7, Measurement.UNITS_DEVICE).getRelativeValue());
		assertTrue(new Measurement(1, Measurement.UNITS_INCH).equivalent(new Measurement(72, Measurement.UNITS_POINT)));
		assertTrue(new Measurement(1, Measurement.UNITS_CM).compareTo(new Measurement(1, Measurement.UNITS_MM)) > 0);
	}

	@Test
	public void unitsConvertBetweenAnyTwo()
	{
		assertEquals(0.0254, Units.convert(1, Units.INCHES, Units.METERS), 1e-9);
		assertEquals(3.2808, Units.convert(1, Units.METERS, Units.FEET), 1e-4);
		assertEquals(30.48, Units.convert(1, Units.FEET, Units.CENTIMETERS), 1e-9);
	}

	@Test
	public void parsesTextWithUnits()
	{
		// Case and the spaces around the text are ignored. Centimetres come back as millimetres,
		// so 2.5 CM becomes 25.
		Measurement cm = Measurement.parseMeasurement(" 2.5 CM ");
		assertEquals(Measurement.UNITS_MM, cm.getUnits());
		assertEquals(25f, cm.getValue(), 0.001f);
		assertEquals(Measurement.UNITS_INCH, Measurement.parseMeasurement("3in").getUnits());
		// A number without units is taken as device units.
		assertEquals(Measurement.UNITS_DEVICE, Measurement.parseMeasurement("4").getUnits());
		assertEquals("1.5 pt", Measurement.parseMeasurement("1.5pt").toString());
	}

	@Test(expected = NumberFormatException.class)
	public void refusesTextThatIsNoNumber()
	{
		Measurement.parseMeasurement("wide");
	}
}
