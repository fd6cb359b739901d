/*
 * Runs the finder's search on the background thread and yields the outcome as a Boolean.
 */
package com.alvozo.client;

class BooleanTask extends BackgroundTask {
    private final TextFinder source;

    BooleanTask(TextFinder source) {
        this.source = source;
    }

    public Object compute() {
        return new Boolean(source.runSearch());
    }
}
