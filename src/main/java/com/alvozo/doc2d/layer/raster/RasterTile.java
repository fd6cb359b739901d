/*
 * A tile exposes its pixels as a Raster plus its dimensions.
 */
package com.alvozo.doc2d.layer.raster;

import java.awt.image.Raster;

public interface RasterTile {

    public Raster getRaster2();

    public int getHeight();

    public int getWidth();

}
