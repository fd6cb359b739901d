package com.alvozo.license;

import com.alvozo.util.Status;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A pool of core server licenses.
 */

public class LicensePool {

    List licenses;

    Object lock;

    /**
     * Constructor.
     */

    LicensePool() {
        licenses = new LinkedList();
        lock = new Object();
    }

    /**
     * Obtain a license link from a core server license.
     */

    public ServerLicenseLink obtain(String type, String user, String host,
            String address) throws RemoteException, LicenseException {

        synchronized (lock) {

            Iterator iterator;

            /** Try and find a license which is in use */

            iterator = licenses.iterator();
            while (iterator.hasNext()) {
                ServerLicense license = (ServerLicense) iterator.next();
                if (license.isInUseBy(type, user)) {
                    Status.log(4,
                            "Obtain IN USE server license for " + user);
                    return license.reserve(type, user, host, address);
                }
            }

            /** Find an available license to reserve */

            iterator = licenses.iterator();
            while (iterator.hasNext()) {
                ServerLicense license = (ServerLicense) iterator.next();
                if (license.isAvailableTo(type)) {
                    Status.log(4,
                            "Obtain AVAILABLE server license for " + user);
                    return license.reserve(type, user, host, address);
                }
            }
        }

        throw new LicenseException(type);
    }

    /**
     * Add a number of licenses based on the file name provided.
     */

    public void addLicenses(String name, int count, File file) {

        synchronized (lock) {
            int i;
            for (i = 0; i < count; i++) {
                licenses.add(new ServerLicense(name, file));
            }
        }
    }

    /**
     * Get the list of licenses.
     */

    public List getLicenses() {
        return licenses;
    }
}
