package com.alvozo.serverapi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * the Logger interface provides a single event method so that logging
 * events can be sent back to a c/s client
 */
public interface Logger extends Remote {
    /**
     * event - this method is used to send logging information back to a c/s
     * client.
     * @param event the string version of the event
     * @throws RemoteException - this method uses RMI
     */
    public void event(String event) throws RemoteException;
}
