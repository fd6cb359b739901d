/*
 * Static helpers that map cache ids to typed prefixes and move Cacheable objects to and from a
 * DocumentHandler as serialized CacheObject bytes. Writing wraps the object in a CacheObject,
 * which serializes the object's own state into a byte array; the wrapper is then serialized and
 * saved under the id. Reading fetches the bytes, deserializes a CacheObject, and returns null when
 * the stored type or id prefix differs from the request; otherwise it rebuilds the Cacheable
 * through createObject. A single static DocumentHandlerFactory is held for callers through setDHF
 * and getDHF.
 */
package com.alvozo.cache;

import com.alvozo.doc2d.layer.raster.TileIndex;
import com.alvozo.serverapi.APIException;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.serverapi.DocumentHandlerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Cache utility class.
* This class contains static methods that can be called by
* Cacheable clients
*/
public class CacheUtilities {
	/**
	 * Each prefix ends in a dot, because getPrefix and stripPrefix compare the text up to and
	 * including the first dot against these values. The tile and layer group prefixes carry extra
	 * dot-separated fields, built by the generate methods.
	 */
	public static final String docPrefix = new String("D.");
	public static final String pagePrefix = new String("P.");
	public static final String flatLayerPrefix = new String("LF.");
	public static final String skelLayerPrefix = new String("LS.");
	public static final String layerGroupPrefix = new String("LG.");
	public static final String layer3DPrefix = new String("L3D.");
	public static final String layer3DPagePrefix = new String("L3DP.");
	public static final String fontPrefix = new String("F.");
	public static final String rasterPrefix = new String("R.");
	public static final String tilePrefix = new String("T.");
	/**
	 * These type names are stored in CacheObject.objectType and must equal the type a caller later
	 * passes to readCacheObject.
	 */
	public static final String cacheDocType = new String("CacheDoc");
	public static final String pageType = new String("Page");
	public static final String layerType = new String("Layer");
	public static final String skelLayerType = new String("SkelLayer");
	public static final String layerGroupType = new String("LayerGroup");
	public static final String layer3DType = new String("Layer3D");
	public static final String cacheFontType = new String("CacheFont");
	public static final String cacheRasterType = new String("CacheRaster");
	public static final String cacheTileType = new String("CacheTile");
	
	/**
	 * One value is shared by all callers, and setDHF is its only setter here.
	 */
	static DocumentHandlerFactory documentHandlerFactory;
	
	/** set the DocumentHandlerFactory.
	*/
	public static void setDHF(DocumentHandlerFactory documentHandlerFactory) {
		CacheUtilities.documentHandlerFactory = documentHandlerFactory;
	}
	
	/** get the DocumentHandlerFactory.
	*/
	public static DocumentHandlerFactory getDHF() {
		return (documentHandlerFactory);
	}
	
	/** Verifies if the cache id exists on the server.
	* @exception CacheException
	*/
	public static boolean checkCacheObject(String cacheId, DocumentHandler server) throws CacheException {
		// Any exception from the server, checked or unchecked, comes out as a CacheException.
		try {
			return(server.checkCacheObject(cacheId));
		} catch(Exception ex) {
			throw new CacheException("Problem encoutered checking cache object.", ex);
		}
	}
	/** Read the data for the cacheable object.
	* @exception CacheException
	*/
	public static Cacheable readCacheObject(String cacheId, String type, DocumentHandler server) throws CacheException {
		try
		{
			String prefix = getPrefix(cacheId);
			byte[] bytes = server.getCacheObject(cacheId);
			if(bytes == null) {
				return null;
			}
			ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
			ObjectInputStream objIn = new ObjectInputStream(byteIn);
			// The filter admits the CacheObject class by name and rejects every other class in
			// this stream.
			objIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.alvozo.cache.CacheObject;!*"));
			CacheObject cacheObject = (CacheObject)objIn.readObject();
			objIn.close();
			// A type or prefix mismatch gives null, just as a missing object does; for example, id
			// "R.abc" requires a stored prefix of "R.".
			if(!type.equals(cacheObject.getObjectType())) {
				return null;
			}
			if(!prefix.equals(cacheObject.getIdPrefix())) {
				return null;
			}
			// This instantiates the stored class name with its one-String constructor, passing the
			// cache id, and then reads the stored bytes into that instance.
			cacheObject.createObject();
			return(cacheObject.getCacheable());
		}
		catch(CacheException ex)
		{
			throw ex;
		}
		catch(APIException ex)
		{
			throw new CacheException("Problem encoutered reading cache object.", ex);
		}
		catch(Exception ex)
		{
			throw new CacheException("Problem encoutered reading cache object.", ex);
		}
	}
	/** Write the data for the cacheable object.
	* @exception CacheException
	*/
	public static void writeCacheObject(Cacheable cacheable, String cacheId, String objType, DocumentHandler server) throws CacheException {
		try
		{
			// The prefix is stored with the object so that a later read can compare it against the
			// requested id.
			String prefix = getPrefix(cacheId);
			CacheObject cacheObject = new CacheObject(cacheable, prefix, objType);
			// This must run before the wrapper is written, since the cacheable field is transient
			// and only objectData carries its state.
			cacheObject.retrieveObjectData();
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(cacheObject);
			// Closing flushes the object stream, so the byte array holds the whole record.
			objOut.close();
			server.saveCacheObject(byteOut.toByteArray(), cacheId);
		}
		catch(IOException ex)
		{
			throw new CacheException("Problem encoutered writing cache object.", ex);
		}
		catch(APIException ex)
		{
			throw new CacheException("Problem encoutered writing cache object.", ex);
		}
		catch(Exception ex)
		{
			throw new CacheException("Problem encoutered writing cache object.", ex);
		}
	}
	/** Strips the prefix from the ID.
	*/
	public static String stripPrefix(String cacheId) {
		// For an unknown prefix, or an id with no dot, indexOf gives -1, the prefix is "" and the
		// id is returned unchanged. For a tile id, "T.2.5.7.abc" starts at index 1, the loop steps
		// to the dots at 3, 5 and 7, and the result is "abc". For a group id, "LG.3.x" gives "x".
		int beginIndex = cacheId.indexOf('.');
		String prefix = cacheId.substring(0, beginIndex+1);
		if(prefix.equals(docPrefix) ||
			prefix.equals(pagePrefix) || 
			prefix.equals(flatLayerPrefix) ||
			prefix.equals(skelLayerPrefix) ||
			prefix.equals(layer3DPrefix) ||
			prefix.equals(layer3DPagePrefix) ||
			prefix.equals(fontPrefix) ||
			prefix.equals(rasterPrefix) ) {
				return(cacheId.substring(beginIndex+1));
		} else if(prefix.equals(layerGroupPrefix)) {
			int tmpIndex = cacheId.indexOf('.', beginIndex+1);
			return(cacheId.substring(tmpIndex+1));
		} else if(prefix.equals(tilePrefix)) {
			for(int i=0; i < 3; ++i) {
				beginIndex =  cacheId.indexOf('.', beginIndex+1);
			}
			return(cacheId.substring(beginIndex+1));
		}
		return(cacheId);
	}
	
	/** Retrieves the file prefix if one exists.
	*/
	public static String getPrefix(String cacheId) {
		// This uses the same scan as stripPrefix but returns the head: "LG.3.x" gives "LG.3.",
		// "T.2.5.7.abc" gives "T.2.5.7.", and an unknown prefix gives null.
		int beginIndex = cacheId.indexOf('.');
		String prefix = cacheId.substring(0, beginIndex+1);
		if(prefix.equals(docPrefix) ||
			prefix.equals(pagePrefix) ||
			prefix.equals(flatLayerPrefix) ||
			prefix.equals(skelLayerPrefix) ||
			prefix.equals(layer3DPrefix) ||
			prefix.equals(layer3DPagePrefix) ||
			prefix.equals(fontPrefix) ||
			prefix.equals(rasterPrefix)) {
			return(prefix);
		} else if(prefix.equals(layerGroupPrefix)) {
			int tmpIndex = cacheId.indexOf('.', beginIndex+1);
			return(cacheId.substring(0, tmpIndex+1));
		} else if(prefix.equals(tilePrefix)) {
			for(int i=0; i < 3; ++i) {
				beginIndex =  cacheId.indexOf('.', beginIndex+1);
			}
			return(cacheId.substring(0, beginIndex+1));
		}
		return(null);
	}
	/** Verifies if the prefix is on the cacheId.
	*/
	public static boolean verifyPrefix(String cacheId, String prefix) {
		// A plain startsWith check, so it also accepts the longer tile and group prefixes.
		return(cacheId.startsWith(prefix));
	}
	/** Generates a tile prefix based on a tile id.
	*/
	public static String generateTilePrefix(TileIndex tileId) {
		// For example, level 2, column 5 and row 7 give "T.2.5.7.", which is the form getPrefix
		// and stripPrefix parse with three more dots after "T.".
		String tilePrefix = new String(CacheUtilities.tilePrefix);
		tilePrefix += tileId.level;
		tilePrefix += ".";
		tilePrefix += tileId.column;
		tilePrefix += ".";
		tilePrefix += tileId.row;
		tilePrefix += ".";
		return(tilePrefix);
	}
	/** Generate the layer group prefix.
	*/
	public static String generateLayerGroupPrefix(Integer group) {
		// For example, group 3 gives "LG.3.", which has the second dot that getPrefix looks for.
		String layerGroupPrefix = new String(CacheUtilities.layerGroupPrefix);
		layerGroupPrefix += group.toString();
		layerGroupPrefix += ".";
		return(layerGroupPrefix);
	}
	/** Get the document type. The method reads the contents of the doc
	* cache object.
	* @return the doc cache object's doc type. null is returned if a document type is not loaded in the cache.
	*/
	public static int[] getDocumentType(DocumentHandler server) throws CacheException {
		String idStr = null;
		Cacheable doc = null;
		try
		{
			// Unchecked exceptions pass through as they are, and checked ones are wrapped in a
			// CacheException.
			idStr = server.getDocCacheID(0, null, false);
		}
		catch(RuntimeException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new CacheException("Problem getting the document type.", ex);
		}
		if(idStr != null && verifyPrefix(idStr, CacheUtilities.docPrefix)) {
			CacheUtilities.stripPrefix(idStr);
			// The full prefixed id is passed, so readCacheObject derives "D." and checks it
			// against the stored prefix.
			doc = readCacheObject(idStr, CacheUtilities.cacheDocType, server);
			if(doc instanceof CacheDoc) {
				return (((CacheDoc)doc).getDocType());
			}
		}
		// The result is null when there is no doc id, the id lacks "D.", the object is missing or
		// mismatched, or the object read is not a CacheDoc.
		return(null);
	}
	
}
