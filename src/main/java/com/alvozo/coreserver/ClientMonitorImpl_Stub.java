/*
 * The client-side proxy for ClientMonitorImpl. It adds no methods of its own and only wraps the
 * RemoteRef that reaches the server object.
 */
package com.alvozo.coreserver;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
     The stub (proxy) for ClientMonitorImpl.
*/

final public class ClientMonitorImpl_Stub extends RemoteStub implements
                                            ClientMonitor, java.rmi.Remote {
    private static final long serialVersionUID =  2;

    // constructors
    public ClientMonitorImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

}
