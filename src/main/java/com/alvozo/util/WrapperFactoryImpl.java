/*
 * RMI-exported factory that wraps a given Wrapper in a WrapperImpl bound to this factory and
 * registers it.
 */
package com.alvozo.util;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class WrapperFactoryImpl extends UnicastRemoteObject implements WrapperFactory {

    public WrapperFactoryImpl ()
        throws RemoteException {
        super ();
    }

    public Wrapper createWrapper (String key, Wrapper wrapper) throws RemoteException {
        Wrapper wrapperObj = new WrapperImpl (wrapper, this);
        // Registering stamps the key with the current time, which starts its eviction window and
        // overwrites any entry already under that key.
        WrapperHolder.put (key, wrapperObj);
        return wrapperObj;
    }
}
