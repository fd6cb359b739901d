/*
 * Pairs a layer identifier and group number with an ObjectGroup so the group can be written to and
 * read back from object streams. The cache key is the layer identifier. readCache expects the
 * layer identifier, then the group number, then the group, matching writeCache, and each closes
 * its stream after one record.
 */
package com.alvozo.cache;

import com.alvozo.doc2d.layer.ObjectGroup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cached object group of a document layer.
 */

public class CacheGroup implements Cacheable
{
	String layerId = null;
	Integer groupId;
	ObjectGroup group;

	public CacheGroup(String layerId, Integer groupId, ObjectGroup group)
	{
		this.layerId = layerId;
		this.groupId = groupId;
		this.group = group;
	}

	/**
	 * Leaves groupId and group null until they are set or filled by readCache.
	 */
	public CacheGroup(String layerId)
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

	public void setGroupId(Integer groupId)
	{
		this.groupId = groupId;
	}

	public Integer getGroupId()
	{
		return groupId;
	}

	public void setGroup(ObjectGroup group)
	{
		this.group = group;
	}

	public ObjectGroup getGroup()
	{
		return group;
	}

	/**
	 * Only the layer is used as the key, so two groups of one layer share a cache identifier.
	 */
	public String getCacheId()
	{
		return layerId;
	}
	
	public void readCache(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		layerId = (String)os.readObject();
		groupId = (Integer)os.readObject();
		group = (ObjectGroup)os.readObject();
		os.close();
	}

	public void writeCache(ObjectOutputStream os) throws IOException
	{
		os.writeObject(layerId);
		os.writeObject(groupId);
		os.writeObject(group);
		os.close();
	}
}
