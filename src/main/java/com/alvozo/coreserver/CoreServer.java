package com.alvozo.coreserver;

import com.alvozo.appserver.FilterSearchProperties;
import com.alvozo.util.LogEvent;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
    The interface implemented by a server-side core server.
*/
public interface CoreServer extends java.rmi.Remote
{
    public static final String USER_ID_KEY = "USER ID";
    public static final String LOGIN_DATE_KEY = "LOGIN_DATE";
    public static final String LICENSE_ID_KEY = "LICENSE_ID";
    public static final String PERMISSIONS_KEY = "PERMISSIONS";
    public static final String HOST_KEY = "HOST";
    public static final String LOAD_KEY = "LOAD";
    public static final String CLIENT_COUNT_KEY = "CLIENT_COUNT";
    public static final String TOTAL_MEMORY_KEY = "TOTAL_MEMORY";
    public static final String FREE_MEMORY_KEY = "FREE_MEMORY";

    public long getId()
        throws java.rmi.RemoteException;
    
    /**
        Gets the name of the server.
        @return the name.
    */   
    public String getName()
        throws java.rmi.RemoteException;

    /**
        Gets the Edition of core Server
        @return the edition.
    */   
    public String getEdition()
        throws java.rmi.RemoteException;
        
    /**
        Gets the properties that describe this server.
        @return the properties.
    */
    public Map getServerProperties()
        throws java.rmi.RemoteException;

    public Vector getClientList()
            throws java.rmi.
            RemoteException;


    /**
        Gets the peak number of connections.
        @return the peak number of connections
    */
    public int getPeakConnections()
        throws java.rmi.RemoteException;

    /**
        Starts reading a logfile from its start.
        @param filter The filter for the events to read.
        @return true if the log file was opened.
        @see readNextEvent()
    */
    public boolean readFromStartOfLogFile(FilterSearchProperties filter)
        throws java.rmi.RemoteException;

    /**
        Reads the next log event.
        @return The next log event, or null if there are no more events.
    */
    public LogEvent readNextEvent()
        throws java.rmi.RemoteException;

    public void closeCoreServer()
        throws java.rmi.RemoteException;

    /**
        Logs into the core server.
        @return The connection.
    */
    public Connection connect(Properties p)
        throws Exception;

}
