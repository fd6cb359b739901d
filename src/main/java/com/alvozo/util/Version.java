package com.alvozo.util;

public class Version {
    static double majorVersion = 4.0;
    static double minorVersion = 0.0;
    public static String getVersion () {
        return Double.toString (majorVersion + (minorVersion/10.0));
    }
    /**
     * Check version 2 against version 1 and return true if version 2 is compatible with
     * version 1.  The only check done is for major version numbers.  If version 2's
     * major number is equal to version 1's major version then they are considered compatible.
     *
     * @return false if the client and server versions are incompatible
     */
    public static boolean checkVersion (String version1, String version2) {
        int dotPos1 = version1.indexOf (".");
        int dotPos2 = version2.indexOf (".");

        double v2MajorNumber = 0.0;
        double major1Number = 0.0;

        try {
            if (dotPos2 == -1) {
                v2MajorNumber = Double.parseDouble (version2);
            } else {
                v2MajorNumber = Double.parseDouble (version2.substring (0, dotPos2));
            }

            if (dotPos1 == -1) {
                major1Number = Double.parseDouble (version1);
            } else {
                major1Number = Double.parseDouble (version1.substring (0, dotPos1));
            }

            if (v2MajorNumber != major1Number) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
