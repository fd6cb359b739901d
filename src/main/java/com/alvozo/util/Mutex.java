/*
 * Counting lock that lets at most limit threads hold it at once. When it is full, obtain blocks,
 * and each release hands its slot straight to the thread that has waited longest, so waiters are
 * served in the order they arrived.
 */
package com.alvozo.util;

import java.util.LinkedList;

public class Mutex {
    LinkedList waiters;
    int holders;
    int limit;

    public Mutex(int value) {
        waiters = new LinkedList();
        limit = value;
        holders = 0;
    }

    public synchronized MutexLock obtain() throws InterruptedException {
        if (holders >= limit) {
            Thread t = Thread.currentThread();
            // New waiters go on the front and release takes from the back, which gives first-in
            // first-out order. A waiter only stops waiting once release has removed it from the
            // list.
            waiters.addFirst(t);
            try {
                do {
                    wait();
                } while (waiters.contains(t));
            } catch (InterruptedException e) {
                if (!waiters.remove(t))
                    release(); //slot was already passed to this thread
                throw e;
            }
        } else {
            holders++;
        }
        return new MutexLock(this);
    }

    synchronized void release() {
        holders--;
        if (holders < 0)
            throw new IllegalStateException("Mutex underflow");
        if (!waiters.isEmpty()) {
            Thread t = (Thread) waiters.getLast();
            if (t != null) {
                waiters.remove(t); //pick the longest waiting thread
                holders++; //the slot passes directly to the removed thread
                notifyAll(); //wake all waiters; only the removed thread proceeds
            }
        }
    }

    public int getLoad() {
        return waiters.size() + holders;
    }

    /**
     * Keeps retrying through interrupts until a lock is obtained.
     */
    public static MutexLock obtain(Mutex l) {
        MutexLock lock = null;
        while (lock == null) {
            try {
                lock = l.obtain();
            } catch (InterruptedException e) {
            }
        }
        return lock;
    }
}
