package com.alvozo.cache;

import com.alvozo.doc.bridge.RasterInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** CacheRaster is used to store a raster for the cache
* interface.
*/
public class CacheRaster implements Cacheable {
	RasterInfo rasterInfo;
	byte[] image;
	String rasterId = null;
	
	/** Constructor.
	*/
	public CacheRaster(String cacheId, byte[] image, RasterInfo rasterInfo) {
		this.rasterId = cacheId;
		this.image = image;
		this.rasterInfo = rasterInfo;
	}
	public CacheRaster(String cacheId) {
		this.rasterId = cacheId;
	}
	/** Set the cache id.
	*/
	public void setRasterId(String cacheId) {
		this.rasterId = cacheId;
	}
	/** Retrieve the cache id.
	*/
	public String getRasterId() {
		return rasterId;
	}
	/** Set the raster image.
	*/
	public void setImage(byte[] image) {
		this.image = image;
	}
	/** Get the raster image.
	*/
	public byte[] getImage() {
		return image;
	}
	/** Set the raster info object.
	*/
	public void setRasterInfo(RasterInfo rasterInfo) {
		this.rasterInfo = rasterInfo;
	}
	/** Retreive the raster info object.
	*/
	public RasterInfo getRasterInfo() {
		return(rasterInfo);
	}
	/** Retrieve the cache id.
	*/
	public String getCacheId() {
		return rasterId;
	}
	/** Read the raster from the cache.
	*/
	public void readCache(ObjectInputStream in) throws IOException, ClassNotFoundException {
		rasterId = (String)in.readObject();
		image = (byte[])in.readObject();
		rasterInfo = (RasterInfo)in.readObject();
		in.close();
	}
	/** Write the raster to the cache.
	*/
	public void writeCache(ObjectOutputStream out) throws IOException {
		out.writeObject(rasterId);
		out.writeObject(image);
		out.writeObject(rasterInfo);
		out.close();
	}
}
