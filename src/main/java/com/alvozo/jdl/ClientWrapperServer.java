/*
 * RMI remote interface for calling methods on server-side wrappers by registry key, with arguments
 * and results carried as serialized byte arrays. It also opens a connection and releases or renews
 * a wrapper.
 */
package com.alvozo.jdl;

public interface ClientWrapperServer extends java.rmi.Remote
{
        short get_dummy()
            throws java.rmi.RemoteException;
        byte[] invoke(String regKey, String methodName, String[] parameterTypes, byte[] parameters)
            throws java.rmi.RemoteException;
        byte[] openConnection(byte[] connectKeyBytes)
            throws java.rmi.RemoteException;
        void releaseWrapper(String key)
            throws java.rmi.RemoteException;
        void renewWrapper(String key)
            throws java.rmi.RemoteException;
}
