/*
 * Serves raster tiles from a shared cache and generates them through the TiledRaster superclass
 * when they are missing, writing each generated tile back to the cache. getTile first looks up the
 * tile under a key built from the tile prefix and rasterId. On a miss with a negative
 * nativeHandle, it loads the raster image from the cache into a native handle and updates the
 * superclass's size and format before delegating. The two constructors without a handle set
 * nativeHandle to -1 to force that load on the first getTile. Tile cache errors are only logged; a
 * failed raster read throws TileException.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheException;
import com.alvozo.cache.CacheRaster;
import com.alvozo.cache.CacheTile;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.cache.Cacheable;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc.bridge.RasterInfo;
import com.alvozo.doc2d.layer.raster.RasterTile;
import com.alvozo.doc2d.layer.raster.TileException;
import com.alvozo.doc2d.layer.raster.TileIndex;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.Status;

public class CachedRasterTileProducer extends TiledRaster
{

    /**
     * Appended to each tile prefix to form the cache key, and compared against the ids stored in
     * cached tiles and rasters so entries of another raster are rejected.
     */
    String rasterId;

    /**
     * Passed unchanged to every cache read and write.
     */
    DocumentHandler documentHandler;

    public CachedRasterTileProducer(String rasterId,
                                    DocumentHandler documentHandler,
                                    long nativeHandle,
                                    int width,
                                    int height,
                                    int[] zoomLevels,
                                    int rasterType,
                                    RasterInfo rasterInfo,
                                    Object[] paletteInfo)
    {
        super(
              nativeHandle,
              width,
              height,
              zoomLevels,
              rasterType,
              rasterInfo,
              paletteInfo);
        this.rasterId = rasterId;
        this.documentHandler = documentHandler;
    }

    public CachedRasterTileProducer(String rasterId,
                                    DocumentHandler documentHandler,
                                    int width,
                                    int height,
                                    int[] zoomLevels,
                                    int rasterType,
                                    RasterInfo rasterInfo,
                                    Object[] paletteInfo)
    {
        super(
              width,
              height,
              zoomLevels,
              rasterType,
              rasterInfo,
              paletteInfo);
        this.rasterId = rasterId;
        this.documentHandler = documentHandler;
        // A negative handle makes getTile load the raster from the cache before generating any
        // tile.
        nativeHandle = -1;
    }

    public CachedRasterTileProducer(String rasterId,
                                    DocumentHandler documentHandler,
                                    int width,
                                    int height,
                                    int[] zoomLevels,
                                    int rasterType,
                                    Object[] paletteInfo)
    {
        super(
              width,
              height,
              zoomLevels,
              rasterType,
              paletteInfo);
        this.rasterId = rasterId;
        this.documentHandler = documentHandler;
        nativeHandle = -1;
    }

    /**
     * Returns the cached tile when its raster id and tile index both match; otherwise generates
     * the tile with super.getTile, caches it and returns it.
     */
    public RasterTile getTile(TileIndex tileId) throws TileException
    {

        // Look for tile in Cache.  If it is there return it.

        String tilePrefix = CacheUtilities.generateTilePrefix(tileId);
        // The prefix alone depends only on the tile index, so rasterId keeps equal indexes of
        // different rasters apart.
        String tileName = tilePrefix + rasterId;

        try
        {

            Cacheable cacheObj = CacheUtilities.readCacheObject(tileName,
                                                                CacheUtilities.cacheTileType,
                                                                documentHandler);
            // A null result or an object of another type falls through to generation.
            if (cacheObj != null && cacheObj instanceof CacheTile)
            {

                CacheTile tile = (CacheTile) cacheObj;

                // Only use the cached tile if it belongs to this raster and
                // tile.

                if (tile.getRasterId().equals(rasterId) && tile.getTileId().equals(tileId))
                    return tile.getTile();
            }
        }
        catch (CacheException ce)
        {
            // Logged at level 2 only, so a broken tile cache still lets the tile be generated.
            Status.log(
                       2,
                       "Problem encoutered getting tile from cache."
                               + "  Exception is:" + ce.toString());
            // Don't throw exception.  Continue to generate the tile.
        }

        // If the handle is not valid, try getting the image in the cache.

        if (nativeHandle < 0)
        {

            try
            {

                Cacheable cacheObj = CacheUtilities.readCacheObject(CacheUtilities.rasterPrefix
                                                                            + rasterId,
                                                                    CacheUtilities.cacheRasterType,
                                                                    documentHandler);
                // If no CacheRaster is found, nativeHandle stays negative and generation proceeds
                // with it unchanged.
                if (cacheObj != null && cacheObj instanceof CacheRaster)
                {

                    CacheRaster raster = (CacheRaster) cacheObj;

                    // A cached raster with a different id is treated as missing and aborts this
                    // call.
                    if (!raster.getRasterId().equals(rasterId))
                    {

                        cacheObj = null;
                        raster = null;
                        System.gc();

                        throw new TileException(
                                                "Could not find raster data in Cache."
                                                        + " Unable to generate Tile.");
                    }

                    // Size and format from the cached raster replace the values given at
                    // construction, so super.getTile works on the loaded image.
                    RasterInfo rasterInfo = raster.getRasterInfo();
                    imageWidth = rasterInfo.width;
                    imageHeight = rasterInfo.height;
                    format = rasterInfo.type;

                    // When loadRaster returns a non-negative handle, later calls skip this block.
                    nativeHandle = NativeWrapper.loadRaster(raster.getImage());

                    cacheObj = null;
                    raster = null;
                    System.gc();
                }
            }
            catch (CacheException ce)
            {
                Status.log(
                           2,
                           "Error encountered retrieving raster data from Cache."
                                   + "  getTile abourted.  Exception is:"
                                   + ce.toString());
                // Unlike the tile lookup, a failed raster read is fatal for this call.
                throw new TileException(
                                        "Error encountered retrieving raster data from Cache."
                                                + "  getTile abourted.");
            }

        }

        // The tile has not been previously generated or does not exist in
        // cache. Generate it.

        RasterTile tile = super.getTile(tileId);

        // Store the generated tile in the cache

        CacheTile cacheTile = new CacheTile(rasterId,
                                            tileId,
                                            tile);

        try
        {
            // A failed write is only logged; the generated tile is still returned.
            CacheUtilities.writeCacheObject(cacheTile,
                                            tileName,
                                            CacheUtilities.cacheTileType,
                                            documentHandler);
        }
        catch (CacheException ce)
        {
            Status.log(
                       2,
                       "Problem encoutered writing tile to cache."
                               + "  Exception is:" + ce.toString());
        }

        return tile;
    }

    public void finalize()
    {
        try
        {
            // Any Throwable from the superclass finalizer is discarded.
            super.finalize();
        }
        catch (Throwable t)
        {}
    }
}
