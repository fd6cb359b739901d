package com.alvozo.license;

import java.io.File;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A license record.
 */

public class LicenseRecord implements Serializable {

    /** Record state */

    public static final int STATE_UNUSED = 0;

    public static final int STATE_EXPIRED = 1;

    public static final int STATE_ACTIVE = 2;

    /** Standard license types */

    public static final String TYPE_2D = "2D";

    public static final String TYPE_3D = "3D";

    public static final String TYPE_3D_PLUS = "3D+";

    /** Standard license categories */

    public static final String TYPE_STANDARD = "Standard";

    public static final String TYPE_TECHNICAL = "Technical";

    /**
     * The state of the record. This is unused, expired or active. If it is
     * expired and the timeout has passed it will be automatically changed to
     * unused
     */

    int state;

    /** The file name. */

    File file;

    /** The name of the record. */

    String name;

    /** The lease object used to monitor the license record */

    Lease lease;

    /** The map of reservations */

    Map reservations;

    /** A set of string giving the licensed features. */

    Set features;

    /** Last time used in milliseconds from midnight 1st Jan 1970. */

    long lastUsed;

    /** Timeout in seconds. */

    int timeout;

    /** The user who reserved the license. */

    String reservedBy;

    /** The license type. */

    String type;

    /** The license category i.e. standard or technical. */

    String category;

    /**
     * Constructor.
     */

    LicenseRecord(File file, String name, Set features, int timeout,
            String category, String type) {
        this.file = file;
        this.name = name;
        this.features = features;
        this.timeout = timeout;
        this.category = category;
        this.type = type;
        state = STATE_UNUSED;
        reservedBy = null;
        reservations = new HashMap();
    }

    /**
     * Start a reservation on a license. Assumes that this license can be
     * reserved.
     */

    public void reserve(Reservation reservation, String user) {
        reservedBy = new String(user);
        try {
            lease = new LeaseImpl(this);
        } catch (RemoteException ex) {
            throw new RuntimeException(
                    "Error reserving license:" + ex.toString());
        }
        reservations.put(new Integer(reservation.slot), reservation);
        lastUsed = System.currentTimeMillis();
        state = STATE_ACTIVE;
    }

    /**
     * Add a reservation reference to this license.
     */

    public void addReservation(Reservation reservation) {
        try {
            if (lease == null) {
                lease = new LeaseImpl(this);
            } else {
                lease.add();
            }
        } catch (RemoteException ex) {
        }
        reservations.put(new Integer(reservation.slot), reservation);
        lastUsed = System.currentTimeMillis();
        state = STATE_ACTIVE;
    }

    /**
     * Get the set of licensed features.
     */

    public Set getFeatures() {
        return features;
    }

    /**
     * Get the license type.
     */

    public String getType() {
        return type;
    }

    /**
     * Get the file name.
     */

    public File getFile() {
        return file;
    }

    /**
     * Get the timeout.
     */

    public int getTimeout() {
        return timeout;
    }

    /**
     * Check whether this record has all the required features.
     */

    public boolean hasFeatures(Set targetFeatures) {
        return features.containsAll(targetFeatures);
    }

    /**
     * Return one of the state values.
     */

    public int getState() {
        if (state == STATE_EXPIRED) {
            if (System.currentTimeMillis() > lastUsed + timeout * 1000) {
                state = STATE_UNUSED;
                reservations.clear();
                reservedBy = null;
            }
        }
        return state;
    }

    /**
     * Get the name of the license.
     */

    public String getName() {
        return name;
    }

    /**
     * Get the user who reserved the license.
     */

    public String getReservedBy() {
        return reservedBy;
    }

    /**
     * Get the category of the license.
     */

    public String getCategory() {
        return category;
    }

    /**
     * Check whether this record is a standard license.
     */

    public boolean isStandard() {
        if (category.equals(TYPE_STANDARD)) {
            return true;
        }
        return false;
    }

    /**
     * Release a reservation.
     */

    protected void release(int slot, boolean expire) {
        Reservation reservation = (Reservation) reservations
                .get(new Integer(slot));
        if (reservation != null) {
            reservation.detach();
            reservations.remove(new Integer(slot));
        }
        try {
            if (lease != null) {
                lease.remove();
                if (lease.getConnections() > 0) {
                    return;
                }
            }
        } catch (RemoteException ex) {
        }
        if (lease != null) {
            try {
                lease.free();
            } catch (RemoteException ex) {
            }
            lease = null;
        }
        reservations.clear();
        if (expire) {
            state = STATE_EXPIRED;
        } else {
            state = STATE_UNUSED;
        }
    }

    /**
     * Check whether the license record has a particular feature.
     */

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    /**
     * Check whether the lease is valid.
     */

    public boolean isLeaseValid() {
        try {
            return lease.isValid();
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Expire the license.
     */

    public void expire() {
        lease = null;
        Iterator iterator = reservations.keySet().iterator();
        while (iterator.hasNext()) {
            Reservation reservation = (Reservation) reservations
                    .get(iterator.next());
            if (reservation != null) {
                reservation.detach();
            }
        }
        reservations.clear();
        state = STATE_EXPIRED;
    }

}
