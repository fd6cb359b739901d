package com.alvozo.util;

import java.util.Date;

/**
 * This class holds an object together with a timestamp.
 */
class KeyStamp {
    /**
     * A reference to the object.
     */
    Object key;
    /**
     * The date this stamp was created or last reset.
     */
    Date date;
    /**
     * Constructor
     */
    public KeyStamp(Object key) {
        this.key=key;
        this.date=new Date();
    }
    /**
     * Returns the date this stamp was created or last reset.
     */
    public Date getDate() {
        return date;
    }
    /**
     * This method sets the date to now.
     */
    public void resetDate() {
        date=new Date();
    }
    /**
     * This method returns the object.
     */
    public Object getKey() {
        return key;
    }
}
