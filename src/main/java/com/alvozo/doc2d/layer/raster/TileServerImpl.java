/*
 * Exports a TileSource as a remote TileServer and forwards each getTile call to it; when RMI
 * reports no remaining client references, unreferenced drops the source.
 */
package com.alvozo.doc2d.layer.raster;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

public class TileServerImpl extends UnicastRemoteObject implements TileServer, Unreferenced {

    TileSource source;
    
    public TileServerImpl(TileSource source) throws RemoteException {
        super();
        this.source = source;
    }

    public RasterTile getTile(TileIndex index) throws TileException, RemoteException {
        return source.getTile(index);
    }

    public void unreferenced() {
        source = null;
    }
}
