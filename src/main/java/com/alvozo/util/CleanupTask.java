/*
 * Periodic timer job that evicts every key whose last put or renew is more than twenty minutes
 * old, removing it from both the timestamp and wrapper tables of WrapperHolder.
 */
package com.alvozo.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

class CleanupTask extends TimerTask {
    public void run () {
        try {
            long now = System.currentTimeMillis ();
            // 1200000 ms is twenty minutes, so anything stamped before now minus twenty minutes is
            // stale.
            long noRenewAfterThisTime = now - 1200000;
            // A clone is iterated so removals from the live table cannot break the iteration.
            Set entries = ( (Hashtable)WrapperHolder.timestamps.clone ()).entrySet ();
            Iterator it = entries.iterator ();

            while (it.hasNext ()) {
                Map.Entry entry = (Map.Entry)it.next ();
                Long time = (Long)entry.getValue ();
                if (time.longValue () < noRenewAfterThisTime) {
                    Object key = entry.getKey ();
                    WrapperHolder.timestamps.remove (key);
                    WrapperHolder.wrappers.remove (key);
                }
            }
        } catch (Exception e) {
            // Catching here keeps the Timer thread alive for later runs.
            e.printStackTrace ();
        }
    }
}
