/*
 * Decides whether a log event passes by turning its event into a string key through
 * Log.getStringKey, then looking that key up in the server's search properties.
 */
package com.alvozo.coreserver;

import com.alvozo.util.Log;
import com.alvozo.util.LogEvent;

/**
 * Filters log events by the server's configured filter values.
 */
public class ConfigLogEventFilter implements LogEventFilter {
    private final CoreServerImpl server;

    public ConfigLogEventFilter(CoreServerImpl server) {
        this.server = server;
    }

    public boolean accepts(LogEvent log) {
        boolean forward = false;
        String stringKey = Log.getStringKey(log.getEvent());
        // Events with no string key are rejected, because forward keeps its false default.
        if(stringKey !=  null) {
            forward = server.searchProperties.getFilterValue(stringKey);
        }
        return forward;
    }
}
