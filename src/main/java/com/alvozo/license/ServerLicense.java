package com.alvozo.license;

import java.io.File;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.List;

/**
 * A server license.
 */

public class ServerLicense implements Serializable {

    /** Standard types */

    public static final String TYPE_BASIC = "Basic";

    public static final String TYPE_3D_PLUS = "3D+";

    public static final String TYPE_JT = "JT";

    private String name;

    /** The file name of the server license */

    private File file;

    /** The state of the server license (0 unused, 2 in use) */

    private int state;

    /** The user holding the server license or null if available */

    private String user;

    /** The host holding the server license or null if available */

    private String host;

    /** The address of the host or null if available */

    private String address;

    /** The list of connection links */

    private List reservations;

    /**
     * Constructor.
     */

    public ServerLicense(String name, File file) {
        this.name = name;
        this.file = file;
        state = 0;
        user = null;
        host = null;
        address = null;
        reservations = new LinkedList();
    }

    /**
     * Obtain a new license link if possible. If necessary allocate the server
     * license to a user
     */

    public ServerLicenseLink reserve(String type, String user,
            String host, String address) throws RemoteException,
            LicenseException {

        if (state == 0) {
            this.user = user;
            this.host = host;
            this.address = address;
            state = 2;
        }

        ServerLicenseLinkImpl link = new ServerLicenseLinkImpl(this);
        reservations.add(link);

        return link;
    }

    /**
     * Check whether the license is currently in use by a user.
     */

    public boolean isInUseBy(String scanName, String scanUser) {

        if (name.equals(scanName) && user != null && user.equals(scanUser)) {
            return true;
        }

        return false;
    }

    /**
     * Check whether the server license is available.
     */

    public boolean isAvailableTo(String scanName) {

        if (name.equals(scanName) && state == 0) {
            return true;
        }

        return false;
    }

    /**
     * Release the link to this server license.
     */

    public void release(ServerLicenseLink link) {

        reservations.remove(link);

        if (reservations.isEmpty()) {
            state = 0;
            user = null;
            host = null;
            address = null;
        }
    }

    /**
     * Get the name of the license.
     */

    public String getName() {
        return name;
    }

    /**
     * Get the file name associated with the server license.
     */

    public File getFile() {
        return file;
    }

    /**
     * Get the number of server license reservations.
     */

    public int getConnectionCount() {
        return reservations.size();
    }

    /**
     * Get the state of this licence.
     */

    public int getState() {
        return state;
    }

    /**
     * Get the host of the user currently using this license.
     */

    public String getHost() {
        return host;
    }

    /**
     * Get the address of the user currently using this license.
     */

    public String getAddress() {
        return address;
    }

}
