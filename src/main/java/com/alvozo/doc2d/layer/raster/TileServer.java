/*
 * Remote interface that returns a RasterTile for a TileIndex over RMI.
 */
package com.alvozo.doc2d.layer.raster;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TileServer extends Remote {
    public RasterTile getTile(TileIndex index) throws TileException, RemoteException;
}
