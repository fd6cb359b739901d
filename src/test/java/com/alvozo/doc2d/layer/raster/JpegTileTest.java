/*
 * Checks that JpegTile decodes JPEG bytes to a raster of the given size, keeps that raster for
 * later calls, and gives a blank raster for bytes that are no JPEG. Test data is encoded with the
 * com.sun.image.codec.jpeg encoder at full quality.
 */
package com.alvozo.doc2d.layer.raster;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

public class JpegTileTest
{
	@Test
	public void decodesTheTileThatWasEncoded() throws Exception
	{
		BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 32, 16);
		g.setColor(Color.black);
		g.fillRect(16, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
		// Even at quality 1 the checks allow for loss, with margins above 240 and below 15, and
		// sample away from the white-black edge at x 16.
		param.setQuality(1f, false);
		encoder.setJPEGEncodeParam(param);
		encoder.encode(image);

		JpegTile tile = new JpegTile(out.toByteArray(), 32, 16);
		Raster raster = tile.getRaster2();
		assertEquals(32, raster.getWidth());
		assertEquals(16, raster.getHeight());
		assertTrue(raster.getSample(4, 8, 0) > 240);
		assertTrue(raster.getSample(28, 8, 0) < 15);
		// A second getRaster2 returns the same object, so the decode happens once per tile.
		assertSame(raster, tile.getRaster2());
	}

	@Test
	public void answersABlankTileForDataThatIsNoJpeg()
	{
		Raster raster = new JpegTile(new byte[] {1, 2, 3}, 8, 4).getRaster2();
		assertEquals(8, raster.getWidth());
		assertEquals(0, raster.getSample(3, 2, 0));
	}
}
