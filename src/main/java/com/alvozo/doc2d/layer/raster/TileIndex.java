/*
 * Tile indices compare by value, so they work as hash keys, as in the tile cache. Static helpers
 * list the indices that cover a whole layer, one level, or a pixel rectangle at a given level.
 */
package com.alvozo.doc2d.layer.raster;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/*
 * Identifies a tile by level, column and row. Row and column are relative to
 * the upper-left corner of the image.
 */
public class TileIndex implements Serializable {

    public TileIndex(int level, int column, int row) {
        this.level = level;
        this.column = column;
        this.row = row;
    }

    public int level;

    public int column;

    public int row;

    /**
     * Appends levels from the highest index down to 0, each in row-major order.
     */
    public static List allTiles(TileSource layer) {
        List rc = new LinkedList();
        for (int level = layer.getScales().length - 1; level >= 0; --level) {
            rc.addAll(tilesAtLevel(layer, level));
        }
        return rc;
    }

    public static List tilesAtLevel(TileSource layer, int level) {
        List rc = new LinkedList();
        int scale = layer.getScales()[level];
        // Ceiling division: width 1000 at scale 2 is 500 pixels, and with 256-pixel tiles
        // (499/256)+1 gives 2 columns.
        int columns = ( ( (layer.getWidth()/ scale) - 1) / layer.getTileWidth(level)) + 1;
        int rows = ( ( (layer.getHeight()/ scale) - 1) / layer.getTileHeight(level)) + 1;
        for (int j = 0; j < rows; ++j) {
            for (int i = 0; i < columns; ++i) {
                rc.add(new TileIndex(level, i, j));
            }
        }
        return rc;
    }

    /**
     * r is in pixels of the given level. Subtracting 0.001 from the max edges stops a rectangle
     * that ends exactly on a tile boundary from reaching the next tile, so 0 to 512 with 256-pixel
     * tiles gives columns 0 and 1. A zero-width rectangle lying on a boundary yields no columns.
     */
    public static List tilesInRect(TileSource layer, int level, Rectangle2D r) {
        List rc = new LinkedList();

        int tx0 = (int) Math.floor(r.getMinX() / layer.getTileWidth(level));
        int ty0 = (int) Math.floor(r.getMinY() / layer.getTileHeight(level));
        int tx1 = (int) Math
                .floor( (r.getMaxX() - 0.001) / layer.getTileWidth(level));
        int ty1 = (int) Math
                .floor( (r.getMaxY() - 0.001) / layer.getTileHeight(level));

        for (int ty = ty0; ty <= ty1; ++ty) {
            for (int tx = tx0; tx <= tx1; ++tx) {
                rc.add(new TileIndex(level, tx, ty));
            }
        }

        return rc;
    }

    public static TileIndex[][] tileGrid(TileSource layer, int level,
            Rectangle2D r) {

        int tx0 = (int) Math.floor(r.getMinX() / layer.getTileWidth(level));
        int ty0 = (int) Math.floor(r.getMinY() / layer.getTileHeight(level));
        int tx1 = (int) Math
                .floor( (r.getMaxX() - 0.001) / layer.getTileWidth(level));
        int ty1 = (int) Math
                .floor( (r.getMaxY() - 0.001) / layer.getTileHeight(level));

        // Unlike tilesInRect, a degenerate rectangle still gets one row and one column: zero width
        // at x 256 gives tx0 1 and tx1 0, and tx1 is clamped to 1.
        if (tx1 < tx0) {
            tx1 = tx0;
        }

        if (ty1 < ty0) {
            ty1 = ty0;
        }

        // The grid is indexed [row][column], relative to the top-left tile of the rectangle.
        TileIndex[][] rc = new TileIndex[ty1 - ty0 + 1][tx1 - tx0 + 1];

        for (int ty = ty0; ty <= ty1; ++ty) {
            for (int tx = tx0; tx <= tx1; ++tx) {
                rc[ty - ty0][tx - tx0] = new TileIndex(level, tx, ty);
            }
        }

        return rc;
    }

    /**
     * Packs the fields by shifting. Values of 256 or more overlap, so (0,1,0) and (0,0,256) both
     * hash to 256, and equals still tells them apart.
     */
    public int hashCode() {
        return (level << 16) + (column << 8) + row;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TileIndex)) {
            return false;
        }
        TileIndex index = (TileIndex) o;
        return index.column == column && index.row == row
                && index.level == level;
    }

    public String toString() {
        return "Tile(" + level + "," + column + "," + row + ")";
    }

}
