/*
 * Server-side bosInterface, exported through UnicastRemoteObject. The constructor may start the
 * application server, the alloc methods build new implementation objects from the session, and
 * quiesce and both free methods have empty bodies.
 */
package com.alvozo.jdl;

import com.alvozo.util.AppServerLauncher;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class bosInterfaceImpl extends UnicastRemoteObject implements bosInterface {

  public bosInterfaceImpl() throws RemoteException {
    // AppServerLauncher.main runs with no arguments on every construction unless the flag is
    // already true. The flag is not set here.
    if ( !appServerInitialized ) {
      AppServerLauncher.main( new String[0] );
    }
  }

  public void quiesce( MatrixSession in, boolean shouldDisable) throws RemoteException {}

  public bosContext allocContext( MatrixSession in ) throws RemoteException {
    return new bosContextImpl( in );
  }

  public void freeContext( MatrixSession in, bosContext ctx ) throws RemoteException {
  }

  public ClientWrapperServer allocClientWrapperServer( MatrixSession in ) throws RemoteException {
    return new ClientWrapperServerImpl( in );
  }

  public void freeClientWrapperServer( MatrixSession in, ClientWrapperServer jcs ) throws RemoteException {
  }

  /**
   * Public and static, so other code can set it to true before construction to skip the launch.
   */
  static public boolean appServerInitialized = false;
}
