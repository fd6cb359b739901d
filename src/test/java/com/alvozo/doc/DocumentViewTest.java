/*
 * Exercises the view that a one-page VectorDocument hands out for page 1: how view options are
 * looked up, how the horizontal mirror changes the transform, and that an unknown layer's property
 * is refused. Each test builds a fresh document, so no option set in one test carries into
 * another.
 */
package com.alvozo.doc;

import static org.junit.Assert.*;

import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.ViewOption;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.VectorDocumentTest;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.junit.Test;

public class DocumentViewTest
{
	/**
	 * Page 1's markup object is cast to DocumentView; the proxy producer gives every page 12000 by
	 * 9000 bounds, which the mirror test checks.
	 */
	DocumentView view() throws Exception
	{
		VectorDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, new Vector());
		return (DocumentView)doc.getMarkupObject(doc.getMarkup(1));
	}

	@Test
	public void optionsFromViewThenDocument() throws Exception
	{
		DocumentView view = view();
		view.putProperty(ViewOption.HYPERLINKS_VISIBLE, Boolean.FALSE);
		assertFalse(ViewOption.getBooleanOption(view, ViewOption.HYPERLINKS_VISIBLE, true));
		// MONOCHROME is not set on the view, so the default applies until the document sets it;
		// after that getBooleanOption reads the document's value, while a value put on the view
		// wins.
		assertFalse(ViewOption.getBooleanOption(view, ViewOption.MONOCHROME, false));
		view.document.setProperty(ViewOption.MONOCHROME, Boolean.TRUE);
		assertTrue(ViewOption.getBooleanOption(view, ViewOption.MONOCHROME, false));
	}

	@Test
	public void mirrorFlipsTheTransform() throws Exception
	{
		DocumentView view = view();
		assertEquals(new Rectangle2D.Double(0, 0, 12000, 9000), view.getBounds());
		view.putProperty(ViewOption.MIRROR_HORIZONTAL, Boolean.TRUE);
		assertEquals(-1, view.getTransform().getScaleX(), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownLayerRefused() throws Exception
	{
		view().getProperty(new NameValuePair("nolayer", "Visible"));
	}
}
