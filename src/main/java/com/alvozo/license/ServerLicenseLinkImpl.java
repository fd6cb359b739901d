package com.alvozo.license;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

/**
 * An implementation of the license link. The core server license is released
 * when the link is no longer referenced.
 */

public class ServerLicenseLinkImpl extends UnicastRemoteObject implements
        ServerLicenseLink, Unreferenced {

    /** The server license. */

    transient ServerLicense license;

    /**
     * Constructor.
     */

    public ServerLicenseLinkImpl(ServerLicense license) throws RemoteException {
        this.license = license;
    }

    /**
     * Get the server license.
     */

    public ServerLicense getCoreServerLicense() {
        return license;
    }

    /**
     * Release a reference to the object.
     */

    public void unreferenced() {
        license.release(this);
    }

}
