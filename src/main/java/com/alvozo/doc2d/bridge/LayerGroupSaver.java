/*
 * Writes each layer's object group for one layer group to the cache on a background thread that
 * starts as soon as the object is built. The run takes the cache's document lock, turns caching
 * off, then visits every entry of the layers map in turn. For each entry it flags the group's
 * cacheable objects, writes them as one cache entry keyed by the layer prefix plus the group id,
 * and clears the flags again.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheGroup;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.cache.CacheableDrawObj;
import com.alvozo.doc2d.layer.ObjectGroup;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.MutexLock;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class LayerGroupSaver extends Thread
{

    /**
     * Keys are cast to Integer layer ids and values to ObjectGroup in run; any other type throws,
     * which ends the loop and skips the remaining layers.
     */
    Map layers;

    String layerGroupId;

    DocumentHandler documentHandler;
    
    CacheGroupCacheImpl cache;

    public LayerGroupSaver(Map layers, String layerGroupId, DocumentHandler documentHandler, CacheGroupCacheImpl cache)
    {
        this.layers = layers;
        this.layerGroupId = layerGroupId;
        this.documentHandler = documentHandler;
        this.cache = cache;
        
        // The thread starts from the constructor, so every field is assigned first; a second start
        // call would throw IllegalThreadStateException.
        start();
    }

    public void run()
    {
        MutexLock docLock = null;
        try
        {
            // Hold the document lock while the layer groups are written.
            
            docLock = cache.getDocumentLock();
            
            // Nothing in run switches caching back on.
            cache.setCachingEnabled(false);
            
            sleep(1000);
            
            for (Iterator it = layers.keySet().iterator(); it.hasNext();)
            {

                Integer layerId = (Integer) it.next();
                
                ObjectGroup objs = (ObjectGroup) layers.get(layerId);
                
                String layerGroupPrefix = CacheUtilities.generateLayerGroupPrefix(layerId);

                // Locking the group keeps other code that synchronizes on it from changing its
                // objects between flagging, writing and unflagging.
                synchronized (objs) {
                    
                    List cacheObjects = objs.getCacheableObjects();
                    
                    for (Iterator it2=cacheObjects.iterator(); it2.hasNext();) {
                        CacheableDrawObj obj = (CacheableDrawObj)it2.next();
                        // The flag is set only around the single write below.
                        obj.setCachingFlag(true);
                    }
                    
                    CacheUtilities.writeCacheObject(new CacheGroup(layerGroupId,layerId,objs),
                                                    layerGroupPrefix + layerGroupId,
                                                    CacheUtilities.layerGroupType,
                                                    documentHandler);

                    for (Iterator it2=cacheObjects.iterator(); it2.hasNext();) {
                        CacheableDrawObj obj = (CacheableDrawObj)it2.next();
                        obj.setCachingFlag(false);
                    }
                }
                
                // With n layers a run takes at least 1000 + 25n ms, e.g. 1100 ms for four layers.
                sleep(25);
            }
            
        }
        catch (Exception e)
        {
            // Any failure, including an interrupted sleep, is only printed, and the finally block
            // still releases the lock if it was obtained.
            e.printStackTrace();
        }
        finally
        {
            if (docLock != null)
            {
                docLock.release();
            }
        }
    }
}
