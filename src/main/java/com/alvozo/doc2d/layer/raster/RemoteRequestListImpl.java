/*
 * Keeps a queue of arbitrary objects that remote clients fill and drain over RMI, with each list
 * call synchronized on this exported object.
 */
package com.alvozo.doc2d.layer.raster;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Collection;
import java.util.LinkedList;

public class RemoteRequestListImpl 
    extends UnicastRemoteObject 
    implements RemoteRequestList, Unreferenced {

    /**
     * Front of the list is the next item removeFirst hands out, so addFirst jumps the queue.
     */
    private LinkedList items = new LinkedList();
    
    public RemoteRequestListImpl() throws RemoteException {
        super();
    }

    public synchronized boolean addAll(Collection collection) throws RemoteException {
        return items.addAll(collection);
    }

    public synchronized void addFirst(Object o) throws RemoteException {
        items.addFirst(o);
    }

    public synchronized void addLast(Object o) throws RemoteException {
        items.addLast(o);
    }

    public synchronized void clear() throws RemoteException {
        items.clear();
    }

    /**
     * Returns null when empty instead of throwing; the check and removal share one lock, so no
     * other call drains the list in between.
     */
    public synchronized Object removeFirst() throws RemoteException {
        if (!isEmpty()) 
            return items.removeFirst();
        else
            return null;
    }

    public synchronized boolean isEmpty() throws RemoteException {
        return items.isEmpty();
    }

    /**
     * The RMI runtime calls this once no remote client still references the object; pending items
     * are discarded.
     */
    public void unreferenced() {
        if (items != null) 
            items.clear();
        items = null;
    }
}
