package com.alvozo.license;

/**
 * An exception relating to licensing.
 */

public class LicenseException extends Exception {

    /**
     * Constructor.
     */

    public LicenseException() {
    }

    /**
     * Constructor.
     */

    public LicenseException(String license) {
        super(license);
    }

}
