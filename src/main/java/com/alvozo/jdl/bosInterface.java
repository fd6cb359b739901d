/*
 * A remote contract that pairs alloc and free calls for ClientWrapperServer and bosContext
 * objects, plus quiesce with a boolean flag; every call carries the caller's MatrixSession.
 */
package com.alvozo.jdl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The top level interface for bos libraries.
 *  It encapsulates session and context handling
 */
public interface bosInterface extends Remote {

  /**
   * As a Remote interface, each method has to declare RemoteException.
   */
  public void quiesce( MatrixSession inSession,
                       boolean iblockNewInput ) throws RemoteException;

  public ClientWrapperServer allocClientWrapperServer( MatrixSession inSession ) throws RemoteException;

  public void freeClientWrapperServer( MatrixSession inSession, ClientWrapperServer lClientWrapperServer ) throws RemoteException;

  public bosContext allocContext( MatrixSession inSession ) throws RemoteException;

  public void freeContext( MatrixSession inSession, bosContext lContext ) throws RemoteException;

}
