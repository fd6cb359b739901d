/*
 * Wraps an int column number as a serializable value that compares by number and uses the number
 * itself as hash code.
 */
package com.alvozo.banner;

import java.io.Serializable;
import java.util.Vector;

public class ColumnIndex implements Serializable {

    int value;

    /**
     * Returns a new vector holding the indices 0 through 13, in order.
     */
    public static Vector createAll() {
        Vector all = new Vector();
        for (int i = 0; i < 14; i++) {
            all.add(new ColumnIndex(i));
        }
        return all;
    }

    public ColumnIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean equals(Object column) {
        if (column instanceof ColumnIndex) {
            ColumnIndex other = (ColumnIndex) column;
            if (this.value == other.value) return true;
        }
        return false;
    }
    public int hashCode() {
        return value;
    }
}
