package com.alvozo.cache;

import com.alvozo.doc2d.layer.raster.RasterTile;
import com.alvozo.doc2d.layer.raster.TileIndex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** CacheTile is used to store a raster tile for the cache
* interface.
*/
public class CacheTile implements Cacheable {
	TileIndex tileId;
	RasterTile tile;
	String rasterId = null;
	
	/** Constructor.
	*/
	public CacheTile(String cacheId, TileIndex tileId, RasterTile tile) {
		this.rasterId = cacheId;
		this.tileId = tileId;
		this.tile = tile;
	}
	public CacheTile(String cacheId) {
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
	/** Set the tile id.
	*/
	public void setTileId(TileIndex tileId) {
		this.tileId = tileId;
	}
	/** Retreive the tile id.
	*/
	public TileIndex getTileId() {
		return(tileId);
	}
	/** Set the raster tile object.
	*/
	public void setTile(RasterTile tile) {
		this.tile = tile;
	}
	/** Get the raster tile object.
	*/
	public RasterTile getTile() {
		return tile;
	}
	/** Retrieve the cache id.
	*/
	public String getCacheId() {
		return rasterId;
	}
	/** Read the tile from the cache.
	*/
	public void readCache(ObjectInputStream in) throws IOException, ClassNotFoundException {
		rasterId = (String)in.readObject();
		tileId = (TileIndex)in.readObject();
		tile = (RasterTile)in.readObject();
		in.close();
	}
	/** Write the tile to the cache.
	*/
	public void writeCache(ObjectOutputStream out) throws IOException {
		out.writeObject(rasterId);
		out.writeObject(tileId);
		out.writeObject(tile);
		out.close();
	}
}
