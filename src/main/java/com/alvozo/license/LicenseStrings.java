package com.alvozo.license;

import com.alvozo.util.Config;
import com.alvozo.util.Status;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class which looks up license strings in the class path.
 */

public class LicenseStrings {

    /** The resource bundle */

    static ResourceBundle bundle = null;

    /**
     * Load the resource bundle strings from the class path.
     */

    public static void load(Config config) {

        String language = config.getString("Locale.Language", "");
        String country = config.getString("Locale.Country", "");

        Locale locale = new Locale(language, country);

        bundle = null;

        try {

            bundle = ResourceBundle.getBundle("LicenseGUI", locale);

        } catch (Exception ex) {
            Status.log(1,
                    "Unable to locate LicenseGUI, using default strings");
        }
    }

    /**
     * Get a string for a given key.
     */

    public static String lookup(String key, String defaultString) {

        /** Return the default string if no strings are defined */

        if (bundle == null) {
            return defaultString;
        }

        /** Look for the given key */

        try {
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            return defaultString;
        }
    }

}
