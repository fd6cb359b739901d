/*
 * Presents one RasterTile as a RenderedImage made of a single tile at the origin, with both the
 * image size and the tile size taken from the tile. The caller supplies the sample and color
 * models. No sources or properties are reported, and copyData is unsupported.
 */
package com.alvozo.doc2d.layer.raster;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class SingleTileImage implements RenderedImage {

    SampleModel sampleModel;

    ColorModel colorModel;

    RasterTile tile;

    public SingleTileImage(RasterTile tile, SampleModel sampleModel,
            ColorModel colorModel) {
        this.sampleModel = sampleModel;
        this.colorModel = colorModel;
        this.tile = tile;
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

    public int getWidth() {
        return tile.getWidth();
    }

    public int getHeight() {
        return tile.getHeight();
    }

    public int getMinX() {
        return 0;
    }

    public int getMinY() {
        return 0;
    }

    public int getNumXTiles() {
        return 1;
    }

    public int getNumYTiles() {
        return 1;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return tile.getWidth();
    }

    public int getTileHeight() {
        return tile.getHeight();
    }

    public int getTileGridXOffset() {
        return 0;
    }

    public int getTileGridYOffset() {
        return 0;
    }

    /**
     * The tile coordinates are ignored because the grid has only one tile.
     */
    public Raster getTile(int tileX, int tileY) {
        return tile.getRaster2();
    }

    public Raster getData() {
        return getData(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    /**
     * Copies the part of rect that overlaps the tile into a new raster of rect's size, placed at
     * its offset from rect's corner; cells outside the tile keep the new raster's initial zeros.
     * For rect (-2,-2,4,4) on a 10x10 tile, the overlap is (0,0,2,2) and lands at (2,2) of a 4x4
     * raster. The returned raster's origin is 0,0, not rect's corner.
     */
    public Raster getData(Rectangle rect) {

        WritableRaster rc = null;

        {
            Raster tileRaster = tile.getRaster2();

            Rectangle2D isect = rect.createIntersection(new Rectangle(0, 0,
                    tile.getWidth(), tile.getHeight()));

            Object o = tileRaster.getDataElements((int) isect.getMinX(),
                    (int) isect.getMinY(), (int) isect.getWidth(), (int) isect
                            .getHeight(), null);

            if (rc == null) {
                rc = tileRaster.createCompatibleWritableRaster(rect.width,
                        rect.height);
            }
            rc.setDataElements((int) isect.getMinX() - rect.x, (int) isect
                    .getMinY()
                    - rect.y, (int) isect.getWidth(), (int) isect.getHeight(),
                    o);

        }

        return rc;

    }

    public WritableRaster copyData(WritableRaster raster) {
        throw new UnsupportedOperationException();
    }

}
