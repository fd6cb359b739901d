/*
 * Static registry of wrappers by key, with a parallel table of last-use times. put and renew
 * refresh the time, and a CleanupTask, scheduled once at class load, evicts stale keys from both
 * tables.
 */
package com.alvozo.util;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class WrapperHolder {
    static Hashtable wrappers = new Hashtable ();
    static Hashtable timestamps = new Hashtable ();
    static Timer cleanupTimer = new Timer ();
    static TimerTask cleanupTask = null;

    static {
        cleanupTask = new CleanupTask ();
        // First run after twenty minutes, then every ten, so an idle entry lives between twenty
        // and thirty minutes.
        cleanupTimer.schedule (cleanupTask, 1200000, 600000);
    }

	public static void clean (String uid) {
		wrappers.remove (uid);
		timestamps.remove (uid);
	}
    public static void put (String uid, Wrapper wp) {
        wrappers.put (uid, wp);
        timestamps.put (uid, new Long (System.currentTimeMillis ()));
    }
    /**
     * Touches only the timestamp, so a uid with no wrapper still gets one.
     */
    public static void renew (String uid) {
        timestamps.put (uid, new Long (System.currentTimeMillis ()));
    }
    /**
     * Missing or evicted keys throw rather than return null.
     */
    public static Wrapper get (String uid) throws Exception {
        Wrapper wp = (Wrapper)wrappers.get (uid);
        if (wp == null) {
            throw new Exception ("WrapperHolder: Can't find the Wrapper object");
        }
        return wp;
    }
}
