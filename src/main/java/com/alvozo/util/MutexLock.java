/*
 * Wraps a held Mutex so that release() or finalization gives it back, while the held flag stops
 * any later call from releasing it a second time.
 */
package com.alvozo.util;

public class MutexLock {
    Mutex mutex;
    boolean held;

    MutexLock(Mutex m) {
        mutex = m;
        held = true;
    }

    public synchronized void release() {
        if (held) {
            mutex.release();
        }
        held = false;
    }

    public void finalize() {
        if (held) {
            mutex.release();
        }
        held = false;
    }
}
