/*
 * Wraps a TileSource with a tile cache and a queue of pending tile requests. A getTile caller
 * pushes the wanted index to the front of the queue and blocks on the cache map until an entry for
 * that index appears. processRequests drains the queue, fetches each tile from the wrapped layer,
 * and stores the tile, a SoftReference to it, or the exception the fetch threw. Geometry queries
 * pass straight through to the wrapped layer. Code holding both locks takes requests before
 * tileCache, and the cache map is rebuilt empty after deserialisation.
 */
package com.alvozo.doc2d.layer.raster;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CachedTiledLayer implements TileSource, PropertyChangeListener,
        Serializable {

    TileSource layer;

    RemoteRequestList requests;

    /**
     * When true, tiles are held through SoftReference so the collector can reclaim them, and
     * lookupCached then drops cleared entries.
     */
    boolean softCache;

    boolean preload;

    boolean coarseOnly;

    /**
     * Maps TileIndex to a RasterTile, a SoftReference to one, or the Exception its fetch threw; it
     * is also the monitor that getTile waits on.
     */
    transient Map tileCache;

    transient RequestWorker worker;

    public CachedTiledLayer(TileSource layer, boolean softCache,
            boolean preload, boolean coarseOnly) {
        this.layer = layer;
        this.softCache = softCache;
        this.preload = preload;
        this.coarseOnly = coarseOnly;

        tileCache = new Hashtable();
        try {
            requests = new RemoteRequestListImpl();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        // Queues every tile of the layer, from the highest level index down, unless only coarse
        // tiles are wanted without preloading; nothing is fetched until a worker exists.
        if (preload || !coarseOnly) {
            enqueueAll(TileIndex.allTiles(layer));
        }
    }

    /**
     * Creates the worker lazily and only once; it shares the queue, the cache map and the wrapped
     * layer with this object.
     */
    public void startWorker() {
        if (worker == null) {
            worker = new RequestWorker(requests, tileCache, layer, softCache,
                    preload, coarseOnly);
        }
    }

    public void enqueueAll(List l) {
        try {
            requests.addAll(l);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * High priority puts the index at the head so it is fetched next; notifyAll wakes threads
     * waiting on the queue's monitor.
     */
    public void enqueue(TileIndex index, boolean highPriority) {
        startWorker();
        synchronized (requests) {
            try {
                if (highPriority) {
                    requests.addFirst(index);
                } else {
                    requests.addLast(index);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            requests.notifyAll();
        }
    }

    public int getTileWidth(int level) {
        return layer.getTileWidth(level);
    }

    public int getTileHeight(int level) {
        return layer.getTileHeight(level);
    }

    public int[] getScales() {
        return layer.getScales();
    }

    public int getWidth() {
        return layer.getWidth();
    }

    public int getHeight() {
        return layer.getHeight();
    }

    /**
     * Runs until the queue yields null, a remote call fails, or the queue is empty after a result
     * is stored; any other exception ends the loop silently. The fetch itself runs with no lock
     * held, so callers of getTile and enqueue are not blocked while a slow tile loads.
     */
    public void processRequests() {
        try {
            while (true) {
                TileIndex index;
                synchronized (requests) {
                    synchronized (tileCache) { // Mustn't remove requests while tiles checked
                        index = null;
                        try {
                            index = (TileIndex) requests.removeFirst();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (index == null) {
                            return; // The list was emptied
                        }
                    }
                }
                try {
                    RasterTile rt = layer.getTile(index); // This may take a
                    // while
                    synchronized (tileCache) {
                        if (softCache) {
                            tileCache.put(index, new SoftReference(rt));
                        } else {
                            tileCache.put(index, rt);
                        }
                    }
                } catch (Exception e) {
                    // Storing the exception lets lookupCached rethrow it to every later caller for
                    // that index, and notifyAll wakes threads blocked in getTile.
                    synchronized (tileCache) {
                        tileCache.put(index, e); // May be RuntimeException too.
                        tileCache.notifyAll();
                    }
                }
                if (requests.isEmpty()) {
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Each pass checks the cache, queues the index at high priority, then checks again under the
     * cache lock before waiting, so a result stored between the two checks is not missed. Every
     * wakeup without a result queues the index again, and an interrupt is reported as a
     * TileException.
     */
    public RasterTile getTile(TileIndex index) throws TileException {

        RasterTile r;
        while (true) {
            RasterTile rc = lookupCached(index);

            if (rc != null) {
                return rc;
            }
            enqueue(index, true);

            try {
                synchronized (tileCache) {
                    r = lookupCached(index);
                    if (r == null) {
                        tileCache.wait();
                        continue;
                    }
                    break;
                }
            } catch (InterruptedException e) {
                throw new TileException();
            }
        }
        return r;
    }

    // Returns the cached tile, rethrows a cached failure, or null if the tile
    // is not cached.
    RasterTile lookupCached(TileIndex index) throws TileException {
        if (tileCache.containsKey(index)) {
            Object rc = tileCache.get(index);

            if (rc instanceof TileException) {
                throw (TileException) rc;
            } else if (rc instanceof RuntimeException) {
                throw (RuntimeException) rc;
            } else if (rc instanceof RasterTile) {
                return (RasterTile) rc;
            } else if (rc instanceof Reference) {
                RasterTile rc2 = (RasterTile) ((Reference) rc).get();
                if (rc2 != null) {
                    return rc2;
                } else {
                    // The cleared entry is removed so the tile counts as not cached and getTile
                    // fetches it again.
                    tileCache.remove(index);
                }
            }
        }
        return null;
    }

    /**
     * A cached TileException counts as not loaded instead of propagating; a cached
     * RuntimeException is still thrown.
     */
    public boolean isLoaded(TileIndex index) {
        try {
            return lookupCached(index) != null;
        } catch (TileException e) {
            return false;
        }
    }

    public void finalize() {
        worker.stop();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * The transient cache is rebuilt empty, and the worker stays null until the next enqueue
     * creates one.
     */
    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        tileCache = new Hashtable();
    }
    
    /**
     * A stopLoadingTile event drops all pending requests and wakes threads waiting on the queue;
     * an already empty queue is left untouched.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("stopLoadingTile")) {
            synchronized (requests) {
                try {
                    if (requests.isEmpty()) {
                        return;
                    }
                    requests.clear();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                requests.notifyAll();
            }
        }
    }


}
