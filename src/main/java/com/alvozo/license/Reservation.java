package com.alvozo.license;

import com.alvozo.coreserver.Connection;

import java.io.Serializable;

/**
 * A reservation for a license record.
 */

public class Reservation implements Serializable {

    /** The list index of the slot */

    int slot;

    /** The connection */

    Connection connection;

    /** The key uniquely identifying the slot */

    String key;

    /**
     * Constructor.
     */

    public Reservation(String key, int slot, Connection connection) {
        this.key = key;
        this.slot = slot;
        this.connection = connection;
    }

    /**
     * Check whether two reservations are equal.
     */

    public boolean equals(Object object) {
        if (object instanceof Reservation) {
            Reservation compare = (Reservation) object;
            if (key.equals(compare.key) && slot == compare.slot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detach the reservation from its connection.
     */

    public void detach() {
        connection = null;
    }

    /**
     * Get the hashcode.
     */

    public int hashCode() {
        return key.hashCode();
    }

}
