/*
 * Connects the client either to an application server or to a wrapper server reached through a
 * session, and then opens connections along whichever path is in use. connect must run first. If
 * the setting is "true" and no app server exists yet, it builds a local in-process one; otherwise
 * it walks a semicolon-separated server list, in order or from a random start, until one server
 * answers. openConnection then relies on the state connect left behind: the appServer field, or
 * the static wrapper cache keyed by connection key. Failed lookups and opens are retried, calling
 * api.sleepMillis(500) between attempts.
 */
package com.alvozo.client;

import com.alvozo.appserver.AppServer;
import com.alvozo.appserver.AppServerImpl;
import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.CoreServerImpl;
import com.alvozo.jdl.ClientWrapperServer;
import com.alvozo.jdl.MatrixSession;
import com.alvozo.util.Converter;
import com.alvozo.util.Status;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Manages connections to the Matrix server and the wrapper server.
 * 
 */
public class ConnectionManager {

	/**
	 * The retry loops use this limit differently. lookupAppServer starts counting at 1 and makes
	 * at most 5 attempts. ensureSession and openAppServerConnection start at 0 and test with ">",
	 * so they make at most 6. openWrapperConnection tests "==" and gives up after 5.
	 */
	private static final int MAX_RETRIES = 5;
	
    /**
     * Values returned by parseServerSelectionMode and handed to selectServer and nextServer.
     */
    private static final int MODE_SEQUENTIAL = 1;
    private static final int MODE_RANDOM = 2;
    
    /**************************************************
     * The cache holds a collection of wrapper servers.
     **************************************************/
    private static HashMap wrapperCache = new HashMap();
        
    /**
     * Chooses the path for connect and openConnection. configure and the setter change it, and
     * connect forces it to true when it builds the local app server.
     */
    private boolean useAppServer = false;
    private String serverList = null;
    
    private MatrixSession session = null;

    private AppServer appServer = null;
		
    /**
     * selectServer rebuilds this list on each connect. currentIndex is the server being tried, and
     * lastIndex is where the walk started, which random mode uses to stop after one full lap.
     */
    private ArrayList serverUrls = null;
    private int currentIndex = 0;
    private int lastIndex = 0;
    
    public ConnectionManager() {
    }

    public void configure(boolean useAppServerValue, String theServerList) {
        useAppServer = useAppServerValue;
        serverList = theServerList;
    }

    public void setServerList(String theList) {
        serverList = theList;
    }

    public String getServerList() {
        return serverList;
    }

    public void setUseAppServer(boolean value) {
        useAppServer = value;
    }

    public boolean isUseAppServer() {
        return useAppServer;
    }

	/****************************************************************************
	 * Create the interface to the application server
	 ****************************************************************************/
	public boolean connect(String appServerSetting, String serverSelectionMode, Integer connectionKey, DocumentApi api) throws IOException, Exception {
        boolean useAppServerSetting = parseBooleanSetting(appServerSetting);

		// The local branch returns at once without reading the server list. On later calls
		// appServer is non-null, so this branch is skipped.
		if (appServer == null && useAppServerSetting) {
            Status.update("Client", 1, "ContactAppServer");
			appServer = new AppServerImpl();
			CoreServerImpl coreServer = new CoreServerImpl();
			appServer.addCoreServer(coreServer, coreServer, InetAddress.getLocalHost(), false);
			useAppServer = true;
			return true;
		}

		// Each IOException moves on to the next server, and once the list is exhausted the last
		// exception is rethrown. With a null or empty list the loop never runs and false is
		// returned. Example: "a;b;c" in sequential mode tries a, then b, then c, then rethrows c's
		// failure.
		boolean connected = false;
        int serverSelectionModeSetting = parseServerSelectionMode(serverSelectionMode);
		String serverUrl = selectServer(serverSelectionModeSetting);
        while (!connected && serverUrl != null) {
			try {
				if (useAppServer) {
					connected = lookupAppServer(serverUrl, api);
	            }
				else {
	                connected = ensureSession(serverUrl, connectionKey, api);
				}
			}
			catch (IOException exception) {
                Status.update("Client", 1, "");
				serverUrl = nextServer(serverSelectionModeSetting);
				if (serverUrl == null) {
					throw exception;
                }
			}
		}

		return connected;
    }

    public Connection openConnection(Properties connectionProperties, Integer connectionKey, DocumentApi api) throws RemoteException, IOException, Exception {
        //
        // Obtain a new connection object.
        //
        Connection conn = null;

        // RemoteException is a subclass of IOException. Only it clears the status before being
        // rethrown; other exceptions pass up untouched.
        try {
            if (useAppServer) {
                conn = openAppServerConnection(connectionProperties, api);
			}
			else {
                conn = openWrapperConnection(connectionProperties, connectionKey, api);
			}
		}
        catch (RemoteException exception) {
            Status.update("Client", 1, "");
            throw exception;
        }

        return conn;
	}

    private boolean parseBooleanSetting(String appServerSetting) {
        // The match is exact and case-sensitive, so "TRUE" counts as false; a null setting throws
        // NullPointerException here.
        return appServerSetting.equals("true");
    }

    private int parseServerSelectionMode(String serverSelectionMode) {
        // Case is ignored, so "Random" selects random mode. Any unrecognised text falls back to
        // sequential.
        if (serverSelectionMode.compareToIgnoreCase("sequential") == 0) {
            return MODE_SEQUENTIAL;
        } else if (serverSelectionMode.compareToIgnoreCase("random") == 0) {
            return MODE_RANDOM;
        }
        return MODE_SEQUENTIAL;
    }

    private String selectServer(int serverSelectionModeSetting) {
        // StringTokenizer skips empty tokens between adjacent separators, and blank tokens are
        // dropped after trimming. Example: " a ; ;b" yields [a, b].
        if ((serverList != null) && (serverList.length() > 0)) {
            String firstUrl = null;
            serverUrls = new ArrayList();
            StringTokenizer tok = new StringTokenizer(serverList, ";");
            for (int i = 0, n = tok.countTokens(); i < n; i++) {
                String url = tok.nextToken();
                if (url != null) {
                    url = url.trim();
                    if (url.length() > 0) {
                        serverUrls.add(url);
                    }
                }
            }

            serverUrls.trimToSize();
            int totalUrls = serverUrls.size();

            if (totalUrls > 0) {
                if (serverSelectionModeSetting == MODE_SEQUENTIAL) {
                    lastIndex = 0;
                }
                if (serverSelectionModeSetting == MODE_RANDOM) {
                    if (totalUrls == 1) {
                        lastIndex = 0;
                    } else {
                        // Picks a start in the range 0 to totalUrls-1, so successive connects
                        // spread across the servers.
                        lastIndex = (new Random()).nextInt(totalUrls);
                    }
                }
                currentIndex = lastIndex;
                return (String)serverUrls.get(currentIndex);
            }
        }
        return null;
    }

    private String nextServer(int serverSelectionModeSetting) {
        // Requires serverUrls to have been filled by selectServer; connect only calls this after
        // selectServer returned a URL.
        int totalUrls = serverUrls.size();
        String nextServerUrl = null;

        // Sequential mode steps forward and returns null past the end, without wrapping.
        if (serverSelectionModeSetting == MODE_SEQUENTIAL) {
            currentIndex++;

            if (currentIndex < totalUrls) {
                nextServerUrl = (String)serverUrls.get(currentIndex);
            }
            return nextServerUrl;
        }

        if (serverSelectionModeSetting == MODE_RANDOM) {
            // Random mode wraps around and stops when it comes back to the start. Example with 3
            // URLs starting at 1: tries 1, then 2, then 0; the next step lands on 1 == lastIndex
            // and returns null.
            currentIndex++;

            if (currentIndex == totalUrls) {
                currentIndex = 0;
            }

            if (currentIndex != lastIndex) {
                nextServerUrl = (String)serverUrls.get(currentIndex);
            }
            return nextServerUrl;
        }
        return null;
    }

    private boolean lookupAppServer(String serverUrl, DocumentApi api) throws IOException, Exception {
        // Once a stub is held no lookup is done and true is returned, so the lookup happens only
        // once per manager.
        if (appServer == null) {
            Status.update("Client", 1, "ContactAppServer");

            //
            // Retrieve the remote server stub.
            //
            boolean isRetry = true;
            int retries = 1;
            while (isRetry) {
				try {
					appServer = (AppServer)Naming.lookup(serverUrl);
					isRetry = false;
				}
				catch (IOException exception) {
					//
					// Retry the lookup until it either succeeds or has
					// failed MAX_RETRIES times.
					//
                    String message = "Failure on Naming.lookup.  Retrying: " + retries;
                    Status.log(2, message);
					// Clearing the field keeps a failed attempt from leaving a stale stub behind,
					// which the final non-null check relies on.
					appServer = null;
					System.gc();
					//
					// Pause briefly before retrying.
					//
                    api.sleepMillis(500);
					if (++retries > MAX_RETRIES) {
						throw exception;
                    }
                }
            }
		}

        return (appServer != null);
    }

    private boolean ensureSession(String server, Integer connectionKey, DocumentApi api) throws IOException, Exception {
        // A wrapper already cached under this key skips session creation entirely. Otherwise a
        // session is created for the given URL, a wrapper is allocated from it and cached under
        // the key.
        ClientWrapperServer wrapper = getWrapper(connectionKey);
		if (wrapper == null) {
            Status.update("Client", 1, "ContactAppServer");

            //
            // Retrieve the remote server stub.
            //
            boolean isRetry = true;
            int retries = 0;
            while (isRetry) {
				try {
					session = MatrixSession.create(server);
					isRetry = false;
				}
				catch (IOException exception) {
					//
					// Retry the session creation until it either succeeds or
					// has failed more than MAX_RETRIES times.
					//
                    String message = "Failure on Naming.lookup.  Retrying: " + retries;
                    Status.log(2, message);
					System.gc();
					//
					// Pause briefly before retrying.
					//
                    api.sleepMillis(500);
					if (++retries > MAX_RETRIES) {
						throw exception;
                    }
                }
            }

            // Reached only after create succeeded, because the loop either breaks on success or
            // throws. The session field keeps just the most recent session.
            wrapper = session.getInterface().allocClientWrapperServer(session);
            wrapperCache.put(connectionKey, wrapper);
        }
        return (wrapper != null);
    }

    private Connection openAppServerConnection(Properties connectionProperties, DocumentApi api) throws IOException, Exception {
        Connection conn = null;
        boolean isRetry = true;
        int retries = 0;
        while (isRetry) {
            try {
                // Requires appServer to have been set by connect. IOExceptions are retried, and
                // the last one is rethrown after the sixth failure.
                conn = appServer.openConnection(connectionProperties);
                isRetry = false;
            } catch (IOException exception) {
                //
                // Retry the operation until it either succeeds or has
                // failed more than MAX_RETRIES times.
                //
                String message = "Failure opening connection.  Retrying: " + retries;
                Status.log(2, message);
                System.gc();
                //
                // Pause briefly before retrying.
                //
                api.sleepMillis(500);
                if (++retries > MAX_RETRIES) {
                    throw exception;
                }
            }
        }
        return conn;
    }

    private Connection openWrapperConnection(Properties connectionProperties, Integer connectionKey, DocumentApi api) throws IOException, Exception {
        boolean isRetry = true;
        int retries = 0;
        Connection conn = null;
        // The wrapper must already be cached under this key by connect, since it is used without a
        // null check.
        ClientWrapperServer wrapper = getWrapper(connectionKey);
        // The properties are serialized once and the same bytes are resent on each attempt.
        byte[] propertyBytes = Converter.objectToByteArray(connectionProperties);
        while (isRetry) {
            byte[] connectionBytes = wrapper.openConnection(propertyBytes);
            // The wrapper answers with a serialized Connection, and a null result counts as a
            // failure. After 5 null results this method returns null rather than throwing, and
            // exceptions from the wrapper are not caught here.
            conn = (Connection)Converter.byteArrayToObject(connectionBytes);
			if (conn != null) {
				isRetry = false;
            } else {
                String message = "Failure opening connection.  Retrying: " + retries;
                Status.log(2, message);

                System.gc();
                //
                // Pause briefly before retrying.
                //
                api.sleepMillis(500);
                retries++;
                if (retries == MAX_RETRIES) {
                    isRetry = false;
                }
            }
        }
        return conn;
    }

    public static ClientWrapperServer getWrapper(Integer key) {
        // Returns null when no wrapper has been cached under the key.
        return (ClientWrapperServer)wrapperCache.get(key);
    }
}
