/*
 * Calls the owning task's prepare hook when run; TaskRunnable queues it on the Swing event thread
 * after compute finishes.
 */
package com.alvozo.client;

class PrepareRunnable implements Runnable {
    private final BackgroundTask owner;

    PrepareRunnable(BackgroundTask owner) {
        this.owner = owner;
    }

    public void run() {
        owner.prepare();
    }
}
