/*
 * Remote list interface for Java RMI that queues objects at either end, removes from the front,
 * and checks or clears the contents; every call may fail with RemoteException.
 */
package com.alvozo.doc2d.layer.raster;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface RemoteRequestList extends Remote {
    public boolean addAll(Collection collection) throws RemoteException;
    public void addFirst(Object o) throws RemoteException;
    public void addLast(Object o) throws RemoteException;
    public void clear() throws RemoteException;
    public Object removeFirst() throws RemoteException;
    public boolean isEmpty() throws RemoteException;
}
