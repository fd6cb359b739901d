/*
 * Writes binary drawing streams by hand into an in-memory buffer and reads them back with
 * DrawingReader into a Layer, checking the geometry, the layer properties and the way the layers
 * paint. Every record goes through tag: a 16-bit code, a 16-bit auxiliary value, a 32-bit body
 * length, then the body. A stream starts with header and ends with tag 0x7FFF and an empty body.
 * Coordinates are written as document units times 4096 and are read back as plain units, as the
 * bounds assertions show. Each test instance starts with an empty buffer, and
 * Doc2DCacheProducerImplTest uses the same helpers to build its blank drawing.
 */
package com.alvozo.doc2d.bridge;

import static org.junit.Assert.*;

import com.alvozo.cache2.StyleKey;
import com.alvozo.doc2d.layer.FilledShape;
import com.alvozo.doc2d.layer.GlyphCache;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerElement;
import com.alvozo.doc2d.layer.LayerViewer;
import com.alvozo.doc2d.layer.TextLayer;
import com.alvozo.doc2d.layer.VectorLayer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class DrawingReaderTest
{
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * DataOutputStream writes big-endian values into bytes, which toByteArray later hands to the
	 * reader whole.
	 */
	DataOutputStream out = new DataOutputStream(bytes);

	/**
	 * aux is 0xFFFF for most records. The CAD layer record and the line placed on it use the block
	 * number 7 instead.
	 */
	void tag(int code, int aux, byte[] body) throws Exception
	{
		out.writeShort(code);
		out.writeShort(aux);
		out.writeInt(body.length);
		out.write(body);
	}

	byte[] name(String s)
	{
		// Names sit in a zero-filled 81-byte field. A name longer than 81 characters makes
		// arraycopy throw.
		byte[] field = new byte[81];
		System.arraycopy(s.getBytes(), 0, field, 0, s.length());
		return field;
	}

	/** The header of a version 7.5 stream, 1200 units per inch, and its drawing's layer record */
	void header() throws Exception
	{
		out.writeBytes("|>$$'j");
		out.write(new byte[] { 75, 0 });
		out.write(new byte[81]);
		out.writeShort(0);
		out.writeInt(1200000);
		out.writeInt(1200000);
		out.writeByte(1);
		// The layer record's body is built in its own buffer so that tag can write its length
		// first.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.write(name("Drawing"));
		b.writeInt(0);
		b.writeInt(1200000);
		b.writeByte(1);
		b.write(new byte[3]);
		b.writeInt(1200000);
		tag(0x07D0, 0xFFFF, body.toByteArray());
	}

	/** A version 2 line record, in the default pen */
	void line(int x0, int y0, int x1, int y1) throws Exception
	{
		// Four coordinates of 16 bytes in total, then 12 zero bytes. aux 0xFFFF puts the line on
		// no CAD layer.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.writeInt(x0 * 4096);
		b.writeInt(y0 * 4096);
		b.writeInt(x1 * 4096);
		b.writeInt(y1 * 4096);
		b.write(new byte[12]);
		tag(0x03F2, 0xFFFF, body.toByteArray());
	}

	@Test
	public void readsTheObjectsOfAStreamIntoTheLayer() throws Exception
	{
		header();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);

		// a hidden CAD layer, referenced as block 7
		body.reset();
		b.writeByte(0);
		b.write(name("Walls"));
		b.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		// The layer record itself adds no element to the layer. Only the line and the arc below
		// become children.
		tag(0x03EB, 7, body.toByteArray());

		// a line from (100,200) to (1100,200) on the CAD layer
		body.reset();
		int[] coords = { 100, 200, 1100, 200 };
		for (int i = 0; i < 4; i++)
			b.writeInt(coords[i] * 4096);
		b.write(new byte[12]);
		tag(0x03F2, 7, body.toByteArray());

		// a quarter arc of the ellipse at (500,500) with radii 100 and 50
		body.reset();
		int[] arc = { 500, 500, 100, 50 };
		for (int i = 0; i < 4; i++)
			b.writeInt(arc[i] * 4096);
		// The arc runs from 0 to 900. The bounds below show it spans from the centre to the right
		// radius in x and from the centre up by the other radius in y: x 500 to 600 and y 450 to
		// 500.
		b.writeShort(0);
		b.writeShort(900);
		b.write(new byte[15]);
		tag(0x07EE, 0xFFFF, body.toByteArray());
		tag(0x7FFF, 0, new byte[0]);

		// The name passed here also becomes the first part of the StyleKeys under which the CAD
		// layer's properties are stored.
		Layer layer = new DrawingReader(bytes.toByteArray(), null, 1).readLayer("LF.1");
		List children = layer.getRootGroup().getChildren();
		assertEquals(2, children.size());
		Rectangle2D line = ((LayerElement)children.get(0)).getShape(layer).getBounds2D();
		assertEquals(100, line.getMinX(), 1e-6);
		assertEquals(1100, line.getMaxX(), 1e-6);
		assertEquals(200, line.getMinY(), 1e-6);
		Rectangle2D quarter = ((LayerElement)children.get(1)).getShape(layer).getBounds2D();
		assertEquals(500, quarter.getMinX(), 1e-3);
		assertEquals(600, quarter.getMaxX(), 1e-3);
		assertEquals(450, quarter.getMinY(), 1e-3);
		assertEquals(500, quarter.getMaxY(), 1e-3);
		assertEquals("Walls", layer.getProperties().get(new StyleKey("LF.1", (short)0, "Name")));
		assertEquals(Boolean.FALSE, layer.getProperties().get(new StyleKey("LF.1", (short)0, "Visible")));
		// Reading a stream must not leave the layer marked as modified.
		assertFalse(layer.isModified());
	}

	@Test
	public void aPlainTextOfCharset1IsDrawnWithThePlainFontsGlyphs() throws Exception
	{
		header();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		// a version 1 text in an embedded font (drawn from glyph outlines), 100 high, 500 wide, at (100, 200)
		int[] box = { 100, 100, 600, 200 };
		for (int i = 0; i < 4; i++)
			b.writeInt(box[i] * 4096);
		b.write(new byte[] { 0, 0, 0 }); // left justified, height in document units
		b.writeInt(100 * 4096);
		b.writeInt(100000); // horizontal scale 1
		b.write(new byte[] { 0, 0, 0 }); // no angle, plain style
		b.writeInt(100 * 4096);
		b.writeInt(200 * 4096);
		b.write(name("SansSerif"));
		b.write(new byte[] { 0, 16, 16, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 }); // colour, no slant, charset 1
		b.write(new byte[12]);
		b.writeByte(2); // embedded font
		b.write(new byte[3]);
		b.writeInt(500 * 4096);
		tag(0x00C8, 0xFFFF, body.toByteArray());
		tag(0x00C9, 0xFFFF, "l".getBytes());
		tag(0x7FFF, 0, new byte[0]);

		Layer layer = new DrawingReader(bytes.toByteArray(), null, 1).readLayer("LF.1");
		// The glyph outlines of the embedded font come from this source, which is why it has to be
		// set before getOutline.
		layer.setSource(new GlyphCache(new NativeFontServer()));
		VectorLayer text = (VectorLayer)layer.getRootGroup().getChildren().get(0);
		// its one glyph at an advance of 1 is the plain font's (the bold one's stem is wider)
		GlyphVector plain = new Font("SansSerif", Font.PLAIN, 1000).createGlyphVector(new FontRenderContext(null, true, true), "l");
		// The stem width of the plain glyph relative to its advance. The text's outline at scale 1
		// must match it to within 1e-3.
		double stem = plain.getOutline().getBounds2D().getWidth() / plain.getGlyphMetrics(0).getAdvance();
		assertEquals(stem, text.getOutline(layer, 1).getBounds2D().getWidth(), 1e-3);
	}

	@Test
	public void aSuperscriptIsDrawnAboveTheLineAndASubscriptBelowIt() throws Exception
	{
		// tops[0] belongs to the text built with s = 0, which sets the first of the two flags.
		// tops[1] belongs to s = 1, which sets the second.
		int[] tops = new int[2];
		for (int s = 0; s < 2; s++)
		{
			Layer layer = new Layer("text");
			layer.getRootGroup().add(new TextLayer((short)-1, "x", new Font("Dialog", Font.PLAIN, 100), java.awt.Color.black, (short)0,
				java.awt.geom.AffineTransform.getTranslateInstance(10, 150), TextLayer.ALIGN_LEFT, 0, false, (short)0, false,
				s == 0, s == 1, false, false, 0, new Rectangle2D.Double(0, 0, 200, 200)));
			BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setClip(0, 0, 200, 200);
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, 200, 200);
			layer.paint(g, new LayerViewer(layer, new HashMap(), false));
			// Rows are scanned from the bottom up and every dark pixel overwrites the value.
			// tops[s] therefore ends as the highest row holding ink in the blue channel.
			for (int y = 199; y >= 0; y--)
				for (int x = 0; x < 200; x++)
					if ((image.getRGB(x, y) & 0xFF) < 128)
						tops[s] = y;
		}
		// A 0 means no ink was found or it reached the top row. Otherwise the superscript's top
		// must lie more than 30 pixels above the subscript's.
		assertTrue(tops[0] + " " + tops[1], tops[0] > 0 && tops[0] + 30 < tops[1]); // drawn on line 150, a quarter of its height up or down
	}

	@Test
	public void anOrdinaryPolygonIsDrawnWithItsOutline() throws Exception
	{
		header();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		// an unfilled closed polygon in a red pen, no polygon flags
		b.write(new byte[17 + 5 + 6 + 3]); // a unit pen, solid, no fill
		b.writeByte(0); // polygon flags
		b.write(new byte[] { (byte)255, 0, 0, (byte)255, 0, 0, 0, 0 });
		b.writeShort(4); // points
		b.writeShort(0);
		b.writeShort(0); // one sub-path
		b.write(new byte[8]);
		// Code 0x0064 carries the polygon's style and point count, and the 0x0065 record after it
		// carries the points.
		tag(0x0064, 0xFFFF, body.toByteArray());
		body.reset();
		int[] square = { 100, 100, 1100, 100, 1100, 1100, 100, 1100 };
		for (int i = 0; i < 8; i++)
			b.writeInt(square[i] * 4096);
		tag(0x0065, 0xFFFF, body.toByteArray());
		tag(0x7FFF, 0, new byte[0]);

		Layer layer = new DrawingReader(bytes.toByteArray(), null, 1).readLayer("LF.1");
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, 120, 120);
		// Scaling by 0.1 maps the square's 100 to 1100 onto pixels 10 to 110. Pixel (10, 60)
		// therefore lies on the middle of its left side.
		g.scale(0.1, 0.1);
		layer.paint(g, new LayerViewer(layer, new HashMap(), false));
		assertEquals(0xFF0000, image.getRGB(10, 60) & 0xFFFFFF); // its left side
	}

	@Test
	public void aPathInsideAPathLeavesOnlyTheOuterPathsShape() throws Exception
	{
		header();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		// polyline style 1
		b.write(new byte[28]);
		// The style record the paths below refer to.
		tag(0x0261, 0xFFFF, body.toByteArray());
		// a path in style 1 made of a line and a path of a line
		byte[] path = new byte[26];
		path[21] = 1;
		// 0x025A opens a path and 0x025B closes one. The two opens and two closes nest the second
		// path inside the first.
		tag(0x025A, 0xFFFF, path);
		line(100, 200, 1100, 200);
		tag(0x025A, 0xFFFF, path);
		line(1100, 200, 1100, 900);
		tag(0x025B, 0xFFFF, new byte[0]);
		tag(0x025B, 0xFFFF, new byte[0]);
		tag(0x7FFF, 0, new byte[0]);

		Layer layer = new DrawingReader(bytes.toByteArray(), null, 1).readLayer("LF.1");
		List children = layer.getRootGroup().getChildren();
		// The inner path is folded into the outer one, so one shape holds both lines.
		assertEquals(1, children.size());
		Rectangle2D both = ((FilledShape)children.get(0)).getShape(layer).getBounds2D();
		// The union of the two lines: x 100 to 1100 and y 200 to 900, so width 1000 and height
		// 700.
		assertEquals(new Rectangle2D.Double(100, 200, 1000, 700), both);
	}
}
