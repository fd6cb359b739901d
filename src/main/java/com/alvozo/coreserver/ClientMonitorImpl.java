/*
 * A remote object bound to one ConnectionImpl. When no client holds a reference to it any longer,
 * unreferenced disconnects that connection.
 */
package com.alvozo.coreserver;

import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

/**
    The implementation of ClientMonitor.
*/
public class ClientMonitorImpl extends UnicastRemoteObject implements
    ClientMonitor, Unreferenced {
    ConnectionImpl c;


    public ClientMonitorImpl(ConnectionImpl client) throws Exception
    {
        c = client;
    }

    public void unreferenced()
    {
        try
        {
            // Any failure is ignored, because no caller is left to receive it.
            c.disconnect();
        }
        catch (Exception ex)
        {
            /*  something weird happened while disconnecting, ignore it. */
        }
    }

}
