package com.alvozo.license;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An interface to obtain the license from a reservation.
 */

public interface ServerLicenseLink extends Remote {

    public ServerLicense getCoreServerLicense() throws RemoteException;

}
