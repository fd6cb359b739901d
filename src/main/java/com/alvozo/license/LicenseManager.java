package com.alvozo.license;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * The License Manager grants the core servers their edition licences and
 * each viewer login a floating licence.
 */

public interface LicenseManager extends Remote {

    /** Obtain a core server licence of the given type (Basic, 3D+ or JT) */

    public ServerLicenseLink obtainCoreServerLicense(String type,
            String clientId, String serverName, String host)
            throws RemoteException, LicenseException;

    /** Check whether logins are billed through the log */

    public boolean createBillingLog() throws RemoteException;

    /** Check whether a floating licence of an edition is free */

    public boolean hasFreeLicenseType(String edition) throws RemoteException;

    /** Release the reservation of a slot on a floating licence */

    public void freeLicense(String licenseName, int slot, boolean expire)
            throws RemoteException;

    /** Reserve a floating licence with the features for a login */

    public LicenseRecord obtainLicense(Set features, Reservation reservation,
            String computerId, String edition) throws RemoteException,
            LicenseException;

    /** Obtain a billed licence with the features for a login */

    public LicenseRecord obtainLicense(Set features, String version,
            String edition) throws RemoteException, LicenseException;

}
