/*
 * Runs a bitonal PNG through the native loader into a TiledRaster and reads tiles back through
 * TileServerImpl, checking tile class, tile sizes and the pixels of a black rectangle at both
 * levels. The server is unexported in finally so no RMI export outlives the test.
 */
package com.alvozo.doc2d.bridge;

import static org.junit.Assert.*;

import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc.bridge.RasterInfo;
import com.alvozo.doc2d.layer.raster.Group4Tile;
import com.alvozo.doc2d.layer.raster.RasterTile;
import com.alvozo.doc2d.layer.raster.TileIndex;
import com.alvozo.doc2d.layer.raster.TileServerImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.rmi.server.UnicastRemoteObject;

import javax.imageio.ImageIO;

import org.junit.Test;

public class TiledRasterTest
{
	@Test
	public void servesARegionOfABitonalRasterThroughTheTileServer() throws Exception
	{
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 300, 200);
		g.setColor(Color.black);
		// The black rectangle covers x 140 to 179 and y 130 to 149; the checks probe its corners
		// and the pixels just outside them.
		g.fillRect(140, 130, 40, 20);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		long handle = NativeWrapper.loadRaster(png.toByteArray());
		RasterInfo info = NativeWrapper.getRasterInfo(handle);
		assertEquals(1, info.type);

		// 128 by 128 tiles; the list { 1, 4 } gives level 0 at full size and level 1 subsampled by
		// 4, as the tile checks below bear out.
		TiledRaster raster = new TiledRaster(handle, 128, 128, new int[] { 1, 4 }, 1, info, null);
		TileServerImpl server = new TileServerImpl(raster);
		try {
			// tile (1,1) of level 0 holds pixels 128-255 x 128-199
			RasterTile tile = server.getTile(new TileIndex(0, 1, 1));
			assertTrue(tile instanceof Group4Tile);
			assertEquals(128, tile.getWidth());
			// Height 72 is the 200 rows less the 128 above this tile; the width stays 128 because
			// the 300 columns reach past 256.
			assertEquals(72, tile.getHeight());
			Raster bits = tile.getRaster2();
			// Sample 1 means black here, the inverse of the PNG's one-bit image, where black is 0.
			assertEquals(1, bits.getSample(140 - 128, 130 - 128, 0));
			assertEquals(1, bits.getSample(179 - 128, 149 - 128, 0));
			assertEquals(0, bits.getSample(180 - 128, 149 - 128, 0));
			assertEquals(0, bits.getSample(139 - 128, 140 - 128, 0));

			// the last level is one tile of the whole raster subsampled by 4
			RasterTile whole = server.getTile(new TileIndex(1, 0, 0));
			// 300 / 4 = 75 and 200 / 4 = 50; pixel (40,34) maps back to about (160,136), inside
			// the black rectangle.
			assertEquals(75, whole.getWidth());
			assertEquals(50, whole.getHeight());
			assertEquals(1, whole.getRaster2().getSample(40, 34, 0));
		} finally {
			UnicastRemoteObject.unexportObject(server, true);
		}
	}
}
