package com.alvozo.jdl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The context of a client session of the bos interface.
 */
public interface bosContext extends Remote {

  public String get_test() throws RemoteException;

}
