package com.alvozo.appserver;

import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.CoreServer;
import com.alvozo.util.WrapperFactory;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * This is the public interface for the application server.
 */
public interface AppServer extends Remote
{
  /**
   * Registers a core server with the App Server.
   *
   * @param newServer The interface for the core server that is a reference
   * object for the App Server to communicate with the core server.
   * @param browseableServer The interface for the core server that the App
   * Server should return to clients who are connecting.
   * @param coreServerPublicHostname The public address of the core server.
   * @param isSSL Whether the core server uses SSL.
   * @throws RemoteException
   * @return An ID that identifies the registered core server.
   */
  public String addCoreServer(CoreServer newServer, CoreServer browseableServer,
                              InetAddress coreServerPublicHostname, boolean isSSL) throws RemoteException;

  /**
   * Returns a Connection interface to which the user can use to interact with
   * the database.
   *
   * @param connectProperties The properties necessary to connect to the app
   * server.
   * @return A Connection interface that can be used to interact with the
   * database.
   */
  public Connection openConnection(Properties connectProperties) throws Exception;

  /**
   * This method returns the WrapperFactory of the App Server.
   *
   * @throws RemoteException
   * @return the wrapper factory
   */
  public WrapperFactory getWrapperFactory() throws RemoteException;

  /**
   * This can be used to guarantee unique core server IDs.
   *
   * @throws RemoteException
   * @return a unique core server ID
   */
  public long getUniqueCoreServerId() throws RemoteException;
}
