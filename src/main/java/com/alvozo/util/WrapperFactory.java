/*
 * Remote interface for wrapping a Wrapper under a string key.
 */
package com.alvozo.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface WrapperFactory extends Remote {
    public Wrapper createWrapper (String key, Wrapper wrapper)
      throws RemoteException;
}
