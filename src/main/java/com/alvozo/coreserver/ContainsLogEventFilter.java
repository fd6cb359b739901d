/*
 * Accepts a log event when it contains the server's search string, which is read from the server
 * on each call.
 */
package com.alvozo.coreserver;

import com.alvozo.util.LogEvent;

/**
 * Accepts events containing the server's search string.
 */
public class ContainsLogEventFilter implements LogEventFilter {
    private final CoreServerImpl server;

    public ContainsLogEventFilter(CoreServerImpl server) {
        this.server = server;
    }

    public boolean accepts(LogEvent log) {
        return log.contains(server.searchString);
    }
}
