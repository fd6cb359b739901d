/*
 * Checks markup creation and drawing on a one-page VectorDocument from
 * VectorDocumentTest.document. The page is viewed at scale 0.1, so one pixel covers ten document
 * units. The first test feeds synthetic key and mouse events to a MarkupTool2 made by
 * MarkupFactory and checks the states it returns and the bounds of the markup it builds. The
 * second draws three kinds of markup into one image and checks that each colour shows up.
 */
package com.alvozo.markup;

import static org.junit.Assert.*;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.VectorDocumentTest;
import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

public class MarkupFactoryTest
{
	static MouseEvent mouse(DocumentView view, int id, int x, int y)
	{
		// A button-1 event on the view's component, with time 0 and a click count of 1.
		return new MouseEvent(view.getComponent(), id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	static boolean painted(BufferedImage image, Color colour)
	{
		// Only exact RGB matches count, so pixels blended by antialiasing are passed over. The
		// opaque image returns alpha 0xFF, which matches getRGB of an opaque Color.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == colour.getRGB())
					return true;
		return false;
	}

	@Test
	public void rectangleByPressDragRelease() throws Exception
	{
		VectorDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, new Vector());
		DocumentView view = doc.getMarkupObject(doc.getMarkup(1));
		view.putProperty(ViewOption.TRANSFORM, AffineTransform.getScaleInstance(0.1, 0.1));
		MarkupShape prototype = new MarkupShape(new Rectangle2D.Double(0, 0, 1, 1), Color.red, 0,
			new Measurement(1, Measurement.UNITS_POINT), null, 0, new AffineTransform(), "Rectangle");
		MarkupFactory factory = new MarkupFactory(prototype);

		MarkupTool2 tool = factory.createTool(view, null);
		// The press at (10,20) becomes (100,200) at scale 0.1 and the release at (110,80) becomes
		// (1100,800), which gives width 1000 and height 600.
		assertEquals(MarkupTool2.CONSTRUCTING, tool.handleMouse(mouse(view, MouseEvent.MOUSE_PRESSED, 10, 20)));
		tool.handleMouse(mouse(view, MouseEvent.MOUSE_DRAGGED, 50, 60));
		assertEquals(MarkupTool2.FINISHED, tool.handleMouse(mouse(view, MouseEvent.MOUSE_RELEASED, 110, 80)));
		assertEquals(new Rectangle2D.Double(100, 200, 1000, 600), tool.getMarkup().getUnscaledBounds());
		// The prototype keeps its own bounds, so the tool's markup is a separate object from it.
		assertEquals(new Rectangle2D.Double(0, 0, 1, 1), prototype.getUnscaledBounds());

		tool = factory.createTool(view, null);
		tool.handleMouse(mouse(view, MouseEvent.MOUSE_PRESSED, 10, 20));
		// Escape while a shape is under construction ends the tool with CANCEL.
		assertEquals(MarkupTool2.CANCEL, tool.handleKey(new KeyEvent(view.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void storedCloudAndUnstyledShapeDraw() throws Exception
	{
		VectorDocument doc = VectorDocumentTest.document(new int[] { 1 }, 1, new Vector());
		DocumentView view = doc.getMarkupObject(doc.getMarkup(1));
		view.putProperty(ViewOption.TRANSFORM, AffineTransform.getScaleInstance(0.1, 0.1));
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();

		// The cloud covers pixels 20 to 100, the rectangle 140 to 180 and the line lies on row 10.
		// With the shapes apart, each colour can only have come from its own shape.
		new CloudShape(new Rectangle2D.Double(200, 200, 800, 800), new Measurement(2, Measurement.UNITS_DEVICE),
			Color.red, new AffineTransform()).draw(g, view);
		new MarkupShape(new Rectangle2D.Double(1400, 1400, 400, 400), Color.blue, -1,
			new Measurement(1, Measurement.UNITS_POINT), null, -1, new AffineTransform(), "Rectangle").draw(g, view);
		PolylineMarkup line = new PolylineMarkup(new java.awt.geom.Point2D[] { new java.awt.geom.Point2D.Double(100, 100), new java.awt.geom.Point2D.Double(1900, 100) }, false);
		// The line colour is set through the field after construction, since the constructor takes
		// no colour.
		line.lineColor = Color.green;
		line.draw(g, view);
		assertTrue(painted(image, Color.red));
		assertTrue(painted(image, Color.blue));
		assertTrue(painted(image, Color.green));
	}
}
