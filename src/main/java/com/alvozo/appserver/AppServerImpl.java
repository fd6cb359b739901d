/*
 * Acts as the RMI server object that keeps a registry of core servers and opens client connections
 * through them. The full constructor builds the CoreServersManager and wrapper factory, starts
 * AppServerPages on the same manager and config, optionally starts the web server, binds itself
 * under the configured name and then publishes itself to GenericAppServerHolder for getInstance.
 * Remote calls delegate to the manager. main hooks a stop port and then hands control to
 * AppServerLauncher.
 */
package com.alvozo.appserver;

import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.CoreServer;
import com.alvozo.jdl.bosInterface;
import com.alvozo.jdl.bosInterfaceImpl;
import com.alvozo.jdl.eMatrixServer;
import com.alvozo.util.AppServerLauncher;
import com.alvozo.util.Config;
import com.alvozo.util.GenericAppServer;
import com.alvozo.util.GenericAppServerHolder;
import com.alvozo.util.ServiceStopper;
import com.alvozo.util.Stopable;
import com.alvozo.util.WrapperFactory;
import com.alvozo.util.WrapperFactoryImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * The RMI application server. It registers core servers and opens connections
 * to them.
 */
public class AppServerImpl extends UnicastRemoteObject
  implements AppServer, GenericAppServer, eMatrixServer, Stopable
{
  /**
   * Shared with AppServerPages, so core servers added through addCoreServer are visible there as
   * well.
   */
  CoreServersManager coreServersManager;
  WrapperFactory wrapperFactory;
  /**
   * Loaded once when the class initialises and shared by every instance and by main.
   */
  static Config config = Config.load("AppServer");

  /**
   * Constructor.
   */
  public AppServerImpl(boolean test) throws RemoteException, IOException
  {
    // Only exports the object over RMI: no manager, factory, binding or holder entry is made, so
    // main uses it just as the target for ServiceStopper.
    super();
  }

  /**
   * Constructor.
   *
   * @throws RemoteException
   * @throws IOException
   */
  public AppServerImpl() throws RemoteException, IOException
  {
    super();
    coreServersManager = new CoreServersManager();
    wrapperFactory = new WrapperFactoryImpl();
    new AppServerPages(coreServersManager, config).start();
    // Off unless WebServer.Use is set, since the default is false.
    if (config.getBoolean("WebServer.Use", false))
    {
      new WebServer();
      WebServer.init();
    }
    if ( !Boolean.getBoolean("Standalone"))
    { // Register in the RMI registry unless running standalone
      // rebind replaces any object already bound under this name; if it throws, the constructor
      // fails before the holder is set.
      Naming.rebind(config.getString("Name"), this);
    }
    // Done last, so the holder only receives an instance whose earlier setup steps all completed.
    GenericAppServerHolder.setInstance(this);
  }

  public static AppServer getInstance()
  {
    // The cast fails if the holder contains a GenericAppServer that is not an AppServer.
    return (AppServer) GenericAppServerHolder.getInstance();
  }

  public String addCoreServer(CoreServer newServer,
                              CoreServer browseableServer,
                              InetAddress coreServerPublicHostname,
                              boolean isSSL) throws RemoteException
  {
    return coreServersManager.addCoreServer(newServer, browseableServer, coreServerPublicHostname, isSSL);
  }

  /**
   * @throws RemoteException
   * @return a unique core server ID
   */
  public long getUniqueCoreServerId() throws RemoteException
  {
    return coreServersManager.getUniqueId();
  }

  public Object openGenericConnection(Properties connectProperties) throws Exception
  {
    // Generic entry point; returns the same Connection, typed as Object.
    return openConnection(connectProperties);
  }

  public Connection openConnection(Properties connectProperties) throws Exception
  {
    // The manager selects the core server from the properties, and the same properties are passed
    // on to connect; any failure propagates to the caller.
    return coreServersManager.getCoreServer(connectProperties).connect(connectProperties);
  }

  public WrapperFactory getWrapperFactory() throws RemoteException
  {
    return wrapperFactory;
  }

  public bosInterface getInterface() throws RemoteException
  {
    // A new bosInterfaceImpl is created on every call.
    return new bosInterfaceImpl();
  }

  public bosInterface lookup(int id) throws RemoteException
  {
    return null;
  }

  public static void main(String[] args)
  {
    // Falls back to port 8475 when StopPort is not configured.
    int stopPort = config.getInt("StopPort", 8475);
    ServiceStopper.checkForShutdown(args, stopPort, "App Server");
    try
    {
      AppServerImpl s = new AppServerImpl(true);
      // A failure here is only printed, and the launcher below still runs.
      ServiceStopper.stop(s, stopPort);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    AppServerLauncher.main(args);
  }

  public void onServiceStop()
  {
    System.out.println("Stopping App Server");
  }

  public int timeToWait()
  {
    return 0;
  }

}
