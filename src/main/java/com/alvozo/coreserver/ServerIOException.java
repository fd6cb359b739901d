package com.alvozo.coreserver;

import java.io.IOException;

/**
 * An IOException subtype that can be caught on its own, built with or without a detail message.
 */
public class ServerIOException extends IOException {
    public ServerIOException() {
        super();
    }
    public ServerIOException(String s) {
        super(s);
    }
}
