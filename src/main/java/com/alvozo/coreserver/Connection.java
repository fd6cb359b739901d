package com.alvozo.coreserver;

import com.alvozo.serverapi.ClientFile;

import java.util.Properties;

/**
    The interface implemented by a server-side connection object.
*/
public interface Connection extends java.rmi.Remote
{

    /**
        Creates a ClientMonitor for the client.
        @return the ClientMonitor.
    */
    public ClientMonitor createMonitor()
        throws Exception;

    /**
        Logs into the core-server.
        @return the remote session.
    */
    public RemoteSessionApi login(Properties props,ClientFile siblings[])
        throws Exception;

    /**
        Notifies the server that the client would like to disconnect.
    */
    public void disconnect()
        throws Exception;

    /**
        Gets the version of the server/client.
    */
    public String getVersion()
        throws java.rmi.RemoteException;

    /**
      * A round trip communication call to check validity of connection
      */
    public void ping() throws java.rmi.RemoteException;

}
