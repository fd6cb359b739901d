/*
 * Reads the callout3d.xms resource through the XMS reader factory and saves the markups again. The
 * test then checks that the 3D line shape keeps its path text and that the saved text equals the
 * resource exactly, which makes it a full round trip.
 */
package com.alvozo.coreserver;

import static org.junit.Assert.*;

import com.alvozo.coreserver.markupio.MarkupDocumentReader;
import com.alvozo.coreserver.markupio.MarkupWriter;
import com.alvozo.coreserver.markupio.ReaderFactory;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class Callout3DXmsTest
{
	/** A 3D callout on the model view of a Wavefront model, saved again by the core server's XMS bridge. */
	@Test
	public void callout3DIsSavedBackInXms() throws Exception
	{
		// Runs the same display check that MarkupSessionFactoryTest uses, before any session is
		// built.
		new MarkupSessionFactoryTest().needsDisplay();
		AbstractMarkupSession session = new ReaderFactory(new MarkupDocumentReader(), new MarkupWriter()).create(MarkupSessionFactoryTest.handler());
		session.parseFiles(MarkupSessionFactoryTest.files("callout3d.xms"));
		String saved = MarkupSessionFactoryTest.text(new ByteArrayInputStream(session.getMarkupsXml()));
		// The saved text is the assertion message, so a failure prints the whole output.
		assertTrue(saved, saved.contains("<LineShape3D>M 0.5 0.5 1.0 L 1.5 1.5 2.0</LineShape3D>"));
		assertEquals(MarkupSessionFactoryTest.text(getClass().getResourceAsStream("callout3d.xms")), saved);
	}
}
