package com.alvozo.jdl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class bosContextImpl extends UnicastRemoteObject implements bosContext {

  MatrixSession _session;

  public bosContextImpl( MatrixSession in ) throws RemoteException {
    super();
    _session = in;
  }

  /** Answers the id of the session this context belongs to */
  public String get_test() throws RemoteException {
    return _session.getSessionId();
  }
}
