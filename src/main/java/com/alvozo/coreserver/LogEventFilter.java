package com.alvozo.coreserver;

import com.alvozo.util.LogEvent;

/**
 * Decides whether a log event passes.
 */
public interface LogEventFilter
{
    public boolean accepts(LogEvent log);
}
