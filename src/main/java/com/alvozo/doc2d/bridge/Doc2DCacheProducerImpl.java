package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheDoc;
import com.alvozo.cache.CacheException;
import com.alvozo.cache.CacheRaster;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.cache.Cacheable;
import com.alvozo.cache.CacheableDrawObj;
import com.alvozo.coreserver.XrefResolver;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc.bridge.Palette;
import com.alvozo.doc.bridge.RasterInfo;
import com.alvozo.doc2d.Doc2DProducer;
import com.alvozo.doc2d.Loaded2DDocInfo;
import com.alvozo.doc2d.Page;
import com.alvozo.doc2d.layer.CachedRasterLayer;
import com.alvozo.doc2d.layer.ColoredObject;
import com.alvozo.doc2d.layer.GlyphCache;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.ObjectGroup;
import com.alvozo.doc2d.layer.raster.CachedTiledLayer;
import com.alvozo.doc2d.layer.raster.ColorModelSpec;
import com.alvozo.doc2d.layer.raster.JpegTile;
import com.alvozo.doc2d.layer.raster.LayerSnapshot;
import com.alvozo.doc2d.layer.raster.TileIndex;
import com.alvozo.serverapi.APIException;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.MutexLock;
import com.alvozo.util.Status;
import com.alvozo.util.WeakValueHashMap;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeSupport;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class Doc2DCacheProducerImpl extends Doc2DProducerImpl
		implements Doc2DProducer {

	protected String docKey, docCacheId;

	protected CacheDoc cacheDoc;

	Vector activeLoaders = new Vector();

	boolean loading = true;

	boolean releasingResources = false;

	/**
	 * Properties used to load the document.
	 */
	protected Properties loadProperties;

	/**
	 * Names of the files in this document.
	 */
	protected String[] fileNames;

	/**
	 * Properties that correspond to the files in this document.
	 */
	protected Properties[] fileProperties;

	/**
	 * The xrefResolver for this document.
	 */
	protected XrefResolver xrefResolver;

	/**
	 * PageRanges
	 */
	protected int[] pageRanges = null;

	static {
		try {
			DocumentHandler handler = CacheUtilities.getDHF().createDocumentHandler(null);
			fontServer = new GlyphCache(new CacheFontServer(handler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Doc2DCacheProducerImpl(Properties p, String[] files, Properties[] fileprops, XrefResolver xrefs, boolean useCache, int[] pageRanges, Map fileMap, DocumentHandler dh) throws Exception {
		layerCache = new WeakValueHashMap();
		this.fileMap = fileMap;
		propertyChangeSupport = new PropertyChangeSupport(this);
		documentHandler = dh;
		this.docId = 0;

		loadProperties = p;
		fileNames = files;
		fileProperties = fileprops;
		xrefResolver = xrefs;
		this.pageRanges = pageRanges;

		if (useCache) {
			docCacheId = dh.getDocCacheID(0, null, false);
			if (docCacheId == null) {
				createCacheDocument();
			} else if (!CacheUtilities.verifyPrefix(docCacheId,
					CacheUtilities.docPrefix)) {
				createCacheDocument();
			} else {
				docKey = CacheUtilities.stripPrefix(docCacheId);
				Cacheable cd = CacheUtilities.readCacheObject(docCacheId,
						CacheUtilities.cacheDocType, dh);
				if (!(cd instanceof CacheDoc)) {
					createCacheDocument();
				} else {
					cacheDoc = (CacheDoc) cd;
				}
			}
		} else {
			// not from the cache: a cache document of its own
			createCacheDocument();
		}
		pageLayerIds = new HashMap();
	}

	protected void createCacheDocument() throws CacheException {
		try {
			loadNativeDocument();
			docCacheId = documentHandler.getDocCacheID(docId,
					CacheUtilities.docPrefix, true);
			docKey = CacheUtilities.stripPrefix(docCacheId);

			String tmpFileNames = new String();

			for (int i = 0; i < fileNames.length; i++) {
				tmpFileNames = tmpFileNames + ";" + fileNames[i];
			}
			cacheDoc = new CacheDoc(docKey, tmpFileNames, pageRanges);
			CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
					CacheUtilities.cacheDocType, documentHandler);
			return;
		} catch (APIException e) {
			throw new CacheException(
					"Problem encoutered getting document from cache", e);
		} catch (RuntimeException e) {
			if (e.getMessage() != null
					&& e.getMessage().indexOf("Native Error:") > -1)
				throw e;
			else
				throw new CacheException(
						"Problem encoutered getting document from cache", e);
		} catch (Exception e) {
			throw new CacheException(
					"Problem encoutered getting document from cache", e);
		}
	}

	protected void loadNativeDocument() {
		Loaded2DDocInfo loadInfo = NativeWrapper.loadDocument(loadProperties,
				fileNames, fileProperties, xrefResolver);
		this.docId = loadInfo.getDocId();
		this.pageCount = loadInfo.getPageCount();
		this.firstPages = loadInfo.getFirstPages();
		return;
	}

	public Map getProperties() throws Exception {
		Map props = cacheDoc.getProperties();
		if (props == null) {
			// If not in cache, get from native server
			if (docId <= 0) {
				loadNativeDocument();
			}
			props = super.getProperties();
			cacheDoc.addProperties(props);
			CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
					CacheUtilities.cacheDocType, documentHandler);
		}
		return props;
	}

	public boolean isVariablePage() throws Exception, RemoteException {
		boolean isVariablePageFlag = false;
		if (cacheDoc.isVariablePageSet()) {
			return cacheDoc.getIsVariablePage();
		}
		if (docId <= 0) {
			loadNativeDocument();
		}
		isVariablePageFlag = super.isVariablePage();
		cacheDoc.setIsVariablePage(isVariablePageFlag);
		CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
				CacheUtilities.cacheDocType, documentHandler);
		return isVariablePageFlag;
	}

	public int[] getFirstPages() {
		if (cacheDoc.getFirstPages() == null) {
			cacheDoc.setFirstPages(firstPages);
			return firstPages;
		} else {
			return cacheDoc.getFirstPages();
		}

	}

	public int getPageCount() throws Exception, RemoteException {
		int count = cacheDoc.getPageCount();
		if (count < 0) {
			// If not in cache, get from native server
			if (docId <= 0) {
				loadNativeDocument();
			}
			count = super.getPageCount();
			cacheDoc.setPageCount(count);
			// Save info into cache
			CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
					CacheUtilities.cacheDocType, documentHandler);
		}
		return count;
	}

	public Page getPage(int page) throws Exception, RemoteException {
		String pageCacheId;
		boolean reloadPage = false;
		// Check if page in cache
		pageCacheId = cacheDoc.getPage(page);
		if (pageCacheId != null
				&& CacheUtilities.verifyPrefix(pageCacheId,
						CacheUtilities.pagePrefix)) {
			Cacheable po = CacheUtilities.readCacheObject(pageCacheId,
					CacheUtilities.pageType, documentHandler);

			if (po instanceof Page) {
				Page pg = (Page) po;
				List cachedLayers = pg.getLayerNames();
				for (Iterator iter = cachedLayers.iterator(); iter
						.hasNext();) {
					String layerName = (String) iter.next();
					if (!documentHandler.checkCacheObject(CacheUtilities.flatLayerPrefix
							+ layerName)) {
						reloadPage = true;
						break;
					}
					int ltype = cacheDoc.getLayerType(layerName);
					if (ltype < 0) {
						// Another producer's layer, of which this cache
						// document knows no type and this producer no native id
						reloadPage = true;
						break;
					}
					if (ltype != 2) {
						continue;
					}
					String raster = cacheDoc.getLayerRaster(layerName);
					if (!documentHandler.checkCacheObject(CacheUtilities.rasterPrefix
							+ raster)) {
						reloadPage = true;
						break;
					}
				}
				if (reloadPage == false) {
					// page is still valid in the cache.
					return pg;
				} else {
					// Page is in the cache, but needs to be rebuilt.
					// Delete all the layers in it from the cache.
					for (Iterator iter = cachedLayers.iterator(); iter
							.hasNext();) {
						String layerName = (String) iter.next();
						documentHandler.deleteCacheObject(CacheUtilities.flatLayerPrefix
								+ layerName);
						int ltype = cacheDoc.getLayerType(layerName);
						if (ltype == 2) {
							String raster = cacheDoc
									.getLayerRaster(layerName);
							documentHandler.deleteCacheObject(CacheUtilities.rasterPrefix
									+ raster);
							List toDelete = cacheDoc
									.getRasterTileIds(raster);
							if (toDelete != null) {
								for (Iterator iter2 = toDelete.iterator(); iter2
										.hasNext();) {
									TileIndex ti = (TileIndex) iter2.next();
									documentHandler.deleteCacheObject(CacheUtilities.generateTilePrefix(ti)
											+ raster);
								}
							}
							cacheDoc.removeRasterTileIds(raster);
							cacheDoc.removeLayerRaster(layerName);
						}
						cacheDoc.removeLayerType(layerName);
					}
				}
			}
		}

		// page not in cache.. read it in..
		// Load if needed
		if (docId <= 0) {
			loadNativeDocument();
		}

		// read the page properties in ...
		Properties props = NativeWrapper.getPageProperties(docId, page);
		String pageLabel = props.getProperty("PageName");

		// Fix the file name
		String fileName = props.getProperty("FileName");
		DocumentFile curFile = (DocumentFile) fileMap.get(fileName);
		if (curFile != null) {
			props.setProperty("FileName", curFile.getName());
		}

		// Create the page
		Page myPage = new Page(page, pageLabel, props);

		// Create a page cache id from the page number and put in the cached
		// document
		if (!reloadPage) // Else reuse the old id of the page being rebuilt
		{
			pageCacheId = documentHandler.getNewCacheID(page,
					CacheUtilities.pagePrefix);
		}
		myPage.setCacheId(CacheUtilities.stripPrefix(pageCacheId));

		// Get the list of layer indices
		long[] layerIndices = NativeWrapper.getLayers(docId, page);

		// Fill array with layer names
		int layerCount = layerIndices.length;
		String[] layerNames = new String[layerCount];

		// Save the layer IDs and give each a descriptive name, then
		// add that name to this page
		for (int i = 0; i < layerCount; i++) {
			layerNames[i] = CacheUtilities.stripPrefix(documentHandler.getNewCacheID(
					layerIndices[i], CacheUtilities.flatLayerPrefix));

			// Save the relationship between the names and the native IDs
			pageLayerIds.put(layerNames[i], new Long(layerIndices[i]));
			myPage.addLayerName(layerNames[i]);
		}

		// Save the page, first to the cache
		CacheUtilities.writeCacheObject(myPage, pageCacheId,
				CacheUtilities.pageType, documentHandler);

		// Add this page to the new cache document
		cacheDoc.addPage(page, pageCacheId);

		CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
				CacheUtilities.cacheDocType, documentHandler);

		return myPage;
	}

	/**
	 * Get the initial thumbnail for the page.
	 * 
	 * @param pageNum
	 *            Page number to get thumbnail for
	 * @param flags
	 *            Rendering flags
	 * @return Returns the requested thumbnail
	 */
	public JpegTile getPageThumbnail(int pageNum, int flags) throws Exception,
			RemoteException {
		JpegTile retTile = null;
		byte[] jpegbytes = null;

		try {
			jpegbytes = documentHandler.getPageAsThumbnail(pageNum,
					thumbnailWidth, thumbnailHeight);
		} catch (Exception e) {
			jpegbytes = null;
		}

		if (jpegbytes != null) {
			try {
				retTile = new JpegTile(jpegbytes, thumbnailWidth,
						thumbnailHeight);
			} catch (Exception e) {
				jpegbytes = null;
				retTile = null;
			}
		}

		if (jpegbytes == null) {
			// No cached thumbnail available.. render it
			// Load if needed
			if (docId <= 0) {
				loadNativeDocument();
			}

			if (useImageServerForThumbnails) {
				jpegbytes = NativeWrapper.getThumbnail(docId, pageNum, flags,
						thumbnailWidth, thumbnailHeight, 0);
			} else {
				jpegbytes = renderPageToJpeg(pageNum);
			}

			try {
				documentHandler.savePageThumbnail(jpegbytes, pageNum,
						thumbnailWidth, thumbnailHeight);
			} catch (Exception lcex) {
				// Ignore errors
			}
		}

		if (retTile == null) {
			retTile = new JpegTile(jpegbytes, thumbnailWidth, thumbnailHeight);
		}

		return retTile;
	}

	public Rectangle2D getPageBounds(int pageNum) throws RemoteException {
		Rectangle2D retVal = cacheDoc.getPageBounds(pageNum);
		if (retVal == null) {
			// If not in cache, get from native server
			if (docId <= 0) {
				loadNativeDocument();
			}
			retVal = super.getPageBounds(pageNum);
			cacheDoc.addPageBounds(pageNum, retVal);
			try {
				CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
						CacheUtilities.cacheDocType, documentHandler);
			} catch (CacheException e) {
				Status.log(2,
						"Problem writing object to cache: " + e);
			}
		}
		return retVal;
	}

	/**
	 * Get the page resolution, from the cache or else from the native server.
	 */
	public double[] getPageResolution(int pageNum) {
		double[] retVal = cacheDoc.getPageResolution(pageNum);

		if (retVal == null) {
			// If not in cache, get from native server
			if (docId <= 0) {
				loadNativeDocument();
			}
			retVal = super.getPageResolution(pageNum);
			cacheDoc.addPageResolution(pageNum, retVal);
			try {
				CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
						CacheUtilities.cacheDocType, documentHandler);
			} catch (CacheException e) {
				Status.log(2,
						"Problem writing object to cache: " + e);
			}
		}
		return retVal;
	}

	/**
	 * Create a raster layer from image bytes, writing the raster to the
	 * cache. layerid - Native layer id to assign to this layer zorder - Order
	 * in layer set bounds - Bounds for this layer rotation - Rotation angle
	 * for this layer oppositeColor - Opposite color for this layer. tileColor
	 * - Color set on the cached layer. imagedata - Image bytes to be written
	 * as a cached raster. size - Image size in bytes
	 * 
	 * @returns Returns the produced raster layer.
	 */
	public ColoredObject createRasterLayerWithBytes(long layerId, short zorder,
			Rectangle2D bounds, double rotation, boolean mirrored,
			Color oppositeColor, Color tileColor, byte[] imagedata, long size,
			boolean needResample) throws Exception {
		// Object to hold our colormap (if any) from the image
		RasterInfo rInfo = NativeWrapper.getRasterInfo(layerId);

		// Write the raster to the cache
		String rasterCacheName = newRasterCacheId(layerId);
		writeRasterCache(rasterCacheName, rInfo, imagedata);

		// If image is less than 250K, return uncached version
		if (size < 250 * 1024) {
			return super.buildRasterLayer(layerId, zorder, bounds, rotation,
					mirrored, oppositeColor, rInfo, null, size, needResample);
		} else {
			ColoredObject toReturn = buildCachedRasterLayer(rasterCacheName, layerId,
					zorder, bounds, rotation, mirrored, oppositeColor, rInfo,
					null, size, needResample);
			if (toReturn != null && tileColor != null) {
				toReturn.setColor(tileColor);
			}
			return toReturn;
		}
	}

	protected ColoredObject buildRasterLayer(long layerId, short zorder,
			Rectangle2D bounds, double rotation, boolean mirrored,
			Color oppositeColor, RasterInfo colorMap, Object[] sources,
			long size, boolean needResample) throws Exception {
		if (size < 250 * 1024) {
			return super.buildRasterLayer(layerId, zorder, bounds, rotation,
					mirrored, oppositeColor, colorMap, sources, size,
					needResample);
		}
		// Return the cached layer and start a thread to read the
		// rasters and cache them.
		String name = newRasterCacheId(layerId);
		ColoredObject toReturn =
				buildCachedRasterLayer(name, layerId, zorder, bounds, rotation,
						mirrored, oppositeColor, colorMap, null, size,
						needResample);
		RasterTileLoader layerLoader =
				new RasterTileLoader(this, layerId, name, colorMap);
		loading = true;
		layerLoader.start();
		return toReturn;
	}

	private ColoredObject buildCachedRasterLayer(String rasterName, long layerId,
			short zorder, Rectangle2D bounds, double rotation,
			boolean mirrored, Color oppositeColor, RasterInfo colorMap,
			Object[] sources, long size, boolean needResample) throws Exception {
		int type = colorMap.type;
		// Determine if the raster is large enough to warrant tiling.
		if ((((long) colorMap.width) * ((long) colorMap.height)) >= 256 * 1024
				&& size >= 25 * 1024) {
			double rads = rotation + Math.toRadians(colorMap.rotation);
			mirrored ^= colorMap.mirrored;

			tileWidth = 2048;
			tileHeight = 2048;

			// Modify both tile dimensions if its a direct color image
			if (type == 0) {
				tileWidth = 1024;
				tileHeight = 1024;
			}

			// use different scaling levels for direct color
			int[] myScaleLevels = Doc2DProducer.SUBSAMPLE_LEVELS;
			if (type == 0) {
				myScaleLevels = Doc2DProducer.RGB_SUBSAMPLE_LEVELS;
			}

			int n = 0;
			for (; n < myScaleLevels.length; n++) {
				int scaleWidth = myScaleLevels[n] * tileWidth;
				int scaleHeight = myScaleLevels[n] * tileHeight;
				int wTiles = (colorMap.width - 1) / scaleWidth + 1;
				int hTiles = (colorMap.height - 1) / scaleHeight + 1;

				if (((wTiles > hTiles) ? wTiles : hTiles) <= 2) {
					n++;
					break;
				}
			}

			int[] requestedScales = new int[n];
			System.arraycopy(myScaleLevels, 0, requestedScales, 0, n);

			ColorModelSpec colorSpec = null;

			// Determine the appropriate color spec
			if (type == 1) {
				colorSpec = null;
				if (oppositeColor == null) {
					Palette p = NativeWrapper.getPalette(layerId);
					colorSpec =
							ColorModelSpec.createIndexed(8, 2, new byte[] { 0,
									p.red[0] }, new byte[] { 0, p.green[0] },
									new byte[] { 0, p.blue[0] }, null,
									0, true);
				} else {
					colorSpec =
							ColorModelSpec.createIndexed(8, 2, new byte[] { 0,
									(byte) oppositeColor.getRed() },
									new byte[] { 0,
											(byte) oppositeColor.getGreen() },
									new byte[] { 0,
											(byte) oppositeColor.getBlue() },
									null, 0, true);
				}
			} else if (type == 0) {
				colorSpec =
						ColorModelSpec.createDirect(24, 0xFF0000, 0x00FF00,
								0x0000FF, false);
			} else if (type == 2) {
				// Paletted
				Palette p = NativeWrapper.getPalette(layerId);
				colorSpec =
						ColorModelSpec.createIndexedNoAlpha(8, p.red.length,
								p.red, p.green, p.blue, false);
			} else {
				throw new Exception("Raster type " + type + " not supported");
			}
			int rasterType = 0;
			switch (type) {
			case 1:
				rasterType = 1;
				break;
			default:
				rasterType = 0;
			}

			// Construct the tiled layer source
			CachedTiledLayer tiled =
					createTiledLayer(rasterName, layerId, tileWidth,
							tileHeight, requestedScales, colorMap, sources,
							needResample);

			// Create a cached raster layer
			CachedRasterLayer rasterLayer =
					new CachedRasterLayer(zorder, bounds, rads, mirrored,
							tiled, colorSpec, rasterType, null);
			rasterLayer.setCachedData(requestedScales);
			rasterLayer.setName(rasterName);
			rasterLayer.setCachedWidth(tileWidth);
			rasterLayer.setCachedHeight(tileHeight);
			rasterLayer.setCachedInfo(colorMap);
			return rasterLayer;
		} else {
			return super.buildRasterLayer(layerId, zorder, bounds, rotation,
					mirrored, oppositeColor, colorMap, sources, size,
					needResample);
		}
	}

	private String newRasterCacheId(long layerId) throws Exception {
		// Create a cache ID for the raster
		return CacheUtilities.stripPrefix(documentHandler.getNewCacheID(layerId,
				CacheUtilities.rasterPrefix));
	}

	private void writeRasterCache(String rasterCacheName, RasterInfo rInfo,
			byte[] imagedata) throws Exception {
		// Write the raster to the cache
		String rasterCacheId =
				new String(CacheUtilities.rasterPrefix + rasterCacheName);
		CacheRaster rasterToWrite =
				new CacheRaster(rasterCacheName, imagedata, rInfo);
		CacheUtilities.writeCacheObject(rasterToWrite, rasterCacheId,
				CacheUtilities.cacheRasterType, documentHandler);
	}

	private CachedTiledLayer createTiledLayer(String rasterName, long layerId,
			int tileWidth, int tileHeight, int[] requestedScales,
			RasterInfo colorMap, Object[] sources, boolean needResample)
			throws RemoteException {
		// Construct the tiled layer source
		CachedRasterTileProducer ctp;
		if (layerId > 0) {
			ctp =
					new CachedRasterTileProducer(rasterName, documentHandler,
							layerId, tileWidth, tileHeight, requestedScales,
							requestedScales.length - 1, colorMap, sources);
			List toSave = TileIndex.allTiles(ctp);
			cacheDoc.addRasterTileIds(rasterName, toSave);
		} else {
			if (colorMap != null) {
				ctp =
						new CachedRasterTileProducer(rasterName, documentHandler,
								tileWidth, tileHeight, requestedScales,
								requestedScales.length - 1, colorMap, sources);
			} else {
				ctp =
						new CachedRasterTileProducer(rasterName, documentHandler,
								tileWidth, tileHeight, requestedScales,
								requestedScales.length - 1, sources);
			}
		}

		boolean softRef =
				config.getBoolean("ServerTiles.SoftRef");
		boolean preload =
				config.getBoolean("ServerTiles.PreLoad");

		// Construct the cached tiled layer
		CachedTiledLayer source =
				new CachedTiledLayer(ctp, softRef, preload, needResample);
		// Set the property change listener so we know when
		// the resolution scale has changed wrt true scale
		propertyChangeSupport.addPropertyChangeListener(source);

		// Start a thread to load the tiles.
		source.startWorker();

		// Link to client side for tiles to be rendered on client side
		LayerSnapshot csClientLs = new LayerSnapshot(source);
		tileLayers.add(csClientLs);
		clientTiles =
				new CachedTiledLayer(csClientLs, config.getBoolean(
						"ClientTiles.SoftRef"), config.getBoolean(
						"ClientTiles.PreLoad"), needResample);
		propertyChangeSupport.addPropertyChangeListener(clientTiles);
		return clientTiles;
	}

	public void attachTileSource(CachedRasterLayer layer)
			throws RemoteException {
		CachedTiledLayer tiled =
				createTiledLayer(layer.getName(), -1, layer.getCachedWidth(),
						layer.getCachedHeight(), layer.getCachedData(),
						layer.getCachedInfo(),
						new Object[] { this }, true);
		layer.setSource(tiled);
	}

	/**
	 * Write a layer to the cache, with the caching flag set on its children
	 * while it is written.
	 */
	private void writeLayerCache(Layer theLayer, String name, String layerType,
			String docType) throws CacheException {
		// List of objects we care about
		List cObjects = theLayer.getChildren();
		Iterator coIter;
		CacheableDrawObj co;
		
		// Set the caching flag for the cacheable objects
		for (coIter = cObjects.iterator(); coIter.hasNext();) {
			co = (CacheableDrawObj) coIter.next();
			co.setCachingFlag(true);
		}

		// Assemble and store the layer in the cache
		CacheUtilities.writeCacheObject(theLayer, layerType + name, docType,
				documentHandler);

		// Unset the cache flag for the cache objects
		for (coIter = cObjects.iterator(); coIter.hasNext();) {
			co = (CacheableDrawObj) coIter.next();
			co.setCachingFlag(false);
		}
	}

	/**
	 * Creates a new skeleton vector layer from an old one, passing it a
	 * GroupCache and setting up the tile group list.
	 * 
	 * @param theLayer
	 *            Layer object being converted
	 * @param name
	 *            Name to create cache info under
	 * 
	 * @throws CacheException
	 *             Objects could not be read or written to the cache
	 */
	private Layer createProgressiveLayer(Layer theLayer, String name)
			throws CacheException, RemoteException {
		LinkedList pend;

		ObjectGroup rootGroup = theLayer.getRootGroup();

		rootGroup.prepareClip(theLayer);
		rootGroup.regroup();
		rootGroup.splitGroups();
		rootGroup.hasInteractive();

		// Initialize the new group cache also
		CacheGroupCacheImpl gc = new CacheGroupCacheImpl(name, true, documentHandler, this);

		// Create the skeleton copy of the layer
		Layer skelLayer = theLayer.cloneAtZoom(gc,
				config.getInt(
						"VectorLoadGranule.NumberOfGroupsPerPiece", 5),
				config.getInt(
						"VectorLoadGranule.MinNumberOfPieces", 5),
				config.getInt(
						"VectorLoadGranule.MaxNumberOfPieces", 20));

		if (skelLayer == null) {
			return null;
		} else {
			// Set the cache in the skelLayer
			skelLayer.setGroupCache(gc);

			// Copy the pending loads list.
			pend = (LinkedList) skelLayer.getPendingLoads().clone();
		}

		// Associate the layers pending loads with the
		// client layer ID
		cacheDoc.addLayerGroupIds(name, pend);

		// add as property change listener
		propertyChangeSupport.addPropertyChangeListener(skelLayer);

		skelLayer.computeBounds();

		// Write out the firstpass skeleton layer
		writeLayerCache(skelLayer, name, CacheUtilities.skelLayerPrefix,
				CacheUtilities.skelLayerType);

		// Clean up group cache table and files
		((CacheGroupCacheImpl) gc).cleanup();

		// Return skeleton layer
		return skelLayer;
	}

	private Layer readCachedLayer(String layerName) throws CacheException,
			RemoteException {
		Cacheable obj = CacheUtilities.readCacheObject(CacheUtilities.flatLayerPrefix
				+ layerName, CacheUtilities.layerType, documentHandler);

		if (obj instanceof Layer) {
			Layer clayer = (Layer) obj;
			clayer.setSource(fontServer);
			List tests = clayer.getChildren();
			for (Iterator iter = tests.iterator(); iter.hasNext();) {
				CacheableDrawObj drawObj = (CacheableDrawObj) iter.next();
				drawObj.setCachingFlag(false);
				if (drawObj instanceof CachedRasterLayer) {
					attachTileSource((CachedRasterLayer) drawObj);
				}
			}
			return clayer;
		}
		return null;
	}

	public Layer getLayer(String layerId) throws Exception, RemoteException {
		// layerId is a cacheId
		Layer toReturn = (Layer) layerCache.get(layerId);
		if (toReturn != null && (toReturn.isCached()) == false) {
			if (startDocRender != null) {
				toReturn.setContext(startDocRender);
			}
			return toReturn;
		}
		// If layer is in list already then use
		Cacheable obj;
		int ltype = cacheDoc.getLayerType(layerId);

		if (ltype == 1) {
			boolean progressive =
					config.getBoolean("ProgressiveVectorRendering", false);

			if (!progressive) {
				// layer is not progressive.. grab from cache
				Layer clayer = readCachedLayer(layerId);
				if (clayer != null) {
					if (startDocRender != null) {
						clayer.setContext(startDocRender);
					}
					return clayer;
				}
			} else {
				// layer is progressive.. grab skelLayer

				obj = CacheUtilities.readCacheObject(CacheUtilities.skelLayerPrefix
						+ layerId, CacheUtilities.skelLayerType, documentHandler);
				if (obj == null || !(obj instanceof Layer)) {
					// No skeleton layer cached yet; build it from the
					// cached flat layer
					Layer clayer = readCachedLayer(layerId);
					if (clayer != null) {
						// Acquire mutex
						MutexLock loadMutex = Doc2DProducerImpl.loadMutex.obtain();
						try {
							Layer newClayer =
									createProgressiveLayer(clayer, layerId);
							if (newClayer == null) {
								return null;
							}
							// Update cachedoc
							CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
									CacheUtilities.cacheDocType, documentHandler);
							// Set context
							if (startDocRender != null) {
								newClayer.setContext(startDocRender);
							}
							return newClayer;
						} finally {
							loadMutex.release();
						}
					}
				} else {
					// layer is in cache.. needs to be brought in
					// as a proper skelLayer
					Layer skelLayer = (Layer) obj;

					skelLayer.setSource(fontServer);

					// get skelLayer pending loads and set up a new
					// group cache for them
					LinkedList spend =
							(LinkedList) cacheDoc.getLayerGroupIds(layerId);

					skelLayer.initLoaderCache(spend.size());

					CacheGroupCacheImpl gc =
							new CacheGroupCacheImpl(layerId, documentHandler, this);
					skelLayer.setGroupCache(gc);

					// add the group ids to the pending loads
					for (Iterator it = spend.iterator(); it.hasNext();) {
						skelLayer.appendLoad((Integer) it.next());
					}

					// clear the cache flag of the children and attach
					// tile sources to the cached raster layers
					List tests = skelLayer.getChildren();
					for (Iterator iter = tests.iterator(); iter.hasNext();) {
						CacheableDrawObj drawObj =
								(CacheableDrawObj) iter.next();
						drawObj.setCachingFlag(false);
						if (drawObj instanceof CachedRasterLayer) {
							attachTileSource((CachedRasterLayer) drawObj);
						}
					}

					// cleanup gc hashtable and files
					((CacheGroupCacheImpl) gc).cleanupPending(spend);

					// set context if there is one
					if (startDocRender != null) {
						skelLayer.setContext(startDocRender);
					}
					return skelLayer;
				}
			}
		} else if (ltype == 2) {
			// Cached raster layer
			Layer clayer = readCachedLayer(layerId);
			if (clayer != null) {
				if (startDocRender != null) {
					clayer.setContext(startDocRender);
				}
				return clayer;
			}
		}
		// Load the native document because we need to render this layer
		if (docId <= 0) {
			loadNativeDocument();
		}

		// get the layerId
		MutexLock loadMutex = Doc2DProducerImpl.loadMutex.obtain();
		try {
			Layer toLoad;
			Long layerIdLong = (Long) pageLayerIds.get(layerId);
			if (layerIdLong == null) {
				throw new CacheException("Unable to load layer " + layerId
						+ ". Not in cache and no native id.");
			}
			long tLayerId = layerIdLong.longValue();

			int type = NativeWrapper.getLayerType(docId, tLayerId);

			// The load takes a permit of its own: two loads each holding one
			// could wait for a second forever
			loadMutex.release();
			if (type == 1) {
				toLoad = super.getLayer(layerId);
				loadMutex = Doc2DProducerImpl.loadMutex.obtain();
				// Remember that we toLoad a raster layer with this cache id
				cacheDoc.addLayerType(layerId, 2);
				List layerChildren = toLoad.getChildren();
				for (Iterator cIter = layerChildren.iterator(); cIter.hasNext();) {
					Object child = cIter.next();
					if (child instanceof CachedRasterLayer) {
						CachedRasterLayer ccc = (CachedRasterLayer) child;
						String rasterName = ccc.getName();
						cacheDoc.addLayerRaster(layerId, rasterName);
					}
				}
				writeLayerCache(toLoad, layerId, CacheUtilities.flatLayerPrefix,
						CacheUtilities.layerType);
			} else if (type == 0) {
				hasVectorLayers = true;

				boolean isProgressive =
						config.getBoolean("ProgressiveVectorRendering", false);
				toLoad = super.loadLayer(layerId, false);
				loadMutex = Doc2DProducerImpl.loadMutex.obtain();

				// Write the flat layer to the cache; if progressive, build
				// the skeleton layer from it
				cacheDoc.addLayerType(layerId, 1);
				writeLayerCache(toLoad, layerId, CacheUtilities.flatLayerPrefix,
						CacheUtilities.layerType);

				if (isProgressive) {
					Layer newLayer;
					newLayer = createProgressiveLayer(toLoad, layerId);
					if (newLayer == null) {
						return null;
					} else {
						toLoad = newLayer;
					}
				}
			} else {
				throw new Exception("Unknown layer type");
			}
			// Save the cacheDoc
			CacheUtilities.writeCacheObject(cacheDoc, docCacheId,
					CacheUtilities.cacheDocType, documentHandler);
			if (startDocRender != null) {
				toLoad.setContext(startDocRender);
			}
			loading = false;
			return toLoad;
		} finally {
			loadMutex.release();
		}
	}

	public void finalize() {
		try {
			while (!activeLoaders.isEmpty()) {
				Thread.sleep(1000);
			}
			super.finalize();
		} catch (java.lang.InterruptedException e) {
			super.finalize();
		} catch (Throwable e) {
		}
		super.finalize();
	}

	// Writes a raster to the cache through the given producer.
	static void cacheRaster(Doc2DCacheProducerImpl producer,
			String rasterCacheName, RasterInfo rInfo, byte[] imagedata)
			throws Exception {
		producer.writeRasterCache(rasterCacheName, rInfo, imagedata);
	}
}
