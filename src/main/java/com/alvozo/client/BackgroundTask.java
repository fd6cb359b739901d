/*
 * Runs compute on a thread created in the constructor, stores its return value, then queues
 * prepare on the Swing event thread. The ThreadHolder acts as the shared completion flag.
 * TaskRunnable clears it when compute ends and cancel clears it early, while get joins the held
 * thread until it reads null. Call start once after construction.
 */
package com.alvozo.client;

abstract class BackgroundTask {
    private Object result;
    private ThreadHolder worker;
    protected synchronized Object getResult() {
        return result;
    }
    private synchronized void setResult (Object result) {
        this.result = result;
    }

    public abstract Object compute();
    public void prepare() {}

    /**
     * Interrupts the worker and clears the holder so waiting get calls return; compute stops only
     * if it reacts to interruption.
     */
    public void cancel() {
        Thread current = worker.getThread();
        if (current != null) {
            current.interrupt();
        }
        worker.clear();
    }

    /**
     * Returns the stored result once the holder is cleared; after cancel that may be null. An
     * interrupted caller gets its interrupt flag restored and receives null.
     */
    public Object get() {
        while (true) {
            Thread current = worker.getThread();
            if (current == null) {
                return getResult();
            }
            try {
                current.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public BackgroundTask() {
        Runnable prepare = new PrepareRunnable(this);
        Runnable runnable = new TaskRunnable(this, prepare);
        Thread thread = new Thread(runnable);
        this.worker = new ThreadHolder(thread);
    }

    public void start() {
        Thread thread = worker.getThread();
        if (thread != null) {
            thread.start();
        }
    }

    static void storeResult(BackgroundTask task, Object result) {
        task.setResult (result);
    }

    static ThreadHolder getWorker(BackgroundTask task) {
        return task.worker;
    }
}
