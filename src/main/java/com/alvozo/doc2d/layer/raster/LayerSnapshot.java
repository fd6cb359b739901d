/*
 * Copies a TileSource's size, scales and per-level tile sizes into fields at construction, and
 * hands tile fetching to a TileServerImpl built around that source. Geometry queries then answer
 * from the copied arrays alone. getTile goes through the server and reports a RemoteException as a
 * TileException carrying the exception's text.
 */
package com.alvozo.doc2d.layer.raster;

import com.alvozo.util.Status;

import java.io.Serializable;
import java.rmi.RemoteException;

public class LayerSnapshot implements TileSource, Serializable {

    int width, height;

    int[] tileWidths;

    int[] tileHeights;

    int[] scales;

    TileServer server;

    public LayerSnapshot(TileSource layer) throws RemoteException {
        scales = layer.getScales();
        tileWidths = new int[scales.length];
        tileHeights = new int[scales.length];
        for (int i = 0; i < scales.length; ++i) {
            tileWidths[i] = layer.getTileWidth(i);
            tileHeights[i] = layer.getTileHeight(i);
        }
        width = layer.getWidth();
        height = layer.getHeight();
        server = new TileServerImpl(layer);
    }

    /**
     * The level must be a valid index into the scales array copied at construction.
     */
    public int getTileWidth(int level) {
        return tileWidths[level];
    }

    public int getTileHeight(int level) {
        return tileHeights[level];
    }

    public int[] getScales() {
        return scales;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public RasterTile getTile(TileIndex index) throws TileException {
        try {
            return server.getTile(index);
        } catch (RemoteException e) {
            Status.log(1, "Throwing TileReqestException");
            throw new TileException(e.toString());
        }
    }

    /**
     * Always reports not loaded, whatever the index.
     */
    public boolean isLoaded(TileIndex index) {
        // Not implemented
        return false;
    }

}
