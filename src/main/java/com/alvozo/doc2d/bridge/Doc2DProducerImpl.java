/*
 * Serves one natively loaded document to remote clients over RMI, turning native page, layer and
 * raster handles from NativeWrapper into Page, Layer and tile objects. The constructor loads the
 * document and keeps its handle; getPage then maps each native layer handle to a cache id in
 * pageLayerIds, so getPage must run before getLayer or loadLayer can resolve that id. loadLayer
 * builds vector layers from DS2 data and raster layers through buildRasterLayer, which decodes
 * small rasters in one piece and sets up cached tile loaders for large ones. Those loaders and
 * progressive vector layers listen on propertyChangeSupport, which stopLoad fires. A static mutex
 * bounds concurrent layer loads across all instances, and unreferenced releases caches and
 * listeners once clients drop the object.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.cache2.NameValuePair;
import com.alvozo.coreserver.XrefResolver;
import com.alvozo.doc.StartDocumentRender;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc.bridge.Palette;
import com.alvozo.doc.bridge.RasterInfo;
import com.alvozo.doc2d.Doc2DProducer;
import com.alvozo.doc2d.Loaded2DDocInfo;
import com.alvozo.doc2d.Page;
import com.alvozo.doc2d.layer.ColoredObject;
import com.alvozo.doc2d.layer.CachedRasterLayer;
import com.alvozo.doc2d.layer.GlyphCache;
import com.alvozo.doc2d.layer.IndexedRasterLayer;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerViewer;
import com.alvozo.doc2d.layer.ObjectGroup;
import com.alvozo.doc2d.layer.PaletteRasterLayer;
import com.alvozo.doc2d.layer.raster.CachedTiledLayer;
import com.alvozo.doc2d.layer.raster.ColorModelSpec;
import com.alvozo.doc2d.layer.raster.CompressedRaster;
import com.alvozo.doc2d.layer.raster.Group4Tile;
import com.alvozo.doc2d.layer.raster.JpegTile;
import com.alvozo.doc2d.layer.raster.LayerSnapshot;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.Config;
import com.alvozo.util.Mutex;
import com.alvozo.util.MutexLock;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Status;
import com.alvozo.util.WeakValueHashMap;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * RMI-accessible implementation of server interface
 */

public class Doc2DProducerImpl extends UnicastRemoteObject implements Doc2DProducer, Unreferenced {
  /**
   * Loaded layers keyed by cache id, written by loadLayer and read by getCachedLayerBounds; the
   * public constructor makes it a WeakValueHashMap, and unreferenced clears it and sets it to
   * null.
   */
  Map layerCache;
  /**
   * Glyph cache shared by every instance and attached to each vector layer through setSource; it
   * is built once in the static initializer.
   */
  static GlyphCache fontServer;
  /**
   * Static, so each large-raster build in buildRasterLayer overwrites the size for all instances:
   * 2048 in general, 1024 for RGB rasters.
   */
  static int tileWidth = 512;
  static int tileHeight = 512;
  /**
   * Caps how many loadLayer calls build layers at once, sized by MaxLayerWorkers; getLoad reports
   * its current load.
   */
  static Mutex loadMutex;

  
  /**
   * The "Document" configuration, read once when the class loads and consulted by the static setup
   * and on each load.
   */
  static Config config = Config.load("Document");


  /** Tile layers created for large rasters */
  Vector tileLayers = new Vector();

  /** ClientServer wrapper */
  protected transient DocumentHandler documentHandler;
  
  /** Maps local filenames (as referenced in the ds file) to DocumentFile objects */
  Map fileMap;

  /** Maps layer cache IDs to native layer handles */
  protected Map pageLayerIds;

  /** Set to true if there are Vector Layers present in the document being viewed */
  boolean hasVectorLayers = false;

  /** Native document handle */
  public long docId;

  /** number of pages */
  public int pageCount;

  /** listener generator instance */
  PropertyChangeSupport propertyChangeSupport;

  /** List of java.beans.PropertyChangeListener to get notified of changes to this */
  LinkedList listeners = new LinkedList();

  /** Tile cache. */
  CachedTiledLayer clientTiles;
  
  /** Render context passed to loaded layers */
  protected StartDocumentRender startDocRender;

  /**
   * Target thumbnail size in pixels, read from config in the static initializer and used by both
   * thumbnail paths.
   */
  static int thumbnailWidth;
  static int thumbnailHeight;
  /**
   * Filled only when the constructor unpacks the document; it stays null otherwise.
   */
  public int[] firstPages;
  static boolean useImageServerForThumbnails;

  static {
    // If the glyph cache cannot be created, the trace is printed and fontServer stays null, so
    // later vector layers receive a null source.
    try {
      if (fontServer == null) {
        fontServer = new GlyphCache(new NativeFontServer());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    loadMutex = new Mutex(config.getInt("MaxLayerWorkers"));
	thumbnailWidth = config.getInt("ThumbnailWidth");
	thumbnailHeight = config.getInt("ThumbnailHeight");
	// ProgressiveVectorRendering overrides this setting, so thumbnails then always come from the
	// native thumbnail call and never from renderPageToJpeg.
	useImageServerForThumbnails = config.getBoolean("UseImageServerForThumbnails",true);
	if(config.getBoolean("ProgressiveVectorRendering",false)) {
		useImageServerForThumbnails = true;
	}
    // Registered once per class load, not per instance.
    Runtime.getRuntime().addShutdownHook(new NativeShutdownThread());
  }

  // Constructor

  /** 
   * No-op constructor for subclasses
   */
  protected Doc2DProducerImpl() throws Exception {}

  /**
   * When unpack is false, no native load happens, leaving docId and pageCount at 0 and firstPages
   * null; finalize then skips the unload because docId is not positive.
   */
  public Doc2DProducerImpl(Properties docProperties, String files[], Properties fileProperties[], 
	XrefResolver resolver, boolean unpack, Map fileMap, DocumentHandler dh) throws Exception {
	
	layerCache = new WeakValueHashMap();
    this.fileMap = fileMap;
    propertyChangeSupport = new PropertyChangeSupport(this);
    this.documentHandler = dh;
	
	if (unpack) {
		Loaded2DDocInfo info = NativeWrapper.loadDocument(docProperties, files, fileProperties, resolver);
		docId = info.getDocId();
		pageCount = info.getPageCount();
		firstPages = info.getFirstPages();
    }
	
    pageLayerIds = new HashMap();
  }
  
  public int[] getFirstPages () {
	return firstPages;
  }

  /**
   * The stored context is applied to layers each time loadLayer returns one, so later calls affect
   * only later loads.
   */
  public void setStartDocRender(StartDocumentRender startDocRender) throws RemoteException {
    this.startDocRender = startDocRender;
  }

  public boolean isVector() {
    return hasVectorLayers;
  }

  /**
   * Copies the native document properties into a fresh map; a null result from native code gives
   * an empty map.
   */
  public Map getProperties() throws Exception, RemoteException {
    Map result = new HashMap();

    Properties p = NativeWrapper.getDocumentProperties(docId);
    if (p != null)
    result.putAll(p);

    return result;
  }

  /**
   * Always reports 0 and never tracks progress.
   */
  public float getLoadFraction() throws Exception, RemoteException {
    return (float) 0;
  }

  public boolean isVariablePage() throws Exception, RemoteException {
    return false;
  }

  public int getPageCount() throws Exception, RemoteException {
    return pageCount;
  }

  /**
   * Native page properties are reused as the Page's properties, with FileName replaced by the
   * DocumentFile's name when fileMap holds an entry; a missing FileName is looked up under the
   * empty key.
   */
  public Page getPage(int number) throws Exception, RemoteException {
	Properties p = NativeWrapper.getPageProperties(docId, number);
    String name = p.getProperty("PageName");
    
	String fileName = p.getProperty("FileName");
	if (fileName == null) {
		fileName = "";
	}
	DocumentFile df = (DocumentFile)fileMap.get(fileName);
    if(df != null) {
      p.setProperty("FileName",df.getName());
    }

    Status.log(9,"[" + fileName + "|" + number + "]");
    Page page = new Page(number,name,p);

    // Add layers
    long[] layers = NativeWrapper.getLayers(docId, number);
    int nlayers = layers.length;
    String[] layerNames = new String[nlayers];
    
    for (int i = 0; i < nlayers; i++) {
 	  // Each native layer handle gets a cache id from the handler; recording id to handle here is
 	  // what loadLayer later relies on to find the native layer.
 	  layerNames[i] = documentHandler.getNewCacheID(layers[i], "LF.");
 	  pageLayerIds.put(layerNames[i], new Long(layers[i]));
      
      page.addLayerName(layerNames[i]);
    }
    
    return page;
  }
  
  /**
   * Handler failures are printed and reported to the caller as null.
   */
  public String resolveVariable(String varname, String docId) throws RemoteException {
  	try {
		return documentHandler.resolveVariable(varname, docId);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return null;
  }


  /**
   * Renders the page at three times the thumbnail size, smooths it, scales it down by three and
   * encodes it as JPEG, producing an anti-aliased thumbnail without native help.
   */
  byte[] renderPageToJpeg(int number) throws Exception {
    int scaleFactor = 3;
    double floatscaleFactor = 1.0/scaleFactor;

    //create buffered image to render from
    BufferedImage image = new BufferedImage(thumbnailWidth*scaleFactor,thumbnailHeight*scaleFactor,BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setClip(0,0,thumbnailWidth*scaleFactor,thumbnailHeight*scaleFactor);
	g.setColor(Color.white);
	g.fillRect(0,0,thumbnailWidth*scaleFactor,thumbnailHeight*scaleFactor);
	Page page = getPage(number);
	List layers = page.getLayerNames();
	
	// Bounds are the union of every layer's computed bounds, so the fit covers all layer content
	// rather than the page frame.
	Rectangle bounds = null;
	for(Iterator itLayers = layers.iterator(); itLayers.hasNext();) {
		String ln = (String) itLayers.next();
		Layer layer = getLayer(ln);
		if(bounds == null) {
			bounds = layer.computeBounds();
		}
		else {
			Rectangle2D.union(bounds, layer.computeBounds(), bounds);
		}
	}
	
	double zoom;
	double xoffset;
	double yoffset;

	// Comparing cross products picks the limiting axis. For a 100x150 thumbnail (300x450 canvas)
	// and bounds 1200x600: 180000 > 60000, so width fits, zoom = 300/1200*0.97 = 0.2425, and y is
	// centred: (450-145.5)/2 = 152.25 minus zoom times y.
	if(bounds.getWidth() * thumbnailHeight > bounds.getHeight() * thumbnailWidth) {
		zoom = ((double)thumbnailWidth*scaleFactor)/bounds.getWidth();
		// The 0.97 factor leaves a 3 percent margin on the fitted axis.
		zoom = 0.97*zoom;
		xoffset = -zoom*bounds.getX();
		yoffset = (((double)thumbnailHeight*scaleFactor)-zoom*bounds.getHeight())/2d - zoom*bounds.getY();
	}
	else {
		zoom = ((double)thumbnailHeight*scaleFactor)/bounds.getHeight();
		zoom = 0.97*zoom;
		xoffset = (((double)thumbnailWidth*scaleFactor)-zoom*bounds.getWidth())/2d - zoom*bounds.getX();
		yoffset = -zoom*bounds.getY();
	}
	
	g.scale(zoom,zoom);
	// The translate comes after the scale, so the device-pixel offsets are divided by zoom to land
	// where they were computed.
	g.translate(xoffset/zoom,yoffset/zoom);
	
	for(Iterator il = layers.iterator(); il.hasNext();) {
		String layerName = (String) il.next();
		Layer dst = getLayer(layerName);
		dst.paint(g, new LayerViewer(dst,page.getPageContext(), false));
	}

    // smooth the image
    float cornerWeighting = 0.1f;
    // Centre weight 0.3 and eight neighbours at 0.1 each, a total of 1.1; EDGE_NO_OP leaves the
    // one-pixel border unfiltered.
    Kernel kernel = new Kernel(3,3,new float[] {
    	 cornerWeighting, cornerWeighting, cornerWeighting,
    	 cornerWeighting, 3*cornerWeighting, cornerWeighting,
    	 cornerWeighting, cornerWeighting, cornerWeighting
    });
    ConvolveOp operator = new ConvolveOp(kernel,ConvolveOp.EDGE_NO_OP,null);
    BufferedImage nimage = operator.filter(image,null);

    //draw anti-aliased rescale of smoothed version
    BufferedImage outimg = new BufferedImage(thumbnailWidth,thumbnailHeight,BufferedImage.TYPE_INT_RGB);
    g = outimg.createGraphics();
    g.setClip(0,0,thumbnailWidth*scaleFactor,thumbnailHeight*scaleFactor);
	g.setColor(Color.white);
	g.fillRect(0,0,thumbnailWidth*scaleFactor,thumbnailHeight*scaleFactor);
	// Scaling by one third maps the 3x canvas onto the thumbnail, e.g. 300x450 down to 100x150.
	g.scale(floatscaleFactor,floatscaleFactor);
    g.drawImage(nimage,new AffineTransform(1,0,0,1,0,0),null);

    //convert to JPEG
	ByteArrayOutputStream out = new ByteArrayOutputStream();
    JPEGImageEncoder jpegimencoder = JPEGCodec.createJPEGEncoder(out);
    JPEGEncodeParam jpegencodeparam = jpegimencoder.getDefaultJPEGEncodeParam(outimg);
    // Highest quality with no baseline forcing, since the thumbnail is small and may be saved for
    // reuse.
    jpegencodeparam.setQuality(1f,false);
	jpegimencoder.setJPEGEncodeParam(jpegencodeparam);
    jpegimencoder.encode(outimg);
    out.close();
    
    return out.toByteArray();
  }

  
  /**
   * Delegates straight to the handler, so its exceptions reach the caller.
   */
  public String getThumbnailLabel(int page) throws Exception, RemoteException {
  	return documentHandler.getThumbnailLabel(page);
  }

  /** 
   * Get the thumbnail from the document handler, or render it if necessary.
   * The image is then passed back to the document handler to be saved.
   */
  public JpegTile getPageThumbnail(int page, int dpi) throws Exception, RemoteException {
    byte[] imageAsBytes = null;
    JpegTile result = null;

    try {
    	// Any handler failure counts as no stored thumbnail and leads to a fresh render below.
    	imageAsBytes = documentHandler.getPageAsThumbnail(page, thumbnailWidth, thumbnailHeight);
    } catch(Exception e) {
    	imageAsBytes = null;
    }
    
    if(imageAsBytes != null) {
	    try {
			result = new JpegTile(imageAsBytes, thumbnailWidth, thumbnailHeight);
	    } catch(Exception e) {
	    	//Assume we couldn't read the thumbnail, so just rerender
	    	imageAsBytes = null;
	    	result = null;
	    }
    }

    // Order of sources: the handler's stored image, then either the native thumbnail call or
    // renderPageToJpeg, as set by useImageServerForThumbnails.
    if(imageAsBytes == null) {
    	//Use the thumbnail server only if the thumbnail handler gave us nothing
    	if(useImageServerForThumbnails) {
    		imageAsBytes = NativeWrapper.getThumbnail(this.docId, page, dpi, thumbnailWidth, thumbnailHeight, 0);
    	}
    	else {
    		imageAsBytes = renderPageToJpeg(page);
    	}
    }
    
    try {
    	// Runs on every path, so even an image that came from the handler is handed back to it;
    	// failures are ignored.
    	documentHandler.savePageThumbnail(imageAsBytes, page, thumbnailWidth, thumbnailHeight);
    } catch(Exception e) {
    	//Saving the thumbnail is just opportunistic
    }

    // Built here only when the stored image was missing or unreadable; a decoding failure on this
    // path reaches the caller.
    if(result == null) {
    	result = new JpegTile(imageAsBytes, thumbnailWidth, thumbnailHeight);
    }
    
    return result;
  }

  public Rectangle2D getPageBounds(int page) throws RemoteException {
    double coords[] = NativeWrapper.getPageBounds(docId, page);
    // Native coordinates come as x1, y1, x2, y2 and are scaled by 1200; for example (0, 0, 8.5,
    // 11) becomes a 10200 by 13200 rectangle.
    return new Rectangle2DDouble(coords[0] * 1200, coords[1] * 1200, (coords[2] - coords[0]) * 1200, (coords[3] - coords[1]) * 1200);
  }

  public double[] getPageResolution(int page) {
    return NativeWrapper.getPageResolution(docId, page);
  }

  /**
   * Create a 2D raster layer and return it, ignoring the contents
   * @return ColoredObject
   * @param layer native raster handle
   * @param rotation in radians
   */
    
  public ColoredObject createRasterLayerWithBytes(long layer, short spec, Rectangle2D bounds, double rotation, boolean mirror,
      Color backgroundColour, Color foregroundColor, byte[] contents, long size, boolean removeColor) throws Exception {
	// The contents argument is dropped; only the colours, geometry and size reach the build.
	return createRasterLayerWithColor(layer, spec, bounds, rotation, mirror, backgroundColour, foregroundColor, size, removeColor);
  }

  /**
   * create rasters with a given background color, and ignoring the contents
   */

  public ColoredObject createRasterLayerWithColor(long layerId, short spec, Rectangle2D bounds, double rotation, boolean mirror,
      Color backgroundColour, Color color, long size, boolean removeColor) throws Exception {
   
    RasterInfo ri = NativeWrapper.getRasterInfo(layerId);

    // Null contents is passed to buildRasterLayer, which uses it only as the tile loader's
    // contents for large rasters.
    ColoredObject clipped = buildRasterLayer(layerId, spec, bounds, rotation, mirror, backgroundColour, ri, null, size, removeColor);

    // apply the given colour to the layer
    if (clipped != null && color != null)
      clipped.setColor(color);

    return clipped;
  }

  /**
   * Create rasters given the contents
   */
   public ColoredObject createRasterLayer(long layerId, short spec, Rectangle2D bounds, double rotation, boolean mirror,
       Color forecolor, Object contents[], long size, boolean removeColor) throws Exception {
   
     RasterInfo ri = NativeWrapper.getRasterInfo(layerId);
     // forecolor is passed in the background colour slot, so for bitonal rasters it becomes the
     // set-bit palette colour.
     return buildRasterLayer(layerId, spec, bounds, rotation, mirror, forecolor, ri, contents, size, removeColor);
   }

    

  /**
   * Build a raster given the background color, and the optional contents, and the spec   
   */
  protected ColoredObject buildRasterLayer(long layer, short spec, Rectangle2D bounds, double rotation, boolean mirror, Color backgroundColour, RasterInfo ri, Object[] contents, long size, boolean removeColor) throws Exception {
    // Raster types handled are 1 (bitonal), 2 (palette) and 0 (24-bit RGB); any other type is
    // rejected only on the tiled path.
    ColorModelSpec cms;
    // If the total size of the raster is small, just precache it. 
    
    // Create an image layer of the right type or tiled layer based on image
    // size

    rotation = (rotation + Math.toRadians(ri.rotation));
    
    // XOR raster and page mirroring
    mirror = (mirror ^ ri.mirrored);
    
    int type = ri.type;
    
    // Rasters estimated below 256000 bytes are fetched whole and the native copy unloaded at once;
    // a small raster of another type falls through to tiling.
    if (size < 250*1024)  {
      if (type == 1) {
  	// bitonal 

  	// Get the raster data as a strip suitable for g4 expansion
  	byte[] rasterData = NativeWrapper.getRasterRegion(layer, 1, 0, 0, ri.width, ri.height, 2,false);
  	// The whole raster forms a single Group4Tile at origin 0,0.
  	Group4Tile data = new Group4Tile(rasterData, ri.width, ri.height, 0, 0);
  	JpegTile jpeg = null;

  	// Create our palette
  	if (backgroundColour == null) {
  	  // Create a palette with a single entry, and set the 
  	  // mask colour to 0 so non-existant bits are blank.
  	  Palette p = NativeWrapper.getPalette(layer);
  	  cms = ColorModelSpec.createIndexed(8, 2, new byte[] { 0, p.red[0] }, new byte[] { 0, p.green[0] }, new byte[] { 0, p.blue[0] }, null, 0, true);
  	} else {
  	  cms = ColorModelSpec.createIndexed(8, 2, new byte[] { 0, (byte) backgroundColour.getRed() }, new byte[] { 0, (byte) backgroundColour.getGreen() }, new byte[] { 0, (byte) backgroundColour.getBlue() }, null, 0, true);
  	}

  	// clear bitonal raster data from native land
  	NativeWrapper.unloadRaster(layer);

  	return new PaletteRasterLayer(spec, bounds, rotation, mirror, cms, data);
      }

      if (type == 2) {
  	// Palette

  	byte[] jpegData = NativeWrapper.getRasterRegion(layer,  1, 0, 0, ri.width, ri.height,1,false);
  	Palette p = NativeWrapper.getPalette(layer);
  	// The palette size comes from the native palette's length, with no alpha entry.
  	cms = ColorModelSpec.createIndexedNoAlpha(8, p.red.length, p.red, p.green, p.blue, false);
  	CompressedRaster jpeg = new CompressedRaster(jpegData, ri.width, ri.height,8);

  	// clear raster data from native land
  	NativeWrapper.unloadRaster(layer);

  	// Palette data is wrapped as an 8-bit CompressedRaster and shown through the indexed colour
  	// model.
  	return new IndexedRasterLayer(spec, bounds, rotation, mirror, cms, jpeg);
      }

      if (type == 0) {
        byte[] jpegData = NativeWrapper.getRasterRegion(layer, 1, 0, 0, ri.width, ri.height,0,false);
        JpegTile jpeg = new JpegTile(jpegData, ri.width, ri.height);
        // Channel masks give 8 bits each to red, green and blue in a 24-bit pixel.
        cms = ColorModelSpec.createDirect(24, 0xff0000, 0xff00, 0xff, false);
        NativeWrapper.unloadRaster(layer);

        return new IndexedRasterLayer(spec, bounds, rotation, mirror, cms, jpeg);
      }
    }

    // Static fields are reassigned here, so every instance sees the last raster's tile size.
    tileWidth = 2048;
    tileHeight = 2048;
    if (type == 0) {
	    tileWidth = 1024;
	    tileHeight = 1024;
    }
    int options[] = Doc2DProducer.SUBSAMPLE_LEVELS; 
    if (type == 0) {
	    options = Doc2DProducer.RGB_SUBSAMPLE_LEVELS;
    }

    // Compute the minimum level item.

    int minimum = 0;

    // Picks the first subsampling level at which the raster spans at most 2x2 tiles and keeps
    // every level up to it. With tile 2048, levels 1, 2, 4 and a 10000x8000 raster: level 1 gives
    // 5x4, level 2 gives 3x2, level 4 gives 2x1, so three levels are kept. If none fits, all
    // levels are kept.
    for (minimum = 0; minimum < options.length; minimum++) {
      int x = (ri.width - 1) / (options[minimum] * tileWidth) + 1;
      int y = (ri.height - 1) / (options[minimum] * tileHeight) + 1;

      int maximum = x > y ? x : y;

      if (maximum <= 2) {
        minimum++;
        break;
      }
    }

    // pick subset of levels rather then range

    int newOptions[] = new int[minimum];
    System.arraycopy(options, 0, newOptions, 0, minimum);
    // The last index passed is the coarsest level kept.
    TiledRaster tileLoader = new TiledRaster(layer, tileWidth, tileHeight, newOptions, newOptions.length - 1, ri, contents);

    // Server-side tile cache over the native loader; registering it as a listener lets stopLoad
    // cancel its pending tiles.
    CachedTiledLayer tiles = new CachedTiledLayer(tileLoader, config.getBoolean("ServerTiles.SoftRef"),
        config.getBoolean("ServerTiles.PreLoad"), removeColor);

    // Add server tiles as a listener

    propertyChangeSupport.addPropertyChangeListener(tiles);
    // The worker starts before the raster type is checked below.
    tiles.startWorker();

    // The snapshot wraps the server tiles and is kept in tileLayers, and it becomes the source for
    // the client-side cache.
    LayerSnapshot liveLayer = new LayerSnapshot(tiles);
    tileLayers.add(liveLayer);

    if (type == 1) {
      // bitonal rasters are bordered, and all other rasters are not

      if (backgroundColour == null) {
        Palette p = NativeWrapper.getPalette(layer);
        // Create a palette with a single entry, and set the 
        // mask colour to 0 so non-existant bits are blank.
        cms = ColorModelSpec.createIndexed(8, 2, new byte[] { 0, p.red[0] }, new byte[] { 0, p.green[0] }, new byte[] { 0, p.blue[0] }, null, 0, true);
      }
      else
      cms = ColorModelSpec.createIndexed(8, 2, new byte[] { 0, (byte) backgroundColour.getRed() }, new byte[] { 0, (byte) backgroundColour.getGreen() }, new byte[] { 0, (byte) backgroundColour.getBlue() }, null, 0, true);
    }
    else if (type == 0) {
      cms = ColorModelSpec.createDirect(24, 0xff0000, 0xff00, 0xff, false);
    }
    else if (type == 2) {
      Palette p = NativeWrapper.getPalette(layer);
      cms = ColorModelSpec.createIndexedNoAlpha(8, p.red.length, p.red, p.green, p.blue, false);
    }
    else {
      throw new Exception("Raster type " + type + " not supported");
    }

    // Each large raster replaces clientTiles, so loadAllTiles reaches only the most recently built
    // tiled raster.
    clientTiles = new CachedTiledLayer(liveLayer, config.getBoolean("ClientTiles.SoftRef"), config.getBoolean("ClientTiles.PreLoad"), removeColor);

    // Only bitonal rasters get a one-pixel border.
    int border = 0;
    switch (type) {
      case 1:
      border = 1;
      break;
    }

    propertyChangeSupport.addPropertyChangeListener(clientTiles);
    // Create ImageLayer ready to be accessed
    return new CachedRasterLayer(spec, bounds, rotation, mirror, clientTiles, cms, border, null);
  }

  public Layer getLayer(String layerId) throws Exception, RemoteException {
	  // ProgressiveVectorRendering, off by default, selects whether vector layers are split into
	  // pieces.
	  return loadLayer(layerId,config.getBoolean("ProgressiveVectorRendering",false));
  }
  
  Layer loadLayer(String layerId, boolean progressive) throws Exception, RemoteException {
	
	//Try and get layer from cache.
	Layer result = (Layer) layerCache.get(layerId);
	// A cached layer is returned directly only when isCached() is false; otherwise the load below
	// runs, reusing a cached vector layer as its source and rebuilding rasters.
	if (result != null) {
		if(!result.isCached()) {
			//Set the context
			if(startDocRender != null) {
				result.setContext(startDocRender);
			}
			return result;
		}
	}
			
	//Limits the number of layers loaded at the same time
	MutexLock lock = loadMutex.obtain();
	try {

    // Load the actual layer 
    long nativeHandle = ((Long) pageLayerIds.get(layerId)).longValue();
    int type = NativeWrapper.getLayerType(docId, nativeHandle);
	byte[] drawContents = null;
    
    // Native layer type 0 is vector and 1 is raster; anything else is rejected at the end.
    if (type == 0) {
      hasVectorLayers = true;
	  DrawingReader r = null;
	  Layer layer = result;
	  if(layer == null) {
	  	try {
	      drawContents = NativeWrapper.getLayerAsDS2(docId, nativeHandle);
      } catch(Exception e) {
      	// On a read failure the whole native document is unloaded and docId set to 0, so finalize
      	// does not unload it again.
      	NativeWrapper.unloadDocument(docId);
      	docId = 0;
      	throw e;
      }
      r = new DrawingReader(drawContents, this, nativeHandle);
      layer = r.readLayer(layerId);
      // Vector layers use mode 1 and raster layers mode 2.
      layer.setMode(1);

	  // The progressive path prepares the root group's clip and regrouping before hasInteractive;
	  // the plain path only runs hasInteractive.
	  if(progressive) {
		  ObjectGroup og = layer.getRootGroup();
		  og.prepareClip(layer);
		  og.regroup();
		  og.splitGroups();
		  og.hasInteractive();
	  }
	  else {
		layer.getRootGroup().hasInteractive();
	  }
	  
      layer.setSource(fontServer);
      
      // The full layer is cached before properties are copied, and the progressive path caches
      // this full layer, not the clone it returns.
      layerCache.put(layerId, layer);
	  Properties dsLayerProps = NativeWrapper.getLayerProperties(docId, nativeHandle);
	  if(dsLayerProps != null) {
	    for(Enumeration e = dsLayerProps.propertyNames(); e.hasMoreElements();) {
	      String pname = (String)e.nextElement();
		  String valStr = dsLayerProps.getProperty(pname);
		  
		  // The strings "true" and "false" become Booleans and any other value stays a string,
		  // each keyed by the layer id and property name.
		  if(valStr.equals(new String("true"))) {
		  	layer.setProperty(new NameValuePair(layerId, pname), new Boolean(true));
		  }
		  else if(valStr.equals(new String("false"))) {
		  	layer.setProperty(new NameValuePair(layerId, pname), new Boolean(false));
		  }
		  else {
		  	layer.setProperty(new NameValuePair(layerId, pname), valStr);
		  }
		}
	  }
	  }
      
	  if (!progressive) {
		//Set the context
		if(startDocRender != null) {
			layer.setContext(startDocRender);
		}
		return layer;
	  }

		//Return a cloned layer which will be split up into different granularity levels
		GroupCacheImpl cache = new GroupCacheImpl();
		// The clone is split using the config values, defaulting to 5 groups per piece and 5 to 20
		// pieces; a null clone makes loadLayer return null.
		result = layer.cloneAtZoom(cache,
			config.getInt("VectorLoadGranule.NumberOfGroupsPerPiece",5),
			config.getInt("VectorLoadGranule.MinNumberOfPieces",5),
			config.getInt("VectorLoadGranule.MaxNumberOfPieces",20));
		if(result == null) return null;
		result.setGroupCache(cache);
	  
	  	//Set the context
	  	if(startDocRender != null) {
	  		result.setContext(startDocRender);
	  	}

		// Registered so stopLoad's stopLoadingVector event reaches the progressive layer.
		propertyChangeSupport.addPropertyChangeListener(result);
		return result;
    }
	
    if (type == 1) {
      // Get handle to raster
      long rasterHandle = NativeWrapper.getLayerAsRaster(docId, nativeHandle);
      RasterInfo ri = NativeWrapper.getRasterInfo(rasterHandle);
      double res[] = { ri.hRes, ri.vRes };

      if (Status.willLog(9)) {
        Status.log(9,"length=" + ri.height);
        Status.log(9,"width=" + ri.width);
        Status.log(9,"rasterType=" + ri.type);
        Status.log(9,"rotation=" + ri.rotation);
        Status.log(9,"mirror=" + ri.mirrored);
        Status.log(9,"negate=" + ri.negate);
        Status.log(9,"hRes=" + ri.hRes);
        Status.log(9,"vRes=" + ri.vRes);
      }

      // A zero resolution defaults to 200, which also keeps the bounds division below from
      // dividing by zero.
      if (res[0] == 0) {
        res[0] = 200;
      }
      if (res[1] == 0) {
        res[1] = 200;
      }

      // Calc bounds such that rotated axis aligned image maps onto the bounds

      Rectangle2D bounds = new Rectangle2D.Double(0, 0, (ri.width * 1200) / res[0], (ri.height * 1200) / res[1]);

      if (ri.rotation != 0) {
        AffineTransform a = new AffineTransform();
        a.rotate(Math.toRadians(ri.rotation), bounds.getWidth() / 2, bounds.getHeight() / 2);
        // The rotated shape's bounding box is moved back to the origin, so a 90 degree raster
        // becomes 13200 by 10200.
        bounds = a.createTransformedShape(bounds).getBounds2D();
        bounds.setFrame(0, 0, bounds.getWidth(), bounds.getHeight());
      }

      // Byte estimate for the size threshold: bitonal is a bit per pixel, RGB three bytes, palette
      // one. A 1700x2200 bitonal raster gives 467500, which is above 256000 and so tiled.
      long rasterBytes = (long) ri.height * ri.width;
      if(ri.type == 1) rasterBytes = rasterBytes/8;
      else if(ri.type == 0) rasterBytes = rasterBytes * 3;
      // Rotation 0 and no mirroring are passed because buildRasterLayer adds the raster's own
      // values; the contents array carries this producer to the tile loader.
      ColoredObject clipped = buildRasterLayer(rasterHandle, (short) -1, bounds, 0d, false, null, ri, new Object[] { this }, rasterBytes, true);
      Layer image = new Layer(layerId);
      image.setMode(2);
      Properties dsLayerProps = NativeWrapper.getLayerProperties(docId, nativeHandle);
      if(dsLayerProps != null) {
        for(Enumeration e = dsLayerProps.propertyNames(); e.hasMoreElements();) {
          String pname = (String)e.nextElement();
          String valStr = dsLayerProps.getProperty(pname);
          
          if(valStr.equals(new String("true"))) {
            image.setProperty(new NameValuePair(layerId, pname), new Boolean(true));
          }
          else if(valStr.equals(new String("false"))) {
            image.setProperty(new NameValuePair(layerId, pname), new Boolean(false));
          }
          else {
            image.setProperty(new NameValuePair(layerId, pname), valStr);
          }
        }
      }
      
      // The raster layer holds a single object, the built raster, in its root group.
      image.getRootGroup().add(clipped);
      layerCache.put(layerId, image);
      //Set the context
      if(startDocRender != null) {
      	image.setContext(startDocRender);
      }
      return image;

    }
    throw new Exception("Unknown layer type");
	} finally {
		lock.release();
	}
  }

  
  /**
   * Returns the last reported bounds of the layer.  If the layer has not loaded yet, then a null is returned
   */
  public Rectangle getCachedLayerBounds(String layerId) throws Exception, RemoteException {
    // Returns null when the id was never loaded or has no entry in the cache.
    Layer layer = (Layer)layerCache.get(layerId);
    if (layer != null) {
      return layer.computeBounds();
    }
    return null;
  }

  /**
   * Gets the load executing on our workers
  */
  public static int getLoad() {
    // Shared by all instances because the mutex is static.
    return loadMutex.getLoad();
  }

  public void stopLoad() {
	  if(config.getBoolean("CancelUnusedTileRequest",true)) {
		  // Both events change from false to true, so they always fire and reach every registered
		  // tile cache and progressive layer.
		  propertyChangeSupport.firePropertyChange("stopLoadingTile", false, true);
	  }
	  propertyChangeSupport.firePropertyChange("stopLoadingVector", false, true);
  }

  public void loadAllTiles() {
	// Works only after a large raster has been built; otherwise clientTiles is null.
	clientTiles.processRequests();
  }
  
  /**
   * Unloads the native document
   */
  public void finalize() {
    // Only a positive handle is unloaded; 0 means never unpacked or already unloaded after a read
    // failure.
    if (docId > 0) {
      NativeWrapper.unloadDocument(docId);
    }

    try {
      super.finalize();
    } catch(Throwable throwable) {
      // its ok, we'll soon be dead
    }
  }
  
  public DocumentHandler getDocumentHandler() {
  	return documentHandler;
  }
  
  public void setDocumentHandler(DocumentHandler documentHandler) {
  	this.documentHandler = documentHandler;
  }
  
  /**
   * Release all the resources held by this object on the server side.
  */
  public void unreferenced() {
    // Clear caches
    if(layerCache!=null)
      layerCache.clear();
    // Tell the documentHandler to close the document
    if(documentHandler!=null) {
      try {
        // Close failures are logged at level 3 and do not stop the rest of the cleanup.
        documentHandler.closeDocument();
      }
      catch(Exception e) {
        Status.log(3,"Got exception closing doc with DocumentHandler.  Exception is" + e);
      }
    }
    // Null out the rarely accessed objects so that they will be gc'ed
    layerCache = null;
    // Remove the registered listeners
    Iterator it = listeners.iterator();
    // Only listeners held in the listeners list are removed; the support object is then dropped.
    while (it.hasNext() ) {
      propertyChangeSupport.removePropertyChangeListener((PropertyChangeListener)it.next());
    }
    listeners.clear();
    propertyChangeSupport = null;
  }

}
