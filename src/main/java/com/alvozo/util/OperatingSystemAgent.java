/*
 * Classifies the running Windows version by splitting the os.name system property on whitespace
 * and comparing its first and second tokens.
 */
package com.alvozo.util;

import java.util.StringTokenizer;

public class OperatingSystemAgent {
    public static boolean isWindows() {
        return new StringTokenizer(getOsName()).nextToken().equals("Windows");
    }

    public static boolean isWindows9x() {
        // Returns true also for Windows ME.
        StringTokenizer st = new StringTokenizer(getOsName());
        if (st.nextToken().equals("Windows")) {
            // When os.name is just "Windows" with no second token, this nextToken call throws
            // NoSuchElementException.
            String name = st.nextToken();
            if (name.equals("95") || name.equals("98") || name.equals("Me")) {
                return true;
            }
        }

        return false;
    }

    public static boolean isWindows2000() {
        StringTokenizer st = new StringTokenizer(getOsName());
        // The && reads the second token only when the first is "Windows": "Windows 2000" gives
        // true, "Windows XP" gives false.
        if (st.nextToken().equals("Windows")
                && st.nextToken().equals("2000")) {
            return true;
        }
        return false;
    }

    private static String getOsName() {
        return System.getProperty("os.name");
    }
}
