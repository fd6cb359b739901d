/*
 * Checks DocumentApi's property keys in both directions. Values applied to a markup come back
 * through the write methods, and lengths convert between the configured units and internal units
 * of 1/1200 inch.
 */
package com.alvozo.client;

import static org.junit.Assert.assertEquals;

import com.alvozo.markup.AnnotationCallout;
import com.alvozo.markup.PolylineMarkup;
import com.alvozo.util.Config;
import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Properties;

import org.junit.Test;

public class DocumentApiTest {

	@Test
	public void propertiesAppliedToACalloutReadBackUnderTheSameKeys() {
		DocumentApi api = new DocumentApi();
		AnnotationCallout note = new AnnotationCallout("", Color.black);
		Properties in = new Properties();
		in.setProperty("Name", "Note1");
		in.setProperty("Text.Text", "check the weld");
		in.setProperty("Line.Color", "#ff0000");
		// Name, text and line colour are applied; the document and last arguments are null here.
		api.applyProperties(null, note, in, null);

		Properties out = new Properties();
		api.writeName(note, out);
		api.writeType(note, out);
		assertEquals("Note1", out.getProperty("Name"));
		assertEquals("AnnotationCallout", out.getProperty("Object.Type"));
		assertEquals("check the weld", note.getDescription());
		// "#ff0000" parses to the same value as Color.red.
		assertEquals(Color.red, note.getLineColor());
	}

	@Test
	public void centimetreLengthsConvertAt2Point54PerInch() {
		// units is static and shared by all DocumentApi instances; setConfig with DefaultUnits
		// "cm" changes it, so the old value is put back in finally.
		String oldUnits = DocumentApi.units;
		DocumentApi api = new DocumentApi();
		Properties config = new Properties();
		config.setProperty("DefaultUnits", "cm");
		api.setConfig(new Config("Document", config));
		try {
			PolylineMarkup line = new PolylineMarkup(null, Color.red, 0,
				new Measurement(1, Measurement.UNITS_POINT), null, null, 0, new AffineTransform(), false);
			Properties in = new Properties();
			// Node pairs x,y in centimetres: from (0,0) to (2.54,1.27). 2.54 cm is one inch, which
			// is 1200 internal units of width.
			in.setProperty("NodeList", "0,0, 2.54,1.27");
			api.applyProperties(null, line, in, null);
			assertEquals(1200, line.getUnscaledBounds().getWidth(), 0.1);

			Properties out = new Properties();
			api.writeSize(line, out);
			// Size is written back in the configured centimetres: 1200 units give 2.54.
			assertEquals(2.54, Double.parseDouble(out.getProperty("Size.X")), 1e-4);
			assertEquals(1200, api.toInternalUnits(2.54), 0.1);
		} finally {
			DocumentApi.units = oldUnits;
		}
	}
}
