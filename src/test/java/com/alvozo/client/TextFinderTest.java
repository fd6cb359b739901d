/*
 * TextFinder walks the text objects in a view's layers looking for a term. Each runSearch moves to
 * the next match, recording the element index, the character index and the match bounds, and
 * returns false once it passes the last match. The next call starts again from the first match.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import com.alvozo.cache2.DocumentView;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.VectorDocumentTest;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.TextLayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.junit.Test;

public class TextFinderTest
{
	static TextLayer text(String s)
	{
		// A text object in a 100-point Dialog font with an identity transform and empty bounds.
		return new TextLayer((short)0, s, new Font("Dialog", Font.PLAIN, 100), Color.black, (short)0, new AffineTransform(),
			TextLayer.ALIGN_LEFT, 0, false, (short)0, false, false, false, false, false, 0, new Rectangle2D.Double());
	}

	@Test
	public void findsEachMatchThenWraps() throws Exception
	{
		VectorDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, new Vector());
		DocumentView view = doc.getMarkupObject(doc.getMarkup(1));
		Layer layer = new Layer("text");
		// Matches in order: "Door" at 0 and "door" at 9 of the first text, none in "Window", and
		// "DOOR" at 0 of the third.
		layer.getRootGroup().add(text("Door D1, door D2"));
		layer.getRootGroup().add(text("Window"));
		layer.getRootGroup().add(text("DOOR D3"));
		view.getLayers().add(layer);
		// text objects off screen were never painted
		TextFinder finder = new TextFinder(view, "door", false);
		// Two rounds show that the search wraps to the first match after returning false.
		for (int round = 0; round < 2; round++) {
			assertTrue(finder.runSearch());
			assertTrue(finder.runSearch());
			// "Door D1, " is 9 characters long, so the second match starts at index 9.
			assertEquals(9, finder.charIndex);
			assertTrue(finder.runSearch());
			assertEquals(2, finder.elementIndex);
			assertNotNull(finder.bounds);
			assertFalse(finder.runSearch());
		}
		// With case matched, only "DOOR D3", at element 2, fits.
		finder = new TextFinder(view, "DOOR", true);
		assertTrue(finder.runSearch());
		assertEquals(2, finder.elementIndex);
	}
}
