package com.alvozo.doc2d.layer.raster;

/**
 * The main interface for accessing images stored in a tiled hierarchy
 * consisting of multiple levels of detail.
 * 
 */
public interface TileSource {
    public int getTileWidth(int level);

    public int getTileHeight(int level);

    public int[] getScales();

    public int getWidth();

    public int getHeight();

    public RasterTile getTile(TileIndex index)
            throws TileException;

    public boolean isLoaded(TileIndex index);

}
