package com.alvozo.coreserver;

import com.alvozo.serverapi.Logger;
import com.alvozo.util.Log;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Logger that records events with the session's id and host.
 */
public class RemoteSessionLogger extends UnicastRemoteObject implements Logger {
    String sessionId;
    String host;

    public RemoteSessionLogger(String sessionId, String host) throws RemoteException {
        this.sessionId = sessionId;
        this.host = host;
    }

    /**
     * Logs the event with this session's id and host.
     */
    public void event(String s) {
        Log.event(sessionId, host, s);
    }
}
