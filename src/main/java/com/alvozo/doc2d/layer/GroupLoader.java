/*
 * Runs a daemon thread that takes group ids from a shared queue, fetches each group from a
 * GroupCache and stores it as a GroupSlot in a SlotTable, notifying threads that wait on that
 * table. The constructor starts the thread at once. cancel sets the stop flag and interrupts, and
 * any InterruptedException ends run. When both locks are held, the table is locked before the
 * queue, the same order Layer.loadGroup uses.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.doc2d.GroupCache;
import com.alvozo.util.Status;

import java.rmi.RemoteException;
import java.util.LinkedList;

class GroupLoader extends Thread {

    GroupCache groupCache;

    LinkedList queue;

    SlotTable cache;

    Boolean stopped;

    public GroupLoader(GroupCache groupCache, LinkedList queue, SlotTable cache) {
        super();
        this.groupCache = groupCache;
        this.queue = queue;
        this.cache = cache;
        stopped = Boolean.FALSE;
        setDaemon(true);
        start();
    }

    public void cancel() {
        stopped = Boolean.TRUE;
        interrupt();
    }

    public void run() {
        try {
            while (!stopped) {
                Integer id;
                boolean load;
                do {
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            // Sleeps until an id is queued; a wake-up on an empty queue is handled
                            // below, where it yields a null id and another pass.
                            queue.wait();
                        }
                    }
                    synchronized (cache) {
                        synchronized (queue) {
                            // Waking table waiters when the queue is empty lets a blocked
                            // loadGroup recheck its slot and requeue its id if a clear removed it.
                            if (queue.isEmpty()) {
                                cache.notifyAll();
                            }
                            id = queue.isEmpty() ? null : (Integer)queue.removeFirst();
                        }
                        // Ids already present in the table are dropped without a fetch, and
                        // waiters are still woken.
                        if (id == null || cache.contains(id)) {
                            load = false;
                            cache.notifyAll();
                        } else {
                            load = true;
                        }
                    }
                } while (!load);

                try {
                    ObjectGroup group = groupCache.getGroup(id);
                    GroupSlot lg = new GroupSlot(id,group);
                    synchronized (cache) {
                        cache.put(lg);
                        cache.notifyAll();
                    }
                } catch (RemoteException e) {
                    Status.log(1,"RemoteException on GroupCache");
                    e.printStackTrace();
                }
                synchronized (queue) {
                    queue.wait(2);
                }
            }
        } catch (InterruptedException ex) {
        }
    }
}
