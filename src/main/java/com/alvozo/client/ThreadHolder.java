/*
 * Synchronized slot for a worker thread; BackgroundTask treats a cleared, null slot as finished or
 * cancelled.
 */
package com.alvozo.client;

public class ThreadHolder {
    private Thread thread;

    public ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    public synchronized Thread getThread() {
        return thread;
    }

    public synchronized void clear() {
        thread = null;
    }
}
