package com.alvozo.license;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

/**
 * Implementation of the Lease interface.
 */

public class LeaseImpl extends UnicastRemoteObject implements Lease,
        Unreferenced {

    /** The license record held by this lease */

    LicenseRecord record;

    /** True if the lease is still valid */

    boolean valid;

    /** The number of active connections */

    int connections;

    /**
     * Constructor
     */

    public LeaseImpl(LicenseRecord record) throws RemoteException {
        this.record = record;
        valid = true;
        connections = 1;
    }

    /**
     * Add a connection
     */

    public void add() throws RemoteException {
        connections++;
    }

    /**
     * Remove a connection
     */

    public void remove() throws RemoteException {
        if (connections > 0) {
            connections--;
        }
    }

    /**
     * Get the number of connections
     */

    public int getConnections() throws RemoteException {
        return connections;
    }

    /**
     * Release a resource
     */

    public void free() throws RemoteException {
        if (valid) {
            valid = false;
            record.expire();
        }
    }

    /**
     * Check whether the lease is still valid
     */

    public boolean isValid() throws RemoteException {
        return valid;
    }

    /**
     * Release referenced object
     */

    public void unreferenced() {

        try {
            free();
        } catch (RemoteException ex) {
        }
    }

}
