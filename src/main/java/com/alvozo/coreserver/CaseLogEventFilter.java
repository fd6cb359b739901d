package com.alvozo.coreserver;

import com.alvozo.util.LogEvent;

/**
 * Accepts events containing the server's search string, matching case.
 */
public class CaseLogEventFilter implements LogEventFilter {
    private final CoreServerImpl server;

    public CaseLogEventFilter(CoreServerImpl server) {
        this.server = server;
    }

    public boolean accepts(LogEvent log) {
        return log.containsCase(server.searchString);
    }
}
