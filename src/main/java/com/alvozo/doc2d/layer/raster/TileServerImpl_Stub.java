/*
 * Client-side proxy for TileServer that forwards getTile through the inherited RemoteRef and casts
 * the reply to RasterTile. The static block resolves the reflective getTile method once, when the
 * class loads. TileException passes through along with runtime and remote exceptions, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.alvozo.doc2d.layer.raster;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class TileServerImpl_Stub 
extends RemoteStub 
implements TileServer, Remote {

    private static final long serialVersionUID = 2L;

    private static Method methodGetTile;
    
    static Class tileServerClass;
    static Class tileIndexClass;
    
    static {
        try {
            // Looks up getTile(TileIndex) on the interface; if the method is missing,
            // NoSuchMethodError is thrown and class loading fails.
            methodGetTile = (tileServerClass != null 
                ? tileServerClass 
                : (tileServerClass = loadClass("com.alvozo.doc2d.layer.raster.TileServer"))
            ).getMethod("getTile", 
                new Class[] { tileIndexClass != null 
                    ? tileIndexClass 
                    : (tileIndexClass = loadClass("com.alvozo.doc2d.layer.raster.TileIndex")) 
                } 
           );
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public TileServerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    public RasterTile getTile(TileIndex index) throws TileException, RemoteException {
        try {
            Object result = ref.invoke(this, methodGetTile, new Object[] { index }, -3002703632978822458L);
            return (RasterTile) result;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (TileException e) {
            // getTile declares TileException, so this stub rethrows it directly instead of
            // wrapping it, unlike the request-list stub.
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
