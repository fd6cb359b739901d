/*
 * Defines a fixed set of property keys as public constants of one class, each told apart only by
 * its name string.
 */
package com.alvozo.banner;

import java.io.Serializable;

public class BannerProperty implements Serializable {

    String name;

    /**
     * Package-private, so only code in this package can create keys; elsewhere the constants are
     * the only instances.
     */
    BannerProperty(String name) {
        this.name = name;
    }

    public static final BannerProperty FONT = new BannerProperty("FONT");
    public static final BannerProperty POINT_SIZE = new BannerProperty ("POINT_SIZE");
    public static final BannerProperty SIZE = new BannerProperty ("SIZE");
    public static final BannerProperty COLOR = new BannerProperty ("COLOR");
    public static final BannerProperty ALPHA = new BannerProperty ("ALPHA");
    public static final BannerProperty SYSTEM = new BannerProperty ("SYSTEM");
    public static final BannerProperty FORCEVIEW = new BannerProperty("FORCEVIEW");
    public static final BannerProperty FORCEPRINT = new BannerProperty("FORCEPRINT");
    public static final BannerProperty SCREENRELATIVE = new BannerProperty("SCREENRELATIVE");


    /**
     * Equality and hash go by name rather than identity, so a key read back through serialization
     * still matches its constant, e.g. a deserialized "FONT" key equals FONT and finds the same
     * map entry.
     */
    public boolean equals(Object property) {
        if (property instanceof BannerProperty) {
            BannerProperty other = (BannerProperty) property;
            if (name.equals(other.name)) return true;
        }
        return false;
    }
    public int hashCode() {
        return name.hashCode();
    }
}
