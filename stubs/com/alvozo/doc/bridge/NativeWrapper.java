/*
 * Stand-in for the native imaging engine (the JNI library that drives image/image.exe), a host that
 * cannot be had: raster files through javax.imageio, .ds2 files as one vector page of the drawing's size,
 * glyphs from java.awt.Font, no native markup export. Only the static members the code calls.
 */
package com.alvozo.doc.bridge;

import com.alvozo.coreserver.XrefResolver;
import com.alvozo.doc2d.Loaded2DDocInfo;
import com.alvozo.doc2d.bridge.DrawingReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the native imaging engine (the JNI library that drives
 * "image/image.exe"), which cannot be had. It opens raster files with
 * javax.imageio (each image of a multi-page TIFF is a page) and serves each
 * page as one raster layer; a .ds2 file already holds a DS2 stream and is
 * served as one page (the drawing's rectangle at 1200 dpi) with one vector layer.
 * Raster regions are encoded as the callers ask: 0 JPEG, 1 raw 8-bit
 * indices, 2 CCITT Group 4 (through the JDK's TIFF writer). Glyph outlines
 * come from java.awt.Font. It renders no vector page and converts no markup.
 */
public class NativeWrapper {

	static Hashtable documents = new Hashtable();

	static Hashtable layers = new Hashtable();

	static Hashtable rasters = new Hashtable();

	static long lastHandle = 0;

	/** One page of a loaded document and its only layer. */
	static class PageEntry {
		String fileName;
		String name;
		String type;
		BufferedImage image;
		/** A drawing's rectangle, as DrawingReader reads it (its content's extent when it names none) */
		Rectangle bounds;
		byte[] ds2;
		double[] resolution;
		long layer;
	}

	static synchronized long newHandle() {
		return ++lastHandle;
	}

	public static Loaded2DDocInfo loadDocument(Properties docProperties, String[] files,
			Properties[] fileProperties, XrefResolver resolver) {
		Vector pages = new Vector();
		int[] firstPages = new int[files.length];
		try {
			for (int i = 0; i < files.length; i++) {
				firstPages[i] = pages.size() + 1;
				File file = new File(files[i]);
				if (files[i].toLowerCase().endsWith(".ds2")) {
					byte[] bytes = new byte[(int)file.length()];
					FileInputStream in = new FileInputStream(file);
					int n = 0;
					while (n < bytes.length)
						n += in.read(bytes, n, bytes.length - n);
					in.close();
					PageEntry page = addPage(pages, files[i], file.getName(), "DS2", null, bytes, new double[] { 1200, 1200 });
					page.bounds = new DrawingReader(bytes, null, page.layer).readLayer(page.name).computeBounds();
					continue;
				}
				ImageInputStream in = ImageIO.createImageInputStream(file);
				Iterator readers = in == null ? null : ImageIO.getImageReaders(in);
				if (readers == null || !readers.hasNext())
					throw new RuntimeException("Native Error: unsupported file " + files[i]);
				ImageReader reader = (ImageReader)readers.next();
				reader.setInput(in);
				int count = reader.getNumImages(true);
				for (int p = 0; p < count; p++) {
					String name = count > 1 ? file.getName() + " (" + (p + 1) + ")" : file.getName();
					addPage(pages, files[i], name, reader.getFormatName().toUpperCase(), reader.read(p), null, readResolution(reader.getImageMetadata(p)));
				}
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Native Error: " + e.getMessage());
		}
		long docId = newHandle();
		documents.put(new Long(docId), pages);
		return new Loaded2DDocInfo(docId, pages.size(), firstPages);
	}

	static PageEntry addPage(Vector pages, String fileName, String name, String type, BufferedImage image, byte[] ds2, double[] resolution) {
		PageEntry page = new PageEntry();
		page.fileName = fileName;
		page.name = name;
		page.type = type;
		page.image = image;
		page.ds2 = ds2;
		page.resolution = resolution;
		page.layer = newHandle();
		layers.put(new Long(page.layer), page);
		pages.add(page);
		return page;
	}

	/** Dots per inch from the standard metadata, 200 when it has none. */
	static double[] readResolution(IIOMetadata metadata) {
		double[] dpi = { 200, 200 };
		if (metadata == null || !metadata.isStandardMetadataFormatSupported())
			return dpi;
		IIOMetadataNode root = (IIOMetadataNode)metadata.getAsTree("javax_imageio_1.0");
		String[] names = { "HorizontalPixelSize", "VerticalPixelSize" };
		for (int i = 0; i < 2; i++) {
			IIOMetadataNode node = (IIOMetadataNode)root.getElementsByTagName(names[i]).item(0);
			if (node != null && Double.parseDouble(node.getAttribute("value")) > 0)
				dpi[i] = Math.round(25.4 / Double.parseDouble(node.getAttribute("value")));
		}
		return dpi;
	}

	static Vector pages(long docId) {
		Vector pages = (Vector)documents.get(new Long(docId));
		if (pages == null)
			throw new RuntimeException("Native Error: no document " + docId);
		return pages;
	}

	static PageEntry page(long docId, int page) {
		return (PageEntry)pages(docId).get(page - 1);
	}

	static PageEntry layer(long layerId) {
		PageEntry page = (PageEntry)layers.get(new Long(layerId));
		if (page == null)
			throw new RuntimeException("Native Error: no layer " + layerId);
		return page;
	}

	static BufferedImage raster(long rasterId) {
		BufferedImage image = (BufferedImage)rasters.get(new Long(rasterId));
		if (image == null)
			throw new RuntimeException("Native Error: no raster " + rasterId);
		return image;
	}

	/** The page count, and the type the engine names: Technical for a drawing with CAD layers (DS2), else Standard */
	public static Properties getDocumentProperties(long docId) {
		Vector pages = pages(docId);
		Properties p = new Properties();
		p.setProperty("PageCount", "" + pages.size());
		p.setProperty("DocumentType", "Standard");
		for (int i = 0; i < pages.size(); i++)
			if (((PageEntry)pages.get(i)).ds2 != null)
				p.setProperty("DocumentType", "Technical");
		return p;
	}

	public static Properties getPageProperties(long docId, int page) {
		PageEntry entry = page(docId, page);
		Properties p = new Properties();
		p.setProperty("PageName", entry.name);
		p.setProperty("FileName", entry.fileName);
		p.setProperty("FileTypeName", entry.type);
		p.setProperty("FileSize", "" + new File(entry.fileName).length());
		return p;
	}

	public static Properties getLayerProperties(long docId, long layerId) {
		return new Properties();
	}

	public static long[] getLayers(long docId, int page) {
		return new long[] { page(docId, page).layer };
	}

	public static int getLayerType(long docId, long layerId) {
		return layer(layerId).ds2 != null ? 0 : 1;
	}

	public static byte[] getLayerAsDS2(long docId, long layerId) {
		return layer(layerId).ds2;
	}

	public static long getLayerAsRaster(long docId, long layerId) {
		long handle = newHandle();
		rasters.put(new Long(handle), layer(layerId).image);
		return handle;
	}

	/** Page bounds in inches: x1, y1, x2, y2. */
	public static double[] getPageBounds(long docId, int page) {
		PageEntry entry = page(docId, page);
		if (entry.image == null)
			return new double[] { entry.bounds.getMinX() / 1200, entry.bounds.getMinY() / 1200,
					entry.bounds.getMaxX() / 1200, entry.bounds.getMaxY() / 1200 };
		return new double[] { 0, 0, entry.image.getWidth() / entry.resolution[0],
				entry.image.getHeight() / entry.resolution[1] };
	}

	public static double[] getPageResolution(long docId, int page) {
		return (double[])page(docId, page).resolution.clone();
	}

	/** A JPEG of the page scaled into width x height, or null for a vector page. */
	public static byte[] getThumbnail(long docId, int page, int dpi, int width, int height, int flags) {
		BufferedImage image = page(docId, page).image;
		if (image == null)
			return null;
		double scale = Math.min((double)width / image.getWidth(), (double)height / image.getHeight());
		BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumbnail.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, (int)(image.getWidth() * scale), (int)(image.getHeight() * scale), null);
		g.dispose();
		return jpeg(thumbnail);
	}

	/** Type 1 for a bitonal raster, 2 for palette or gray, 0 for RGB. */
	static int typeOf(BufferedImage image) {
		if (image.getColorModel() instanceof IndexColorModel)
			return ((IndexColorModel)image.getColorModel()).getMapSize() <= 2 ? 1 : 2;
		if (image.getType() == BufferedImage.TYPE_BYTE_GRAY)
			return 2;
		return 0;
	}

	public static RasterInfo getRasterInfo(long rasterId) {
		BufferedImage image = raster(rasterId);
		double[] dpi = { 200, 200 };
		for (Iterator i = layers.values().iterator(); i.hasNext();) {
			PageEntry page = (PageEntry)i.next();
			if (page.image == image)
				dpi = page.resolution;
		}
		return new RasterInfo(image.getWidth(), image.getHeight(), 0, false, false, dpi[0], dpi[1], typeOf(image));
	}

	public static Palette getPalette(long rasterId) {
		BufferedImage image = raster(rasterId);
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		if (typeOf(image) == 1) {
			// the ink colour of a bitonal raster is its darkest entry
			IndexColorModel model = (IndexColorModel)image.getColorModel();
			int ink = model.getMapSize() > 1 && luminance(model.getRGB(1)) < luminance(model.getRGB(0)) ? 1 : 0;
			return new Palette(new byte[] { (byte)model.getRed(ink) }, new byte[] { (byte)model.getGreen(ink) },
					new byte[] { (byte)model.getBlue(ink) });
		}
		if (image.getColorModel() instanceof IndexColorModel) {
			IndexColorModel model = (IndexColorModel)image.getColorModel();
			model.getReds(r);
			model.getGreens(g);
			model.getBlues(b);
		} else {
			for (int i = 0; i < 256; i++)
				r[i] = g[i] = b[i] = (byte)i;
		}
		return new Palette(r, g, b);
	}

	static int luminance(int rgb) {
		return ((rgb >> 16 & 0xff) * 30 + (rgb >> 8 & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
	}

	/**
	 * The region x, y, width, height of the raster subsampled by the given
	 * factor, encoded as 0 JPEG, 1 raw 8-bit indices or 2 Group 4.
	 */
	public static byte[] getRasterRegion(long rasterId, int subsample, int x, int y, int width, int height,
			int encoding, boolean flag) {
		BufferedImage image = raster(rasterId);
		int w = image.getWidth(), h = image.getHeight();
		if (encoding == 0) {
			BufferedImage region = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = region.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, width, height, x * subsample, y * subsample,
					(x + width) * subsample, (y + height) * subsample, null);
			g.dispose();
			return jpeg(region);
		}
		boolean indexed = image.getColorModel() instanceof IndexColorModel || image.getType() == BufferedImage.TYPE_BYTE_GRAY;
		byte[] pixels = new byte[width * height];
		for (int row = 0; row < height; row++)
			for (int col = 0; col < width; col++) {
				int sx = (x + col) * subsample, sy = (y + row) * subsample;
				if (encoding == 1) {
					int px = Math.min(sx, w - 1), py = Math.min(sy, h - 1);
					pixels[row * width + col] = (byte)(indexed ? image.getRaster().getSample(px, py, 0)
							: luminance(image.getRGB(px, py)));
					continue;
				}
				// a subsampled bitonal pixel is ink when any pixel of its block is
				for (int j = sy; j < Math.min(sy + subsample, h) && pixels[row * width + col] == 0; j++)
					for (int i = sx; i < Math.min(sx + subsample, w); i++)
						if (luminance(image.getRGB(i, j)) < 128) {
							pixels[row * width + col] = 1;
							break;
						}
			}
		return encoding == 1 ? pixels : group4(pixels, width, height);
	}

	/** Group 4 data of width x height pixels, 1 for ink. */
	static byte[] group4(byte[] pixels, int width, int height) {
		BufferedImage bits = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		for (int i = 0; i < pixels.length; i++)
			bits.getRaster().setSample(i % width, i / width, 0, pixels[i] == 1 ? 0 : 1);
		try {
			ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("tiff").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType("CCITT T.6");
			TIFFDirectory dir = new TIFFDirectory(new TIFFTagSet[] { BaselineTIFFTagSet.getInstance() }, null);
			dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(
					BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), height));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
			writer.setOutput(out);
			writer.write(null, new IIOImage(bits, null, dir.getAsMetadata()), param);
			out.close();
			byte[] tiff = bytes.toByteArray();
			ImageReader reader = (ImageReader)ImageIO.getImageReadersByFormatName("tiff").next();
			reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
			TIFFDirectory read = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
			int offset = (int)read.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsLong(0);
			int length = (int)read.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsLong(0);
			return Arrays.copyOfRange(tiff, offset, offset + length);
		} catch (IOException e) {
			throw new RuntimeException("Native Error: " + e.getMessage());
		}
	}

	static byte[] jpeg(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Native Error: " + e.getMessage());
		}
	}

	/** Loads a raster from the bytes of an image file. */
	public static long loadRaster(byte[] data) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			image = null;
		}
		if (image == null)
			throw new RuntimeException("Native Error: unsupported raster data");
		long handle = newHandle();
		rasters.put(new Long(handle), image);
		return handle;
	}

	public static void unloadRaster(long rasterId) {
		rasters.remove(new Long(rasterId));
	}

	public static void unloadDocument(long docId) {
		Vector pages = (Vector)documents.remove(new Long(docId));
		if (pages == null)
			return;
		for (Iterator i = pages.iterator(); i.hasNext();)
			layers.remove(new Long(((PageEntry)i.next()).layer));
	}

	/** Glyph outlines of a 1 unit high font, as polygons. */
	public static GlyphData[] getGlyphs(String fontName, short charset, short[] codes) {
		// plain outlines: the text's bold and italic are its VectorLayer's flags and shear
		Font font = new Font(fontName, Font.PLAIN, 1000);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		AffineTransform unit = AffineTransform.getScaleInstance(0.001, 0.001);
		GlyphData[] glyphs = new GlyphData[codes.length];
		for (int i = 0; i < codes.length; i++) {
			char c = (char)codes[i];
			if (codes[i] == 256)
				c = '\u00b0';
			else if (codes[i] == 257)
				c = '\u00b1';
			else if (codes[i] == 258)
				c = '\u2300';
			GlyphVector vector = font.createGlyphVector(frc, new char[] { c });
			PathIterator path = vector.getOutline().getPathIterator(unit, 0.001);
			Vector contours = new Vector();
			Vector points = null;
			double[] coords = new double[6];
			for (; !path.isDone(); path.next()) {
				int type = path.currentSegment(coords);
				if (type == PathIterator.SEG_MOVETO) {
					points = new Vector();
					contours.add(points);
				}
				if (type != PathIterator.SEG_CLOSE)
					points.add(new double[] { coords[0], coords[1] });
			}
			double[][][] data = new double[contours.size()][][];
			for (int k = 0; k < data.length; k++)
				data[k] = (double[][])((Vector)contours.get(k)).toArray(new double[0][]);
			glyphs[i] = new GlyphData(data, vector.getGlyphMetrics(0).getAdvance() / 1000.0);
		}
		return glyphs;
	}

	public static void shutdown() {
		documents.clear();
		layers.clear();
		rasters.clear();
	}

	public static String getImageLibVer() {
		return "javax.imageio stand-in " + System.getProperty("java.version");
	}

	/** The stand-in has no native markup format. */
	public static boolean loadMarkupsAsDocument(long docId, byte[] markups) {
		return false;
	}

	public static int getMarkupPageCount(long docId) {
		return 0;
	}

	public static byte[] getMarkupsAs(long docId, int page, int format) {
		return null;
	}
}
