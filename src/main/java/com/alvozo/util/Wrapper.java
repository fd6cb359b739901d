package com.alvozo.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Wrapper object is a wrapper for a remote object which is accessed from a client.
 * Wrapper objects can hold any remote or serializable object.  If a remote object is held
 * then the Wrapper object replaces it with a special Wrapper proxy object.  Otherwise, the
 * object is serialized and transmitted to the client and re-instantiated there.
 */
public interface Wrapper extends Remote {
    public byte[] invoke (String methodName, String [] paramTypeList, Object [] args)
        throws Exception;
	public Object getWrappee () throws RemoteException;
}
