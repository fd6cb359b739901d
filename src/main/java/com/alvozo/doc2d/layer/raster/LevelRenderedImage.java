/*
 * Presents one level of a multi-level TileSource as a java.awt RenderedImage, sized as the source
 * size divided by that level's scale factor. The constructor fixes the level and reads its scale
 * once, and the tile grid is derived from the source on each call. getTile hands back one source
 * tile, while getData copies the overlapping part of every tile touching a rectangle into one
 * raster. Tile load failures surface as unchecked exceptions.
 */
package com.alvozo.doc2d.layer.raster;

import com.alvozo.doc2d.layer.LayerRuntimeException;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.Vector;

public class LevelRenderedImage implements RenderedImage {
    
    SampleModel sampleModel;
    
    ColorModel colorModel;
    
    TileSource layer;

    int level;
    
    int scale;
    
    public LevelRenderedImage(TileSource layer, int level, SampleModel sampleModel,
            ColorModel colorModel) {
        this.sampleModel = sampleModel;
        this.colorModel = colorModel;
        this.layer = layer;
        this.level = level;
        // level must be a valid index into getScales(), and the scale read here is the divisor for
        // width and height.
        scale = layer.getScales()[level];
    }

    public Vector getSources() {
        return null;
    }

    public Object getProperty(String name) {
        return java.awt.Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    /**
     * Integer division truncates, so a 1000-pixel-wide source at scale 3 yields 333 pixels.
     */
    public int getWidth() {
        return layer.getWidth() / scale;
    }

    public int getHeight() {
        return layer.getHeight() / scale;
    }

    public int getMinX() {
        return 0;
    }

    public int getMinY() {
        return 0;
    }

    /**
     * Ceiling division of width by tile width: a 1000-pixel level with 256-pixel tiles gives (999
     * / 256) + 1 = 4 tiles, the last one partly filled.
     */
    public int getNumXTiles() {
        return ( ( getWidth() - 1) / layer.getTileWidth(level)) + 1;
    }

    public int getNumYTiles() {
        return ( ( getHeight() - 1) / layer.getTileHeight(level)) + 1;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return layer.getTileWidth(level);
    }

    public int getTileHeight() {
        return layer.getTileHeight(level);
    }

    public int getTileGridXOffset() {
        return 0;
    }

    public int getTileGridYOffset() {
        return 0;
    }

    public Raster getTile(int tileX, int tileY) {
        try {
            // Tile indices pass through unchanged as column and row at this image's level.
            return layer.getTile(new TileIndex(level, tileX, tileY))
                        .getRaster2();
        } catch (TileException e) {
            throw new TableException(e.toString());
        }
    }

    public Raster getData() {
        return getData(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    public Raster getData(Rectangle rect) {

        WritableRaster rc = null;

        for (Iterator ti = TileIndex.tilesInRect(layer, level, rect).iterator(); ti
                .hasNext();) {
            TileIndex tile = (TileIndex) ti.next();

            RasterTile raster;
            try {
                raster = layer.getTile(tile);
            } catch (TileException e) {
                throw new LayerRuntimeException(e.toString());
            }
            Raster tileRaster = raster.getRaster2();

            // Clips the requested rectangle to this tile's pixel bounds, whose origin is its
            // column and row times the level's tile size.
            Rectangle2D isect = rect.createIntersection(new Rectangle(tile.column
                    * layer.getTileWidth(level), tile.row
                    * layer.getTileHeight(level), layer.getTileWidth(level),
                    layer.getTileHeight(level)));

            // Shifts the clipped area into tile-local coordinates; for column 2 with 256-pixel
            // tiles, an intersection starting at x 600 is read from local x 88.
            Object o = tileRaster.getDataElements((int) isect.getMinX()
                    - tile.column * layer.getTileWidth(level), (int) isect
                    .getMinY()
                    - tile.row * layer.getTileHeight(level), (int) isect
                    .getWidth(), (int) isect.getHeight(), null);

            // The result takes the first tile's layout but sits at the rectangle's own origin, so
            // each intersection is written at absolute coordinates; with no overlapping tiles it
            // stays null.
            if (rc == null) {
                rc = tileRaster.createCompatibleWritableRaster(
                        rect.x, rect.y, rect.width, rect.height);
            }
            rc.setDataElements((int) isect.getMinX(), (int) isect
                    .getMinY(), (int) isect.getWidth(), (int) isect.getHeight(),
                    o);
        }

        return rc;

    }

    public WritableRaster copyData(WritableRaster raster) {
        throw new UnsupportedOperationException();
    }

}
