/*
 * Worker-thread body of a BackgroundTask: it computes, stores the result, clears the holder, then
 * queues the follow-up on the Swing event thread.
 */
package com.alvozo.client;

import javax.swing.SwingUtilities;

class TaskRunnable implements Runnable {
    private final Runnable next;
    private final BackgroundTask owner;

    TaskRunnable(BackgroundTask owner, Runnable next) {
        this.owner = owner;
        this.next = next;
    }

    public void run() {
        try {
            Object result = owner.compute();
            BackgroundTask.storeResult(owner, result);
        } finally {
            // Cleared in finally so get stops waiting even when compute throws; in that case the
            // exception skips invokeLater, and the follow-up never runs.
            BackgroundTask.getWorker(owner).clear();
        }
        SwingUtilities.invokeLater(next);
    }
}
