/*
 * Tests VectorDocument and its page views on producers built as dynamic proxies of Doc2DProducer,
 * so no file is read. The shared document helper answers only the first-pages, page-count, page
 * and bounds queries, returns null for every other method, and logs each method name into the
 * caller's list. The tests cover per-file page counts, view lookup by page, refusal of gray
 * scaling on a bitonal page, a page closed while it paints, and a page painted after leaving its
 * window.
 */
package com.alvozo.doc2d;

import static org.junit.Assert.*;

import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.ValidationException;
import com.alvozo.cache2.ViewOption;
import com.alvozo.doc.DocPanel;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerViewer;
import com.alvozo.util.Status;
import com.alvozo.util.StatusListener;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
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
		// Each call is added to calls before it is answered, so a test can assert which producer
		// methods a document action reached; getPage builds a Page numbered by its first argument.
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
		// First pages 1, 4 and 6 with 7 pages in all: the first file covers pages 1 to 3 (3), the
		// second 4 to 5 (2), and the last runs from 6 to the total, 7 (2).
		int[] counts = document(new int[] { 1, 4, 6 }, 7, new Vector()).getPageCounts();
		assertArrayEquals(new int[] { 3, 2, 2 }, counts);
	}

	@Test
	public void pageViewsByKey() throws Exception
	{
		VectorDocument doc = document(new int[] { 1 }, 3, new Vector());
		Document2DView view = (Document2DView)doc.getMarkupObject(doc.getMarkup(2));
		// Looking up page 2 again through a Doc2DViewEssence must give the very same view object,
		// so views are kept by key rather than rebuilt.
		assertSame(view, doc.getMarkupObject(doc.findMarkup(new Doc2DViewEssence(2))));
		assertEquals(2, view.getCurrentPage());
		try {
			// Page 4 is past the 3 pages the producer reports, so getMarkupObject throws
			// ValidationException.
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
		// The test treats a layer in mode 1 as bitonal; adding it to the view's layers makes the
		// page refuse gray scaling.
		bitonal.setMode(1);
		view.getLayers().add(bitonal);
		try {
			view.setPropertyChecked(ViewOption.SCALE_TO_GRAY, Boolean.TRUE);
			fail("scaled a bitonal page to gray");
		} catch (DocumentException expected) {
		}
		// The refused value is not stored: after the exception the view's SCALE_TO_GRAY property
		// is still null.
		assertNull(view.getProperty(ViewOption.SCALE_TO_GRAY));
	}

	@Test
	public void aPageClosedWhileItPaintsEndsThePaintWithTheLayersItBegan() throws Exception
	{
		// Each layer's paint records its name and then invalidates the view; the assertion shows
		// paintLayers still paints both layers the page named, in page order, rather than stopping
		// after the first.
		final Vector painted = new Vector();
		final Document2DView[] view = new Document2DView[1];
		Doc2DProducer producer = (Doc2DProducer)Proxy.newProxyInstance(Doc2DProducer.class.getClassLoader(),
			new Class[] { Doc2DProducer.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getFirstPages")) return new int[] { 1 };
				if (name.equals("getPageCount")) return Integer.valueOf(1);
				if (name.equals("getPageBounds")) return new Rectangle2D.Double(0, 0, 12000, 9000);
				if (name.equals("getPage")) {
					Page page = new Page(1, "p", new Properties());
					page.addLayerName("walls");
					page.addLayerName("doors");
					return page;
				}
				// getLayer returns a fresh anonymous Layer named by its argument, whose paint does
				// the recording and the invalidating.
				if (name.equals("getLayer")) return new Layer((String)args[0]) {
					public void paint(Graphics2D g, LayerViewer viewer) {
						painted.add(getName2());
						view[0].invalidate(); // the page is closed (ViewPanel.changeView) while a render thread paints it
					}
				};
				return null;
			}
		});
		VectorDocument doc = new VectorDocument(producer, new HashMap());
		view[0] = (Document2DView)doc.getMarkupObject(doc.getMarkup(1));
		view[0].paintLayers(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), false);
		assertEquals("[walls, doors]", painted.toString());
	}

	@Test
	public void aPageTakenOutOfItsWindowBeforeItsRenderAndPaintReportsNoError() throws Exception
	{
		VectorDocument doc = document(new int[] { 1 }, 1, new Vector());
		// The page's component is a DocPanel; it gets a nonzero size before createBuffer, as it
		// would have once shown.
		DocPanel canvas = (DocPanel)((Document2DView)doc.getMarkupObject(doc.getMarkup(1))).getComponent();
		canvas.setSize(100, 100); // shown; a conference join has closed the page since
		final Vector errors = new Vector();
		StatusListener viewer = new StatusListener() { // as ViewCafe, which shows an error dialog
			public void statusUpdated(String type, int level, String message, String path) {}
			public void exceptionThrown(String type, String part, Exception e) { errors.add(part + ": " + e); }
		};
		// The listener collects every exception reported through Status, so the final assertion
		// requires that render and paint reported none.
		Status.addStatusListener(viewer);
		canvas.createBuffer(); // its render (DocRenderTask), then its paint
		canvas.setBlankPaint(false);
		canvas.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics());
		assertEquals("[]", errors.toString());
	}
}
