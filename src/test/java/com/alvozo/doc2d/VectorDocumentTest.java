package com.alvozo.doc2d;

import static org.junit.Assert.*;

import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.ValidationException;
import com.alvozo.cache2.ViewOption;
import com.alvozo.doc2d.layer.Layer;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

public class VectorDocumentTest
{
	/** A document on a producer whose files start at the given pages; calls names the producer methods called */
	public static VectorDocument document(final int[] firstPages, final int pages, final List calls) throws Exception
	{
		Doc2DProducer producer = (Doc2DProducer)Proxy.newProxyInstance(Doc2DProducer.class.getClassLoader(),
			new Class[] { Doc2DProducer.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				calls.add(name);
				if (name.equals("getFirstPages")) return firstPages;
				if (name.equals("getPageCount")) return Integer.valueOf(pages);
				if (name.equals("getPage")) return new Page(((Integer)args[0]).intValue(), "p", new Properties());
				if (name.equals("getPageBounds")) return new Rectangle2D.Double(0, 0, 12000, 9000);
				return null;
			}
		});
		return new VectorDocument(producer, new HashMap());
	}

	@Test
	public void pageCountsPerFile() throws Exception
	{
		int[] counts = document(new int[] { 1, 4, 6 }, 7, new Vector()).getPageCounts();
		assertArrayEquals(new int[] { 3, 2, 2 }, counts);
	}

	@Test
	public void pageViewsByKey() throws Exception
	{
		VectorDocument doc = document(new int[] { 1 }, 3, new Vector());
		Document2DView view = (Document2DView)doc.getMarkupObject(doc.getMarkup(2));
		assertSame(view, doc.getMarkupObject(doc.findMarkup(new Doc2DViewEssence(2))));
		assertEquals(2, view.getCurrentPage());
		try {
			doc.getMarkupObject(doc.getMarkup(4));
			fail("page 4 of 3");
		} catch (ValidationException expected) {
		}
	}

	@Test
	public void grayScalingRefusedOnBitonalPage() throws Exception
	{
		VectorDocument doc = document(new int[] { 1 }, 1, new Vector());
		Document2DView view = (Document2DView)doc.getMarkupObject(doc.getMarkup(1));
		Layer bitonal = new Layer("scan");
		bitonal.setMode(1);
		view.getLayers().add(bitonal);
		try {
			view.setPropertyChecked(ViewOption.SCALE_TO_GRAY, Boolean.TRUE);
			fail("scaled a bitonal page to gray");
		} catch (DocumentException expected) {
		}
		assertNull(view.getProperty(ViewOption.SCALE_TO_GRAY));
	}
}
