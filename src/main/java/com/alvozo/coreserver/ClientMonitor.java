package com.alvozo.coreserver;

/**
    The monitor that is sent to a client to see if the client is alive.
*/
public interface ClientMonitor extends java.rmi.Remote
{
}
