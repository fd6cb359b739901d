/*
 * Serves raster tiles on demand from a native raster handle as a TileSource. Each level indexes
 * tileIds, used as that level's scale divisor: the image measured at a level is imageWidth and
 * imageHeight divided by it, rounded up. Levels below tileCount are cut into fixed tileWidth by
 * tileHeight tiles, clipped at the right and bottom edges; levels at or above tileCount form one
 * tile covering the whole scaled image. getTile fetches each region from NativeWrapper in the
 * encoding chosen by format and wraps it in the matching tile class, and finalize unloads the
 * native raster.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc.bridge.RasterInfo;
import com.alvozo.doc2d.layer.raster.CompressedRaster;
import com.alvozo.doc2d.layer.raster.Group4Tile;
import com.alvozo.doc2d.layer.raster.JpegTile;
import com.alvozo.doc2d.layer.raster.RasterTile;
import com.alvozo.doc2d.layer.raster.TileException;
import com.alvozo.doc2d.layer.raster.TileIndex;
import com.alvozo.doc2d.layer.raster.TileSource;

import java.awt.Rectangle;

class TiledRaster implements TileSource
{
    int tileWidth;
    int tileHeight;
    int imageWidth;
    int imageHeight;
    int[] tileIds;
    int format;
    long nativeHandle;
    int tileCount;
    Object[] tileObjects;

    /**
     * Leaves imageWidth, imageHeight, format and nativeHandle at 0; the other constructors fill
     * the first three from RasterInfo.
     */
    public TiledRaster(
        int zTileWidth, int zTileHeight,
        int[] zTileIds, int zTileCount, Object[] zTileObjects)
    {
        tileObjects = zTileObjects;
        tileWidth = zTileWidth;
        tileHeight = zTileHeight;
        tileIds = zTileIds;
        tileCount = zTileCount;
    }

    public TiledRaster(int zTileWidth, int zTileHeight,
                       int[] zTileIds, int zTileCount, RasterInfo info, Object[] zTileObjects)
    {
        this(zTileWidth, zTileHeight, zTileIds, zTileCount, zTileObjects);
        int[] dims = new int[] { info.width, info.height };
        imageWidth = dims[0];
        imageHeight = dims[1];
        format = info.type;
    }

    public TiledRaster(
        long zNativeHandle, int zTileWidth, int zTileHeight,
        int[] zTileIds, int zTileCount, RasterInfo info, Object[] zTileObjects)
    {
        this(zTileWidth, zTileHeight, zTileIds, zTileCount, zTileObjects);
        nativeHandle = zNativeHandle;
        int[] dims = new int[] { info.width, info.height };
        imageWidth = dims[0];
        imageHeight = dims[1];
        format = info.type;
    }

    /**
     * For a single-tile level this is the whole scaled width, e.g. imageWidth 1000 with
     * tileIds[level] 4 gives 250; tiled levels report the fixed tileWidth even where the edge tile
     * is narrower.
     */
    public int getTileWidth(int zLevel)
    {
        if (zLevel >= tileCount)
            return ceilDiv(imageWidth, tileIds[zLevel]);
        return tileWidth;
    }

    public int getTileHeight(int zLevel)
    {
        if (zLevel >= tileCount)
            return ceilDiv(imageHeight, tileIds[zLevel]);
        return tileHeight;
    }

    public int[] getScales()
    {
        return tileIds;
    }

    public int getWidth()
    {
        return imageWidth;
    }

    public int getHeight()
    {
        return imageHeight;
    }

    /**
     * zTileIndex.level must lie within tileIds, or this lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public RasterTile getTile(TileIndex zTileIndex) throws TileException
    {
        int tileId = tileIds[zTileIndex.level];
        Rectangle rr = null;
        // A single-tile level accepts only column 0, row 0.
        if (zTileIndex.level >= tileCount) {
            if (zTileIndex.column > 0 || zTileIndex.row > 0)
                throw new TileException("Single tile layer has only one tile");
            rr = new Rectangle(0, 0, getTileWidth(zTileIndex.level),
                               getTileHeight(zTileIndex.level));
        } else {
            rr = new Rectangle(
                zTileIndex.column*tileWidth, zTileIndex.row*tileHeight,
                tileWidth, tileHeight);
            // Clips edge tiles to the scaled image: with scaled width 250 and tileWidth 128,
            // column 1 starts at 128 and its width drops from 128 to 122.
            if (rr.x+rr.width > ceilDiv(imageWidth, tileId))
                rr.width = ceilDiv(imageWidth, tileId) - rr.x;
            if (rr.y+rr.height > ceilDiv(imageHeight, tileId))
                rr.height = ceilDiv(imageHeight, tileId) - rr.y;
        }

        byte[] region;
        // Each format passes its own encoding code to getRasterRegion; any format other than 0, 1
        // or 2 throws TileException.
        switch (format) {
        case 0:
            // JPEG tile
            region =
                NativeWrapper.getRasterRegion(
                    nativeHandle, tileId, rr.x, rr.y, rr.width, rr.height,
                    0, false);
            return new JpegTile(region, rr.width, rr.height);

        case 1:
            // Group 4 bilevel tile
            region =
                NativeWrapper.getRasterRegion(
                    nativeHandle, tileId, rr.x, rr.y, rr.width, rr.height,
                    2, false);
            return new Group4Tile(
                region, rr.width, rr.height,
                zTileIndex.column, zTileIndex.row);

        case 2:
            // Compressed 8-bit raster
            region =
                NativeWrapper.getRasterRegion(
                    nativeHandle, tileId, rr.x, rr.y, rr.width, rr.height,
                    1, false);
            return new CompressedRaster(region, rr.width, rr.height, 8);

        default:
            throw new TileException("Unsupported type");
        }
    }

    /**
     * Every tile counts as available because getTile fetches its region synchronously on each
     * call.
     */
    public boolean isLoaded(TileIndex zTileIndex)
    {
        return true;
    }

    /**
     * Releases the native raster when the handle is non-negative; any Throwable from the
     * superclass finalizer is ignored.
     */
    public void finalize()
    {
        if (nativeHandle >= 0)
            NativeWrapper.unloadRaster(nativeHandle);
        try {
            super.finalize();
        } catch (Throwable th) {
        }
    }

    /**
     * Integer ceiling of ff/g for positive values, e.g. ceilDiv(1000, 3) = 334; a g of zero throws
     * ArithmeticException, and ff+g-1 can overflow int.
     */
    static int ceilDiv( int ff, int g )
    {
        return (ff+g-1)/g;
    }
}
