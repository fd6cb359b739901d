/*
 * Checks that SVGFilter accepts .svg files in any letter case while XMSFilter accepts .xms files.
 * A folder is accepted even when its name ends in the other filter's extension.
 */
package com.alvozo.util;

import static org.junit.Assert.*;

import com.alvozo.ui.GuiBuilder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SVGFilterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachFilterTakesItsExtensionAndFolders() throws Exception
	{
		GuiBuilder strings = new GuiBuilder("ClientGui");
		SVGFilter svg = new SVGFilter(strings);
		XMSFilter xms = new XMSFilter(strings);
		File markup = new File("plan.SVG");
		assertTrue(svg.accept(markup));
		assertFalse(xms.accept(markup));
		assertTrue(xms.accept(new File("plan.xms")));
		assertTrue(xms.accept(folder.newFolder("plans.svg")));
	}
}
