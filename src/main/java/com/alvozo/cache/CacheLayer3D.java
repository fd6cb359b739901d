/*
 * Keeps a 3D layer's identifier, compression flag, publication flag, declared data size and raw
 * data bytes, and serializes them through object streams keyed by the layer identifier. Reading
 * and writing use the same order: identifier, three booleans, the size as a long, then the byte
 * array. Both methods close the stream afterwards.
 */
package com.alvozo.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cached description of a 3D document layer.
 */

public class CacheLayer3D implements Cacheable
{
	String layerId = null;
	boolean compressed = false;
	/**
	 * Tells an explicit false apart from the default false of compressed; setIsCompressed turns it
	 * on, and readCache restores the stored value.
	 */
	boolean compressedSet = false;
	boolean dataPublished = false;
	/**
	 * Stays -1 unless the three-argument constructor, setDataSize or readCache supplies a size.
	 */
	long dataSize = -1L;
	byte[] zglData = null;

	public CacheLayer3D(String layerId, long dataSize, byte[] zglData)
	{
		this.layerId = layerId;
		this.dataSize = dataSize;
		this.zglData = zglData;
	}

	public CacheLayer3D(String layerId)
	{
		this.layerId = layerId;
	}

	public void setLayerId(String layerId)
	{
		this.layerId = layerId;
	}

	public String getLayerId()
	{
		return layerId;
	}

	public void setIsCompressed(boolean compressed)
	{
		this.compressed = compressed;
		compressedSet = true;
	}

	public boolean getIsCompressed()
	{
		return compressed;
	}

	public boolean isCompressedSet()
	{
		return compressedSet;
	}

	/**
	 * One-way switch: no method here clears the flag, though readCache replaces it with the stored
	 * value.
	 */
	public void dataIsPublished()
	{
		dataPublished = true;
	}

	public boolean isDataPublished()
	{
		return dataPublished;
	}

	public void setDataSize(long dataSize)
	{
		this.dataSize = dataSize;
	}

	public long getDataSize()
	{
		return dataSize;
	}

	public void setZGLData(byte[] zglData)
	{
		this.zglData = zglData;
	}

	public byte[] getZGLData()
	{
		return zglData;
	}

	public String getCacheId()
	{
		return layerId;
	}

	public void readCache(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		layerId = (String)os.readObject();
		compressed = os.readBoolean();
		compressedSet = os.readBoolean();
		dataPublished = os.readBoolean();
		dataSize = os.readLong();
		zglData = (byte[])os.readObject();
		os.close();
	}

	public void writeCache(ObjectOutputStream os) throws IOException
	{
		os.writeObject(layerId);
		os.writeBoolean(compressed);
		os.writeBoolean(compressedSet);
		os.writeBoolean(dataPublished);
		os.writeLong(dataSize);
		os.writeObject(zglData);
		os.close();
	}
}
