/*
 * Pairs a size with a bits-per-pixel value; the one-argument constructor leaves bitsPerPixel at 0.
 */
package com.alvozo.doc2d.layer.raster;

class RasterSpec {

    int size;

    byte bitsPerPixel;

    public RasterSpec(int size) {
        this.size = size;
    }

    public RasterSpec(int size, byte bitsPerPixel) {
        this.size = size;
        this.bitsPerPixel = bitsPerPixel;
    }

}
