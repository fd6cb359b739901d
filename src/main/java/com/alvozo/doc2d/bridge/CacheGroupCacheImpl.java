package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheException;
import com.alvozo.cache.CacheGroup;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.cache.Cacheable;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.ObjectGroup;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.Mutex;
import com.alvozo.util.MutexLock;

import java.awt.geom.Rectangle2D;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Group cache of a progressive vector layer that keeps its groups in the
 * document cache (as "LG.<group>.<layer>" entries) besides its table.
 */
public class CacheGroupCacheImpl extends GroupCacheImpl {

	/** One lock per document, held while the groups of a layer are written */
	static Map documentLocks = new WeakHashMap();

	String layerId;

	DocumentHandler documentHandler;

	Doc2DCacheProducerImpl producer;

	boolean cachingEnabled = true;

	LinkedList pending = new LinkedList();

	/**
	 * A group cache for the layer whose groups are being made (create) or
	 * are already in the document cache.
	 */
	public CacheGroupCacheImpl(String layerId, boolean create, DocumentHandler documentHandler,
			Doc2DCacheProducerImpl producer) throws RemoteException {
		this.layerId = layerId;
		this.documentHandler = documentHandler;
		this.producer = producer;
	}

	public CacheGroupCacheImpl(String layerId, DocumentHandler documentHandler,
			Doc2DCacheProducerImpl producer) throws RemoteException {
		this(layerId, false, documentHandler, producer);
	}

	public MutexLock getDocumentLock() {
		Mutex lock;
		synchronized (documentLocks) {
			lock = (Mutex)documentLocks.get(producer);
			if (lock == null) {
				lock = new Mutex(1);
				documentLocks.put(producer, lock);
			}
		}
		return Mutex.obtain(lock);
	}

	/**
	 * While caching is disabled, the table is being written to the document
	 * cache: new groups go straight there.
	 */
	public synchronized void setCachingEnabled(boolean enabled) {
		cachingEnabled = enabled;
	}

	public synchronized void put(Integer id, ObjectGroup group) throws RemoteException {
		if (cachingEnabled) {
			super.put(id, group);
			return;
		}
		try {
			CacheUtilities.writeCacheObject(new CacheGroup(layerId, id, group),
					CacheUtilities.generateLayerGroupPrefix(id) + layerId,
					CacheUtilities.layerGroupType, documentHandler);
		} catch (CacheException e) {
			throw new RemoteException("Cannot cache group " + id, e);
		}
	}

	public ObjectGroup getGroup(Integer id) throws RemoteException {
		ObjectGroup group = super.getGroup(id);
		if (group != null)
			return group;
		try {
			return loadLayerGroup(id);
		} catch (CacheException e) {
			throw new RemoteException("Cannot load group " + id, e);
		}
	}

	/** Reads a group from the document cache into the table. */
	public ObjectGroup loadLayerGroup(Integer id) throws CacheException {
		synchronized (this) {
			if (groups.containsKey(id))
				return (ObjectGroup)groups.get(id);
		}
		Cacheable cached = CacheUtilities.readCacheObject(CacheUtilities.generateLayerGroupPrefix(id) + layerId,
				CacheUtilities.layerGroupType, documentHandler);
		if (!(cached instanceof CacheGroup))
			throw new CacheException("Group " + id + " of layer " + layerId + " is not in the cache");
		ObjectGroup group = ((CacheGroup)cached).getGroup();
		synchronized (this) {
			if (cachingEnabled)
				groups.put(id, group);
		}
		return group;
	}

	public Rectangle2D getBounds(Layer layer) throws RemoteException {
		Rectangle2D bounds = super.getBounds(layer);
		for (Iterator it = pending.iterator(); it.hasNext();) {
			Rectangle2D groupBounds = getGroup((Integer)it.next()).computeBounds(layer);
			if (bounds == null)
				bounds = groupBounds;
			else if (groupBounds != null)
				bounds = bounds.createUnion(groupBounds);
		}
		return bounds;
	}

	/**
	 * Writes the groups made for the layer to the document cache.
	 */
	public void cleanup() {
		new LayerGroupSaver(groups, layerId, documentHandler, this);
	}

	/**
	 * Loads the groups of a cached layer from the document cache, in the
	 * order the layer will ask for them.
	 */
	public void cleanupPending(LinkedList ids) {
		pending = (LinkedList)ids.clone();
		new LayerGroupLoader(pending, this);
	}
}
