package com.alvozo.doc2d.layer;

import com.alvozo.cache.CacheableDrawObj;
import com.alvozo.client.PrintAction;
import com.alvozo.client.PrintSettings;
import com.alvozo.doc.bridge.RasterInfo;
import com.alvozo.doc2d.layer.raster.ColorModelSpec;
import com.alvozo.doc2d.layer.raster.Group4Tile;
import com.alvozo.doc2d.layer.raster.LevelRenderedImage;
import com.alvozo.doc2d.layer.raster.RasterTile;
import com.alvozo.doc2d.layer.raster.TileException;
import com.alvozo.doc2d.layer.raster.TileIndex;
import com.alvozo.doc2d.layer.raster.TileSource;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A <code>RasterLayer</code> that caches raster data as an <code>int</code> array.
 */
public class CachedRasterLayer extends ColoredObject implements CacheableDrawObj {

	// Factor applied to the device scale when choosing the starting level.
	static double baseScale = 1.0;

	/**
	 * Upper bound for the coarser-level search in drawScaled: a level is tried only while its
	 * reduction factor stays below 0.9 times the source-pixels-per-device-pixel ratio. drawScaled
	 * later declares a local of the same name from config, and only this search reads the field.
	 */
	static double scaleLimit = 0.9;

	AffineTransform transform;

	// The tiled image data.
	transient TileSource source;

	// Indicates how to translate the data in source into an Image.
	ColorModelSpec colorModelSource;

	// Selects how the image is scaled when drawn.
	int scalerType;

	/**
	 * Values below -1 mean drawTiled has not chosen a sampling level yet. prepare() resets this to
	 * -10. The search can end at -1, and -1 counts as chosen.
	 */
	int levelIndex = -10;

	/**
	 * Sampling scale for drawTiled, as a fraction of full resolution. prepare() resets it, and it
	 * is overwritten when a level is chosen or a pyramid level is drawn directly.
	 */
	double scale = 0.5;

	// Used to cache raster data for printing
	Map rasterCache;

	// If true, the cached raster data is serialized instead of the source
	boolean cachingFlag = false;

	/**
	 * Set only through the setters and readObject. writeObject writes it instead of source when
	 * cachingFlag is set.
	 */
	transient int[] cachedData;

	transient int cachedWidth;

	transient int cachedHeight;

	transient RasterInfo cachedInfo;

	// The name of the raster image.
	String name;

	// The transformed bounds of the image.
	transient Rectangle2D bounds;

	/**
	 * Creates a CachedRasterLayer.
	 *
	 * @param order The integer (short) value to be used to sort this element (among others) and
	 *              determine the order in which this and other elements should be rendered (painted).
	 * @param bounds				The bounds that the image should be scaled to fit.
	 * @param rotation				The rotation of the image.
	 * @param mirrored				Whether the image is mirrored horizontally.
	 * @param source				The tiled image data.
	 * @param colorModelSpec		The specification of the colors in the image.
	 * @param scalerType 	Determines how to scale this image.
	 * @param name					The name of the raster image.
	 */
	public CachedRasterLayer(short order, Rectangle2D bounds, double rotation, boolean mirrored,
							 TileSource source, ColorModelSpec colorModelSpec,
							 int scalerType, String name) {
		super(order);
		this.source = source;

		colorModelSource = colorModelSpec;
		this.scalerType = scalerType;
		this.name = name;

		// A point goes through layerTransform first. It is then shifted so the rotated box starts
		// at the origin, scaled to fit bounds, and moved to the corner of bounds. Example: a
		// 100x50 source with no rotation or mirroring and bounds (10,20,200,100) gives scale 2,2
		// and maps (100,50) to (210,120).
		transform = new AffineTransform();
		AffineTransform layerTransform = new AffineTransform();
		// Width and height are int, so halving truncates. For odd sizes the pivot sits half a
		// pixel up or left of the centre.
		layerTransform.rotate(rotation, source.getWidth() / 2, source.getHeight() / 2);
		if (mirrored) {
			// Mirrors within the image: x becomes width - x, so the image stays inside 0..width.
			layerTransform.scale(-1.0, 1.0);
			layerTransform.translate(-source.getWidth(), 0.0);
		}
		Rectangle2D originalBounds = layerTransform.createTransformedShape(
			new Rectangle2D.Double(0.0, 0.0, source.getWidth(), source.getHeight())).getBounds2D();
		// A rotated box of zero width or height gives an infinite or NaN scale.
		double scaleX = bounds.getWidth() / originalBounds.getWidth();
		double scaleY = bounds.getHeight() / originalBounds.getHeight();
		transform.translate(bounds.getMinX(), bounds.getMinY());
		transform.scale(scaleX, scaleY);
		transform.translate(-originalBounds.getMinX(), -originalBounds.getMinY());
		transform.concatenate(layerTransform);

		rasterCache = new HashMap();
	}

	public boolean getCachingFlag() {
		return cachingFlag;
	}

	public void setCachingFlag(boolean flag) {
		cachingFlag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RasterInfo getCachedInfo() {
		return cachedInfo;
	}

	public void setCachedInfo(RasterInfo ri) {
		cachedInfo = ri;
	}

	public void setSource(TileSource source) {
		this.source = source;
	}

	public int[] getCachedData() {
		return cachedData;
	}

	public void setCachedData(int[] data) {
		cachedData = data;
	}

	public int getCachedWidth() {
		return cachedWidth;
	}

	public void setCachedWidth(int width) {
		cachedWidth = width;
	}

	public int getCachedHeight() {
		return cachedHeight;
	}

	public void setCachedHeight(int height) {
		cachedHeight = height;
	}

	/**
	 * Paints the document element on the graphic context with the specified viewer settings.
	 *
	 * @param layer     the layer containing this element.
	 * @param g2        the graphic context onto which the document and its elements should be
	 *                  rendered.
	 * @param viewer    the settings to be used when rendering this element.
	 */
	public void paint(Layer layer, Graphics2D g2, LayerViewer viewer) {
		viewer.setOrder(order);
		if (!viewer.isVisible()) return;

		if (viewer.isTiled())
			drawTiled(layer, g2, viewer);
		else
			drawScaled(layer, g2, viewer);
	}

	/**
	 * Picks a pyramid level for the device scale, then applies the remaining scaling by Java2D
	 * interpolation or by assembling Group4 tiles. The transform and hints are restored after
	 * drawing.
	 */
	private void drawScaled(Layer layer, Graphics2D g2, LayerViewer viewer) {
		ColorModel colorModel = colorModelSource.toColorModel(viewer.isInverted());

		// Transform to local coordinates
		AffineTransform currentTransform = g2.getTransform();
		g2.transform(transform);

		// Compute the scale factor
		double scaleX = 1.0 / Utility.calculateTransformScaleX(g2.getTransform());
		double scaleY = 1.0 / Utility.calculateTransformScaleY(g2.getTransform());
		double scale = (scaleX < scaleY ? scaleX : scaleY);

		// Reduction factor per level. The searches below assume the factors ascend with the level
		// index.
		int[] scales = source.getScales();
		int levelIndex = 0;

		// Select an initial level to scale from
		if (!viewer.isSmooth()) {

			// Picks the coarsest level whose factor is still below the ratio, or level 0 if none
			// is. Example: factors {1,2,4,8} with ratio 5 pick level 2.
			for (int level = scales.length - 1; level >= 0; level--)
				if (scale * baseScale > scales[level]) {
					levelIndex = level;
					break;
				}

		} else if (scales.length > 1 && !allTilesVisible(TileIndex.tilesInRect(source, levelIndex,
																			   g2.getClip().getBounds2D()).iterator()))
			levelIndex = scales.length - 2;

		// Find a more detailed level that won't result in a blurry image
		for (int level = levelIndex; level < scales.length - 1 && scales[level] < scale * scaleLimit; level++)
			if (allTilesVisible(TileIndex.tilesInRect(source, level, g2.getClip().getBounds2D()).iterator())) {
				levelIndex = level;
				break;
			}

		// Scale to the chosen level
		AffineTransform tempTransform = new AffineTransform();
		// From here one user-space unit is one pixel of the chosen level.
		tempTransform.scale(scales[levelIndex], scales[levelIndex]);
		g2.transform(tempTransform);

		RenderingHints oldHints = g2.getRenderingHints();
		// Use nearest-neighbor interpolation by default
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		// Compute the clipped raster dimensions
		Rectangle2D clip = g2.getClipBounds().createIntersection(
			new Rectangle2D.Double(0, 0, ceilDivide(source.getWidth(), scales[levelIndex]),
								   ceilDivide(source.getHeight(), scales[levelIndex])));
		// The clip is limited to the level image, with ceilDivide counting partial pixels (1001
		// wide at factor 4 gives 251). The origin is truncated and the size rounded up.
		Rectangle intClip = new Rectangle((int)clip.getMinX(), (int)clip.getMinY(),
										  (int)Math.ceil(clip.getWidth()), (int)Math.ceil(clip.getHeight()));

		// Adjust scale to factor in change in coordinate systems
		double newScale = scales[levelIndex] / scale;

		// The raster is rebased to 0,0 below, so the clip origin is applied here.
		g2.translate(intClip.x, intClip.y);

		// Choose the scaler from the remaining scale
		Raster scaledRaster = null;
		// At or above this limit the plain level image is used. From 1.0 up to the limit, bilinear
		// is used. Below 1.0 the configured scaler stays.
		double scaleLimit = config.getDouble("BilinearMaxScale");
		int localScalerType = scalerType;
		if (newScale >= scaleLimit)
			localScalerType = 0;
		else if (newScale >= 1.0)
			localScalerType = 2;

		switch (localScalerType) {
		// Falls through into case 0: bilinear differs only in the hints it sets.
		case 2:
			// Bilinear: set quality hints, then draw the level image
			g2.setRenderingHint(RenderingHints.KEY_RENDERING,
								RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
								RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
								RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		case 0:
			scaledRaster = (new LevelRenderedImage(source, levelIndex, null, colorModel)).
				getData(intClip);
			if (scaledRaster != null)
				scaledRaster = ((WritableRaster)scaledRaster).createWritableTranslatedChild(0, 0);
			break;
		case 1:
			TileIndex[][] tileSources = TileIndex.tileGrid(source, levelIndex, intClip);
			// Rebases the clip onto the block of tiles whose top-left tile is tileSources[0][0].
			intClip.translate(-tileSources[0][0].column * source.getTileWidth(levelIndex),
							  -tileSources[0][0].row * source.getTileHeight(levelIndex));

			// Scale the clipped raster
			int scaledWidth = (int)(intClip.width * newScale);
			int scaledHeight = (int)(intClip.height * newScale);
			Dimension size = new Dimension(scaledWidth, scaledHeight);

			// A size that truncates to zero draws nothing.
			if (size.width > 0 && size.height > 0) {
				Group4Tile[][] sources = new Group4Tile[tileSources.length][tileSources[0].length];
				try {
					// Every tile must be a Group4Tile, or the cast fails.
					for (int row = 0; row < tileSources.length; row++)
						for (int col = 0; col < tileSources[row].length; col++)
							sources[row][col] = (Group4Tile)source.getTile(tileSources[row][col]);
				} catch (TileException e1) {
					throw new LayerRuntimeException(e1.toString());
				}
				if (viewer.isSmooth()) {
					// Mode 2 output is drawn with the gray or inverted palette instead of the
					// layer's colour model.
					scaledRaster = Group4Tile.assembleRaster(sources, intClip, size, 2);
					// Use a palette for the assembled raster
					if (viewer.isInverted())
						colorModel = invertedPalette;
					else
						colorModel = grayPalette;
				} else
					scaledRaster = Group4Tile.assembleRaster(sources, intClip, size, 1);

				// The raster already has device size, so the remaining scale is undone and it is
				// drawn 1:1.
				g2.scale(1.0 / newScale, 1.0 / newScale);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown scaler");
		}
		if (scaledRaster != null)
			g2.drawImage(toBufferedImage(colorModel, scaledRaster), 0, 0, null);

		// Reset the transforms and rendering hints
		g2.setTransform(currentTransform);
		g2.setRenderingHints(oldHints);
	}

	/**
	 * Makes drawTiled choose its sampling level again. It also drops the scaled tiles, which are
	 * keyed by tile only and belong to the previous scale.
	 */
	public void prepare() {
		scale = 0.5;
		levelIndex = -10;
		if (rasterCache != null)
			rasterCache.clear();
		else
			rasterCache = new HashMap();
	}

	/**
	 * Draws full-resolution tiles for print quality 1 or rasterized output. Otherwise it samples
	 * at a scale chosen once from device resolution and print quality.
	 */
	private void drawTiled(Layer layer, Graphics2D g2, LayerViewer viewer) {
		// Parallel tables: at scale 1/2^i, a block of 2^i by 2^i tiles shrinks into one tile-sized
		// buffer. Example: index 2 packs 4x4 tiles at 0.25.
		double[] scaleLevels = {1.0, 0.5, 0.25, 0.125, 0.0625};
		int[] tileSet = {1, 2, 4, 8, 16};
		ColorModel colorModel = colorModelSource.toColorModel(viewer.isInverted());

		// Transform to local coordinates
		AffineTransform currentTransform = g2.getTransform();
		g2.transform(transform);

		RenderingHints oldHints = g2.getRenderingHints();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		// Compute the clipped raster dimensions
		Rectangle intClip = (Rectangle)g2.getClipBounds().createIntersection(
			new Rectangle(0, 0, source.getWidth(), source.getHeight()));

		// Check print quality settings
		PrintSettings settings = new PrintSettings();
		// Quality 1 or rasterized printing draws every visible full-resolution tile.
		int qualityLevel = settings.getPrintQuality();
		boolean noProgress = (qualityLevel == 1 ||
							  settings.isRasterize());
		if (noProgress) {
			drawVisibleTiles(g2, colorModel, intClip);
			// Reset the transforms and rendering hints
			g2.setRenderingHints(oldHints);
			g2.setTransform(currentTransform);
			return;
		}

		// Compute the index at which to sample the raster based on the device resolution
		if (levelIndex < -1) {
			// Device pixels per source pixel, taken from the smaller axis. Quality values other
			// than 2 and 3 leave scale as it is, so this search runs again on each paint.
			AffineTransform transform = g2.getTransform();
			double scale = Math.min(Utility.calculateTransformScaleX(transform),
									Utility.calculateTransformScaleY(transform));
			if (qualityLevel == 2) {
				double maxScale = scale;
				// Example: a device scale of 0.06 gives 0.25, and the search picks the smallest
				// listed scale not below it, 0.25. Index 0 or -1 (anything above 1.0) means full
				// resolution.
				maxScale = (maxScale / 0.06) / 4;
				for (levelIndex = 0; levelIndex < scaleLevels.length && maxScale <= scaleLevels[levelIndex]; levelIndex++) ;
				levelIndex--;
				if (levelIndex > 0)
					this.scale = scaleLevels[levelIndex];
				else
					this.scale = 1.0;
			} else if (qualityLevel == 3) {
				double maxScale = scale;
				// Quality 3 divides by 6 for scaler 1 and by 10 otherwise, and never samples above
				// 0.5. Example: 0.06 with a scaler other than 1 gives 0.1, so the scale becomes
				// 0.125.
				if (scalerType == 1)
					maxScale = maxScale / 0.06 / 6;
				else
					maxScale = maxScale / 0.06 / 10;
				for (levelIndex = 0; levelIndex < scaleLevels.length && maxScale <= scaleLevels[levelIndex]; levelIndex++) ;
				levelIndex--;
				if (levelIndex > 1)
					this.scale = scaleLevels[levelIndex];
				else
					this.scale = 0.5;
			}
		}

		// Full-resolution sampling needs no reduction.
		if (scale >= 1.0) {
			drawVisibleTiles(g2, colorModel, intClip);
			// Reset the transforms and rendering hints
			g2.setRenderingHints(oldHints);
			g2.setTransform(currentTransform);
			return;
		}

		// Find the source level matching the sampling scale
		int[] sourceScales = source.getScales();
		// Whole reduction factor. The small bias stops a reciprocal just below an integer from
		// flooring one too low.
		int testScale = (int)Math.floor(1.0 / scale + 0.0001);
		int index = 0;
		// Finds the largest source factor not above testScale. If every factor is smaller, index
		// ends past the end of the array.
		for (; index < sourceScales.length && sourceScales[index] < testScale;
			 index++)
			;
		if (index < sourceScales.length) {
			if (sourceScales[index] > testScale)
				index--;
			// A matching pyramid level above level 0 is drawn as a rendered image unless scaler 1
			// is selected.
			if (index > 0 && scalerType != 1) {
				// Draw the matching level directly
				scale = 1 / (double)sourceScales[index];
				// One level pixel covers that many source pixels.
				g2.scale(sourceScales[index], sourceScales[index]);
				LevelRenderedImage lri = new LevelRenderedImage(source, index, null,
																colorModel);
				g2.drawRenderedImage(lri, new AffineTransform());
				// Reset the transforms and rendering hints
				g2.setRenderingHints(oldHints);
				g2.setTransform(currentTransform);
				return;
			}
		}

		// Level-0 tiles covering the clip.
		TileIndex[][] tiles = TileIndex.tileGrid(source, 0, intClip);
		Group4Tile[][] sources;
		Raster scaledRaster = null;
		if (scalerType == 1) {
			// Dimensions of original tile
			RasterTile firstTile = null;
			try {
				firstTile = source.getTile(tiles[0][0]);
			} catch (TileException e1) {
				throw new LayerRuntimeException(e1.toString());
			}
			int tileWidth = firstTile.getWidth();
			int tileHeight = firstTile.getHeight();
			sources = new Group4Tile[1][1];
			// Cached rasters are already reduced by scale, so scaling by 1/scale places them in
			// source units.
			g2.scale(1.0 / scale, 1.0 / scale);

			for (int row = 0; row < tiles.length; row++) {
				for (int col = 0; col < tiles[row].length; col++) {
					// Checked for each tile, so drawing stops as soon as PrintAction reports no
					// printer job.
					if (PrintAction.getPrinterJob() == null)
						return;
					// Row-major index over the level-0 grid. Example: width 1000 and tile width
					// 256 give 4 tiles per row, so row 2, column 3 is key 11.
					Integer hashKey = new Integer(tiles[row][col].row * ceilDivide(source.getWidth(), source.getTileWidth(0))
												  + tiles[row][col].column);
					scaledRaster = (Raster)rasterCache.get(hashKey);
					if (scaledRaster == null) {
						try {
							sources[0][0] = (Group4Tile)source.getTile(tiles[row][col]);
						} catch (TileException e1) {
							throw new LayerRuntimeException(e1.toString());
						}
						Rectangle intClip2 = new Rectangle(0, 0, sources[0][0].getWidth(),
														   sources[0][0].getHeight());
						// Truncated to whole pixels: a 256-pixel tile at 0.3 becomes 76.
						Dimension size = new Dimension((int)(sources[0][0].getWidth() * scale),
													   (int)(sources[0][0].getHeight() * scale));
						if (viewer.isSmooth()) {
							scaledRaster = Group4Tile.assembleRaster(sources, intClip2, size,
																	 2);
							if (viewer.isInverted())
								colorModel = invertedPalette;
							else
								colorModel = grayPalette;
						} else
							scaledRaster = Group4Tile.assembleRaster(sources, intClip2, size,
																	 1);
						// Kept until prepare() clears the map.
						rasterCache.put(hashKey, scaledRaster);
					}
					// Tile origin in source pixels times scale, truncated to a whole pixel.
					g2.drawImage(toBufferedImage(colorModel, scaledRaster),
								 (int)(tiles[row][col].column * source.getTileWidth(0) * scale),
								 (int)(tiles[row][col].row * source.getTileHeight(0) * scale), null);
				}
			}
		} else {
			scale = scaleLevels[index];
			int retainedLevels = tileSet[index];

			// Scale everything below by the specified on-screen scaling
			g2.scale(1.0 / scale, 1.0 / scale);

			// Blocks per column and per row, rounded up: 10 tile rows with 4 per block give 3.
			int stairSteps = (tiles.length - 1) / retainedLevels + 1;
			int pitch = (tiles[0].length - 1) / retainedLevels + 1;

			// Dimensions of original tile
			RasterTile firstTile = null;
			try {
				firstTile = source.getTile(tiles[0][0]);
			} catch (TileException e1) {
				throw new LayerRuntimeException(e1.toString());
			}
			int tileWidth = firstTile.getWidth();
			int tileHeight = firstTile.getHeight();
			// One tile-sized buffer is reused for every block. With scale 1/retainedLevels, a full
			// block fills it exactly.
			BufferedImage bufferedImage = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D bufferedGraphics = bufferedImage.createGraphics();
			bufferedGraphics.scale(scale, scale);

			// Create grid of sources of max width tileSet
			for (int row = 0; row < stairSteps; row++) {
				for (int col = 0; col < pitch; col++) {
					// Overwrites the previous block, so a partial block at the grid edge shows no
					// leftover tiles.
					bufferedGraphics.fillRect(0, 0, retainedLevels * tileWidth,
											  retainedLevels * tileHeight);
					// Math.min stops the block at the edge of the grid.
					for (int r2 = retainedLevels * row;
						 r2 < Math.min(retainedLevels * (row + 1), tiles.length); r2++)
						for (int c2 = retainedLevels * col;
							 c2 < Math.min(retainedLevels * (col + 1), tiles[r2].length); c2++) {
							if (PrintAction.getPrinterJob() == null)
								return;
							RasterTile raw = null;
							try {
								raw = source.getTile(tiles[r2][c2]);
							} catch (TileException e1) {
								throw new LayerRuntimeException(e1.toString());
							}
							bufferedGraphics.drawImage(toBufferedImage(colorModel, raw.getRaster2()),
													   (c2 - retainedLevels * col) * tileWidth,
													   (r2 - retainedLevels * row) * tileHeight, null);
						}
					// Each block is tileWidth by tileHeight in scaled space, so blocks step by one
					// buffer size from the first tile's scaled origin.
					g2.drawImage(bufferedImage,
								 (int)(tiles[0][0].column * source.getTileWidth(0) * scale) + col * tileWidth,
								 (int)(tiles[0][0].row * source.getTileHeight(0) * scale) + row * tileHeight, null);
				}
			}
		}
		// Reset the transforms and rendering hints
		g2.setRenderingHints(oldHints);
		g2.setTransform(currentTransform);
	}

	/**
	 * Draws every level-0 tile that meets the clip at full resolution and logs each one at level
	 * 4. It stops when there is no printer job.
	 */
	private void drawVisibleTiles(Graphics2D g2, ColorModel colorModel,
								  Rectangle intClip) {
		TileIndex tileSource;
		Iterator visibleTiles = TileIndex.tilesInRect(source, 0, intClip).iterator();
		while (visibleTiles.hasNext()) {
			if (PrintAction.getPrinterJob() == null)
				return;
			tileSource = (TileIndex)visibleTiles.next();
			RasterTile raw = null;
			try {
				raw = source.getTile(tileSource);
			} catch (TileException e1) {
				throw new LayerRuntimeException(e1.toString());
			}
			BufferedImage bufferedImage = toBufferedImage(colorModel, raw.getRaster2());
			String log = new StringBuffer().append("Print: (").append(tileSource.column).append(",").
				append(tileSource.row).append(")").toString();
			Status.log(4, log);
			g2.drawImage(bufferedImage, tileSource.column * source.getTileWidth(0),
						 tileSource.row * source.getTileHeight(0), null);
		}
	}

	/**
	 * Returns true for an empty iterator.
	 */
	boolean allTilesVisible(Iterator tiles) {
		while (tiles.hasNext())
			if (!source.isLoaded((TileIndex)tiles.next()))
				return false;
		return true;
	}

	public Rectangle2D computeBounds(Layer layer) {
		// Computed once and kept. Being transient, it is rebuilt from transform after
		// deserialization.
		if (bounds == null) {
			Rectangle2D rect = new Rectangle2D.Double(0.0, 0.0, (double)source.getWidth(),
													  (double)source.getHeight());
			bounds = transform.createTransformedShape(rect).getBounds2D();
		}

		return bounds;
	}

	public Shape getShape(Layer layer) {
		Rectangle2D rect = new Rectangle2D.Double(0.0, 0.0, (double)source.getWidth(),
												  (double)source.getHeight());
		return transform.createTransformedShape(rect);
	}

	/**
	 * Wraps the raster rather than copying it. The raster must match cm and have its origin at
	 * 0,0.
	 */
	private BufferedImage toBufferedImage(ColorModel cm, Raster r) {
		BufferedImage out = new BufferedImage(cm, (WritableRaster)r, false, null);
		boolean supportsTransparency = true;
		// Gray and binary images cannot carry alpha, so they are returned as is.
		switch (out.getType()) {
		case BufferedImage.TYPE_BYTE_GRAY:
		case BufferedImage.TYPE_USHORT_GRAY:
		case BufferedImage.TYPE_BYTE_BINARY:
			supportsTransparency = false;
		}

		// The colour's alpha only turns this on. Pixels whose RGB equals the colour's RGB become
		// fully transparent; all other pixels keep their own value.
		if (supportsTransparency && color != null &&
			color.getAlpha() != 255) {
			int w = out.getWidth();
			int h = out.getHeight();
			// Only images under 250000 pixels are converted: 499x500 is converted, while 500x500
			// is returned unchanged.
			if (w * h < 250000) {
				BufferedImage tempImage = new BufferedImage(w, h,
															BufferedImage.TYPE_INT_ARGB);
				int fillColorRGB = (color.getRed() << 16) +
					(color.getGreen() << 8) +
					(color.getBlue());
				for (int i = 0; i < w; i++)
					for (int j = 0; j < h; j++) {
						int pixelRGB = out.getRGB(i, j);
						if ((pixelRGB & 0x00FF0000) == (fillColorRGB & 0x00FF0000) &&
							(pixelRGB & 0x0000FF00) == (fillColorRGB & 0x0000FF00) &&
							(pixelRGB & 0x000000FF) == (fillColorRGB & 0x000000FF))
							pixelRGB = pixelRGB & 0x00FFFFFF;
						tempImage.setRGB(i, j, pixelRGB);
					}
				return tempImage;
			}
		}
		return out;
	}

	/**
	 * Rounds up for positive a and b: (10, 4) gives 3. A b of 0 throws ArithmeticException, and a
	 * + b - 1 can overflow near Integer.MAX_VALUE.
	 */
	static int ceilDivide(int a, int b) {
		return (a + b - 1) / b;
	}

	/**
	 * Raster is not Serializable, so the cache is replaced by an empty map while the default
	 * fields are written. The real map is restored even if writing fails.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Write object data; the raster cache is written empty
		Map savedCache = rasterCache;
		rasterCache = new HashMap();
		try {
			out.defaultWriteObject();
		} finally {
			rasterCache = savedCache;
		}

		// Either the cached pixels or the tile source follow, never both. readObject picks the
		// same branch from the restored cachingFlag.
		if (cachingFlag) {
			out.writeObject(cachedData);
			out.writeInt(cachedWidth);
			out.writeInt(cachedHeight);
			out.writeObject(cachedInfo);
		} else
			out.writeObject(source);
	}

	/**
	 * cachingFlag comes back with the default fields and decides which trailing data to read. The
	 * fields of the other branch stay null or zero.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Read object data
		in.defaultReadObject();

		if (cachingFlag) {
			cachedData = (int[])in.readObject();
			cachedWidth = in.readInt();
			cachedHeight = in.readInt();
			cachedInfo = (RasterInfo)in.readObject();
		} else
			source = (TileSource)in.readObject();
	}
}
