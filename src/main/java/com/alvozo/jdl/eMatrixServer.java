/*
 * Remote entry point that hands out bosInterface references, through getInterface or through
 * lookup with an int.
 */
package com.alvozo.jdl;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface eMatrixServer extends Remote {
  public bosInterface getInterface() throws RemoteException;
  public bosInterface lookup(int which) throws RemoteException;
}
