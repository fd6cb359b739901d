package com.alvozo.license;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An implementation of the Leasing pattern. A Lease is used to monitor and
 * release resources.
 */

public interface Lease extends Remote {

    /** Add a connection */

    void add() throws RemoteException;

    /** Remove a connection */

    void remove() throws RemoteException;

    /** Get the number of connections */

    int getConnections() throws RemoteException;

    /** Release a resource */

    void free() throws RemoteException;

    /** Check whether the lease is still valid */

    boolean isValid() throws RemoteException;

}
