package com.alvozo.util;

/**
 * This class provides a debugging output method.
 */
public class Debug {

    /**
     * This method prints the message to standard error.
     */
    public static void out(String msg) {
        System.err.println(msg);
    }
}
