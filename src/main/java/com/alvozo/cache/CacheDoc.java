/*
 * Holds cached metadata for one document: its id, file name, type codes, page count, two flags
 * with "was set" markers, 3D layer ids, an open property map, and keyed maps from page numbers and
 * layer or raster ids to page ids, layer types, rasters, tile lists, group lists, bounds and
 * resolutions. The keyed maps are read and changed under one static lock shared by every instance.
 * writeCache streams the fields in a fixed order and readCache restores them in that same order,
 * so the two must change together. Both methods close the stream when done.
 */
package com.alvozo.cache;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Cached description of a document.
 */

public class CacheDoc implements Cacheable
{
	String docId = null;
	String filename = null;
	int[] docType = null;
	/**
	 * -1 until setPageCount is called or a cache is read.
	 */
	int pageCount = -1;
	boolean isVariablePage = false;
	/**
	 * Lets callers tell an explicit false from the default false; only setIsVariablePage and
	 * readCache can make it true.
	 */
	boolean isVariablePageSet = false;
	boolean use4Up = false;
	boolean use4UpSet = false;
	String layer3DId = null;
	Vector doc3DLayerIds = null;
	Map properties = null;	// these can be extended at any time !!!
	Map pages = null;
	Map layerTypes = null;
	Map layerRasters = null;
	Map rasterTileIds = null;
	Map layerGroupIds = null;
	Map pageBounds = null;
	Map pageResolutions = null;
	int[] firstPages = null;
	/**
	 * Static, so one monitor covers all CacheDoc objects: a lookup on one document waits on writes
	 * to any other. It guards the keyed maps and the stream methods, not the plain setters, the 3D
	 * layer ids or the properties.
	 */
	static Object lock = new Object();

	public CacheDoc(String docId, String filename)
	{
		this.docId = docId;
		this.filename = filename;
		pages = new HashMap();
		layerTypes = new HashMap();
		layerRasters = new HashMap();
		rasterTileIds = new HashMap();
		layerGroupIds = new HashMap();
		pageBounds = new HashMap();
		pageResolutions = new HashMap();
	}

	public CacheDoc(String docId, String filename, int[] docType)
	{
		this(docId, filename);
		this.docType = docType;
	}

	/**
	 * This constructor leaves every map null; each add method creates its map on first use, and
	 * the getters return null or -1 until then.
	 */
	public CacheDoc(String docId)
	{
		this.docId = docId;
	}

	public void setDocId(String docId)
	{
		this.docId = docId;
	}

	public String getDocId()
	{
		return docId;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFirstPages(int[] firstPages)
	{
		this.firstPages = firstPages;
	}

	public int[] getFirstPages()
	{
		return firstPages;
	}

	public void setDocType(int[] docType)
	{
		this.docType = docType;
	}

	public int[] getDocType()
	{
		return docType;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void setIsVariablePage(boolean isVariablePage)
	{
		this.isVariablePage = isVariablePage;
		isVariablePageSet = true;
	}

	public boolean getIsVariablePage()
	{
		return isVariablePage;
	}

	public boolean isVariablePageSet()
	{
		return isVariablePageSet;
	}

	public void setUse4Up(boolean use4Up)
	{
		this.use4Up = use4Up;
		use4UpSet = true;
	}

	public boolean getUse4Up()
	{
		return use4Up;
	}

	public boolean use4UpSet()
	{
		return use4UpSet;
	}

	public void setLayer3DId(String layer3DId)
	{
		this.layer3DId = layer3DId;
	}

	public String getLayer3DId()
	{
		return layer3DId;
	}

	public void setDoc3DLayerIds(Vector doc3DLayerIds)
	{
		this.doc3DLayerIds = doc3DLayerIds;
	}

	public Vector getDoc3DLayerIds()
	{
		return doc3DLayerIds;
	}

	/**
	 * Appends to any existing ids rather than replacing them; Vector.addAll throws
	 * NullPointerException if the list is null.
	 */
	public void addDoc3DLayerIds(List doc3DLayerIds)
	{
		if (this.doc3DLayerIds == null)
			this.doc3DLayerIds = new Vector();
		this.doc3DLayerIds.addAll(doc3DLayerIds);
	}

	public void addDoc3DLayerId(String layerId)
	{
		if (doc3DLayerIds == null)
			doc3DLayerIds = new Vector();
		doc3DLayerIds.add(layerId);
	}

	public void setProperties(Map properties)
	{
		this.properties = properties;
	}

	public Map getProperties()
	{
		return properties;
	}

	/**
	 * With no map yet, the caller's map itself becomes the properties map, so later addProperty
	 * calls change that map. Otherwise its entries are copied in, and duplicate keys take the new
	 * values.
	 */
	public void addProperties(Map props)
	{
		if (properties == null)
			properties = props;
		else
			properties.putAll(props);
	}

	public void addProperty(Object key, Object value)
	{
		if (properties == null)
			properties = new HashMap();
		properties.put(key, value);
	}

	public Object getProperty(Object key)
	{
		if (properties == null)
			return null;
		return properties.get(key);
	}

	public void addPage(int pageNo, String pageId)
	{
		synchronized (lock)
		{
			if (pages == null)
				pages = new HashMap();
			// Page numbers are boxed as Integer keys; adding the same pageNo again replaces its
			// earlier page id.
			pages.put(new Integer(pageNo), pageId);
		}
	}

	public String getPage(int pageNo)
	{
		synchronized (lock)
		{
			if (pages == null)
				return null;
			return (String)pages.get(new Integer(pageNo));
		}
	}

	public void addLayerType(String layerId, int layerType)
	{
		synchronized (lock)
		{
			if (layerTypes == null)
				layerTypes = new HashMap();
			layerTypes.put(layerId, new Integer(layerType));
		}
	}

	/**
	 * Returns -1 both when no layer types exist and when layerId is unknown, so callers cannot
	 * tell these cases apart.
	 */
	public int getLayerType(String layerId)
	{
		synchronized (lock)
		{
			if (layerTypes == null)
				return -1;
			Integer type = (Integer)layerTypes.get(layerId);
			if (type == null)
				return -1;
			else
			{
				int typ = type.intValue();
				return typ;
			}
		}
	}

	public void removeLayerType (String layerId)
	{
		synchronized (lock)
		{
			if (layerTypes != null)
				layerTypes.remove(layerId);
		}
	}

	public void addLayerRaster(String layerId, String rasterId)
	{
		synchronized (lock)
		{
			if (layerRasters == null)
				layerRasters = new HashMap();
			layerRasters.put(layerId, rasterId);
		}
	}

	public String getLayerRaster(String layerId)
	{
		synchronized (lock)
		{
			if (layerRasters == null)
				return null;
			return (String)layerRasters.get(layerId);
		}
	}

	public void removeLayerRaster(String layerId)
	{
		synchronized (lock)
		{
			if (layerRasters != null)
				layerRasters.remove(layerId);
		}
	}

	public void addRasterTileIds(String rasterId, List tileIds)
	{
		synchronized (lock)
		{
			if (rasterTileIds == null)
				rasterTileIds = new HashMap();
			// Stores the list itself, so getRasterTileIds returns that same list, and later
			// changes to it are not guarded by the lock.
			rasterTileIds.put(rasterId, tileIds);
		}
	}

	public List getRasterTileIds(String rasterId)
	{
		synchronized (lock)
		{
			if (rasterTileIds == null)
				return null;
			return (List)rasterTileIds.get(rasterId);
		}
	}

	public void removeRasterTileIds(String rasterId)
	{
		synchronized (lock)
		{
			if (rasterTileIds != null)
				rasterTileIds.remove(rasterId);
		}
	}

	public void addLayerGroupIds(String layerId, List groupIds)
	{
		synchronized (lock)
		{
			if (layerGroupIds == null)
				layerGroupIds = new HashMap();
			layerGroupIds.put(layerId, groupIds);
		}
	}

	public List getLayerGroupIds(String layerId)
	{
		synchronized (lock)
		{
			if (layerGroupIds == null)
				return null;
			return (List)layerGroupIds.get(layerId);
		}
	}

	public void removeLayerGroupIds(String layerId)
	{
		synchronized (lock)
		{
			if (layerGroupIds != null)
				layerGroupIds.remove(layerId);
		}
	}

	public void addPageBounds(int pageNo, Rectangle2D bounds)
	{
		synchronized (lock)
		{
			if (pageBounds == null)
				pageBounds = new HashMap();
			pageBounds.put(new Integer(pageNo), bounds);
		}
	}

	public Rectangle2D getPageBounds(int pageNo)
	{
		synchronized (lock)
		{
			if (pageBounds == null)
				return null;
			return (Rectangle2D)pageBounds.get(new Integer(pageNo));
		}
	}

	public void addPageResolution(int pageNo, double[] pageRes)
	{
		synchronized (lock)
		{
			if (pageResolutions == null)
				pageResolutions = new HashMap();
			// The array is stored as given, so changes the caller makes to it later show up here.
			pageResolutions.put(new Integer(pageNo), pageRes);
		}
	}

	public double[] getPageResolution(int pageNo)
	{
		synchronized (lock)
		{
			if (pageResolutions == null)
				return null;
			return (double[])pageResolutions.get(new Integer(pageNo));
		}
	}

	/**
	 * The cache id is the docId, so calling setDocId changes the key the object is cached under.
	 */
	public String getCacheId()
	{
		return docId;
	}
	
	public void readCache(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		synchronized (lock)
		{
			docId = (String)os.readObject();
			filename = (String)os.readObject();
			// writeCache writes 0 here for a null docType, so a null array reads back as an empty
			// int[0] rather than null.
			int len = os.readInt();
			docType = new int[len];
			for (int i=0; i<len; i++)
				docType[i] = os.readInt();
			pageCount = os.readInt();
			isVariablePage = os.readBoolean();
			isVariablePageSet = os.readBoolean();
			use4Up = os.readBoolean();
			use4UpSet = os.readBoolean();
			layer3DId = (String)os.readObject();
			// Each readObject result is cast to the type writeCache wrote at the same position;
			// reading in any other order throws ClassCastException or returns wrong fields. A
			// class that cannot be found raises ClassNotFoundException.
			doc3DLayerIds = (Vector)os.readObject();
			properties = (Map)os.readObject();
			pages = (Map)os.readObject();
			layerTypes = (Map)os.readObject();
			layerRasters = (Map)os.readObject();
			rasterTileIds = (Map)os.readObject();
			layerGroupIds = (Map)os.readObject();
			pageBounds = (Map)os.readObject();
			pageResolutions = (Map)os.readObject();
			// A length of 0 becomes null here, unlike docType. An empty firstPages array written
			// as length 0 therefore reads back as null.
			int lenp = os.readInt();
			if (lenp != 0)
			{
				firstPages = new int[lenp];
				for (int i=0; i<lenp; i++)
					firstPages[i] = os.readInt();
			}
			else
				firstPages = null;
			// Closes the caller's stream, so a stream holds at most one CacheDoc and nothing can
			// be read from it afterwards.
			os.close();
		}
	}

	public void writeCache(ObjectOutputStream os) throws IOException
	{
		synchronized (lock)
		{
			os.writeObject(docId);
			os.writeObject(filename);
			// Null is written as length 0 with no elements. For example, docType {3, 7} writes 2,
			// then 3, then 7.
			int len = (docType == null) ? 0 : docType.length;
			os.writeInt(len);
			for (int i=0; i<len; i++)
				os.writeInt(docType[i]);
			os.writeInt(pageCount);
			os.writeBoolean(isVariablePage);
			os.writeBoolean(isVariablePageSet);
			os.writeBoolean(use4Up);
			os.writeBoolean(use4UpSet);
			os.writeObject(layer3DId);
			os.writeObject(doc3DLayerIds);
			os.writeObject(properties);
			os.writeObject(pages);
			os.writeObject(layerTypes);
			os.writeObject(layerRasters);
			os.writeObject(rasterTileIds);
			os.writeObject(layerGroupIds);
			os.writeObject(pageBounds);
			os.writeObject(pageResolutions);
			// Null and an empty array both write 0, and both read back as null.
			if (firstPages != null)
			{
				os.writeInt(firstPages.length);
				for (int i=0; i<firstPages.length; i++)
					os.writeInt(firstPages[i]);
			}
			else
				os.writeInt(0);
			// Closing here ends the stream, so nothing else can be written after this document.
			os.close();
		}
	}
}
