/*
 * Background thread that reads a whole raster through its native handle and stores it in the
 * producer's cache. run lists rasterId in producer.activeLoaders and waits while
 * producer.releasingResources is set. It then fetches the full image with a format code chosen by
 * raster type, caches it, removes the raster's tile ids from producer.cacheDoc and rewrites that
 * document. A finally block removes the id from activeLoaders even when a step throws. Exceptions
 * are printed, not propagated.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheUtilities;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc.bridge.RasterInfo;

class RasterTileLoader extends Thread
{

    /**
     * Native handle that getRasterRegion reads the image from.
     */
    long rasterHandle;

    String rasterId;

    RasterInfo rasterInfo;

    private final Doc2DCacheProducerImpl producer;
    
    RasterTileLoader(Doc2DCacheProducerImpl producer,
                     long rasterHandle,
                     String rasterId,
                     RasterInfo rasterInfo)
    {
        this.producer = producer;
        this.rasterHandle = rasterHandle;
        this.rasterId = rasterId;
        this.rasterInfo = rasterInfo;
    }

    public void run()
    {

        // Listed before the wait, so the id stays in activeLoaders for the whole run, waiting
        // included.
        producer.activeLoaders.add(rasterId);

        Object[] args = null;

        try
        {

            // Don't continue if resources are being released for the
            // document.

            while (producer.releasingResources)
            {
                // Polls every 500 ms; an interrupt leaves the loop through the catch, skipping the
                // load.
                sleep(500);
            }

            byte[] image = null;

            // The region encoding depends on the raster type.

            switch (rasterInfo.type)
            {
            case 0:
                // Every case reads the region from (0, 0) to (width, height), the whole raster;
                // only the seventh argument changes: type 0 passes 0, type 1 passes 2, and type 2
                // and all other types pass 1.
                image = NativeWrapper.getRasterRegion(rasterHandle,
                                                      1,
                                                      0,
                                                      0,
                                                      rasterInfo.width,
                                                      rasterInfo.height,
                                                      0,
                                                      false);
                break;
            case 1:
                image = NativeWrapper.getRasterRegion(rasterHandle,
                                                      1,
                                                      0,
                                                      0,
                                                      rasterInfo.width,
                                                      rasterInfo.height,
                                                      2,
                                                      false);
                break;
            case 2:
                image = NativeWrapper.getRasterRegion(rasterHandle,
                                                      1,
                                                      0,
                                                      0,
                                                      rasterInfo.width,
                                                      rasterInfo.height,
                                                      1,
                                                      false);
                break;
            default:
                image = NativeWrapper.getRasterRegion(rasterHandle,
                                                      1,
                                                      0,
                                                      0,
                                                      rasterInfo.width,
                                                      rasterInfo.height,
                                                      1,
                                                      false);
                break;
            }

            // The raster is cached first, then its tile ids are removed, and only after both
            // changes is the document written back.
            Doc2DCacheProducerImpl.cacheRaster(producer,rasterId,rasterInfo,image);
            producer.cacheDoc.removeRasterTileIds(rasterId);

            // Persists the modified cacheDoc under producer.docCacheId.
            CacheUtilities.writeCacheObject(producer.cacheDoc,
                                            producer.docCacheId,
                                            CacheUtilities.cacheDocType,
                                            producer.documentHandler);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and failure alike, so a failed load does not leave the id listed as
            // active.
            producer.activeLoaders.remove(rasterId);
            args = null;
            System.gc();
        }
    }

}
