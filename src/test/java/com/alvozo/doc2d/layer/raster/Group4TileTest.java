/*
 * Tests Group4Tile, which decodes CCITT Group 4 data into a one-bit raster, and its
 * assembleRaster, which reduces tiles for display. Input comes from a hand-written byte sequence
 * and from the JDK's TIFF writer through encode. Decoded samples are 1 for black, the inverse of
 * TYPE_BYTE_BINARY, where black is 0, which is why the long-run test compares with 1 minus the
 * image's sample.
 */
package com.alvozo.doc2d.layer.raster;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

public class Group4TileTest
{
	@Test
	public void decodesTheBitsThatWereEncoded() throws Exception
	{
		// 8 x 2: pixels 2-4 black on both rows. Row 1: horizontal (white 2,
		// black 3), V0; row 2: three V0; then EOFB
		byte[] data = { 0x2F, 0x78, 0x00, (byte)0x80, 0x08 };
		Raster raster = new Group4Tile(data, 8, 2, 0, 0).getRaster2();
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 8; x++)
				assertEquals("pixel " + x + "," + y, x >= 2 && x <= 4 ? 1 : 0, raster.getSample(x, y, 0));
	}

	@Test
	public void decodesLongRunsWrittenByTheTiffWriter() throws Exception
	{
		// runs beyond 2560 pixels need the make-up codes of both colours
		int width = 6000, height = 3;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.getRaster().setSample(x, y, 0, x >= 100 + y && x < 2900 + 7 * y || x % 97 == y ? 0 : 1);
		// encode returns only the compressed strip, so Group4Tile gets the bytes the TIFF writer
		// produced with no TIFF header around them.
		Raster raster = new Group4Tile(encode(image), width, height, 0, 0).getRaster2();
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				assertEquals("pixel " + x + "," + y, 1 - image.getRaster().getSample(x, y, 0), raster.getSample(x, y, 0));
	}

	/** Group 4 data of the image, written by the JDK's TIFF writer */
	static byte[] encode(BufferedImage image) throws Exception
	{
		// Writes a one-strip TIFF with T.6 compression, then reads the file's own metadata back to
		// find the strip's offset and byte count and copies just those bytes.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("CCITT T.6");
		TIFFDirectory dir = new TIFFDirectory(new TIFFTagSet[] { BaselineTIFFTagSet.getInstance() }, null);
		// RowsPerStrip equal to the image height keeps the whole image in one strip, so the first
		// StripOffsets and StripByteCounts entries cover all of it.
		dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), image.getHeight()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
		// The stream is closed before bytes is read so that everything written has reached it.
		out.close();
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		TIFFDirectory read = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		int offset = (int)read.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsLong(0);
		int length = (int)read.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsLong(0);
		return Arrays.copyOfRange(bytes.toByteArray(), offset, offset + length);
	}

	@Test
	public void reducesATileForDisplay() throws Exception
	{
		// 40 x 4 with pixels 10-29 black, shown at half size
		BufferedImage image = new BufferedImage(40, 4, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 40; x++)
				image.getRaster().setSample(x, y, 0, x >= 10 && x < 30 ? 0 : 1);
		Group4Tile tile = new Group4Tile(encode(image), 40, 4, 0, 0);
		// The 40 by 4 source area drawn into 20 by 2 halves each axis: black columns 10 to 29
		// become 5 to 14.
		Raster raster = Group4Tile.assembleRaster(new Group4Tile[][] { { tile } }, new Rectangle(0, 0, 40, 4),
			new Dimension(20, 2), Group4Tile.MODE_1D);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 20; x++)
				assertEquals("pixel " + x + "," + y, x >= 5 && x < 15 ? 1 : 0, raster.getSample(x, y, 0));
	}
}
