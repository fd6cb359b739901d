package com.alvozo.client;

import static org.junit.Assert.assertEquals;

import com.alvozo.markup.AnnotationCallout;

import java.awt.Color;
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
		api.applyProperties(null, note, in, null);

		Properties out = new Properties();
		api.writeName(note, out);
		api.writeType(note, out);
		assertEquals("Note1", out.getProperty("Name"));
		assertEquals("AnnotationCallout", out.getProperty("Object.Type"));
		assertEquals("check the weld", note.getDescription());
		assertEquals(Color.red, note.getLineColor());
	}
}
