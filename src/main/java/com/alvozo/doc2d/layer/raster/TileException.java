/*
 * Checked exception declared by getTile, created with or without a message.
 */
package com.alvozo.doc2d.layer.raster;

public class TileException extends Exception {

    public TileException(String str) {
        super(str);
    }

    public TileException() {
    }
}
