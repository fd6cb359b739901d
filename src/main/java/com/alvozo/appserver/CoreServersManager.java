package com.alvozo.appserver;

import com.alvozo.coreserver.CoreServer;
import com.alvozo.util.Status;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The registry of the core servers of the App Server. It hands out unique
 * core server ids and names, and picks the live core server with the lowest
 * load for a new connection; a core server that does not answer is dropped.
 */
public class CoreServersManager
{
  Vector coreServers = new Vector();
  long lastId = 0;

  /**
   * A registered core server.
   */
  static class Entry
  {
    String name;
    CoreServer server;
    CoreServer browseableServer;
    InetAddress host;
    boolean isSSL;
  }

  /**
   * Constructor.
   */
  public CoreServersManager()
  {
  }

  /**
   * @return a unique core server ID
   */
  public synchronized long getUniqueId()
  {
    return ++lastId;
  }

  /**
   * Registers a core server. It keeps the name the core server has, or gets
   * one from its ID; a core server registered under the same name before is
   * replaced.
   *
   * @param newServer the core server for the App Server
   * @param browseableServer the core server for the clients that connect
   * through the App Server
   * @param coreServerPublicHostname the public address of the core server
   * @param isSSL whether the core server uses SSL
   * @return the name of the core server
   * @throws RemoteException if the core server does not answer
   */
  public String addCoreServer(CoreServer newServer, CoreServer browseableServer,
                              InetAddress coreServerPublicHostname, boolean isSSL) throws RemoteException
  {
    Entry entry = new Entry();
    entry.name = newServer.getName();
    if (entry.name == null)
      entry.name = "CoreServer" + newServer.getId();
    entry.server = newServer;
    entry.browseableServer = browseableServer;
    entry.host = coreServerPublicHostname;
    entry.isSSL = isSSL;
    synchronized (this)
    {
      Entry old = getEntry(entry.name);
      if (old != null)
        coreServers.remove(old);
      coreServers.add(entry);
    }
    Status.log(1, "Core server " + entry.name + " registered from " + coreServerPublicHostname);
    return entry.name;
  }

  /**
   * Picks the live core server with the lowest load for a connection.
   *
   * @param connectProperties the properties of the connection; with
   * DirectConnection=true the core server itself is returned, else the one
   * for clients that connect through the App Server
   * @return the core server
   * @throws Exception if no core server is running
   */
  public CoreServer getCoreServer(Properties connectProperties) throws Exception
  {
    Entry best = null;
    float bestLoad = 0;
    Entry[] entries = getEntries();
    for (int i = 0; i < entries.length; i++)
    {
      try
      {
        Map p = entries[i].server.getServerProperties();
        float load = ((Number) p.get(CoreServer.LOAD_KEY)).floatValue();
        if (best == null || load < bestLoad)
        {
          best = entries[i];
          bestLoad = load;
        }
      }
      catch (RemoteException e)
      {
        removeCoreServer(entries[i].name);
      }
    }
    if (best == null)
      throw new Exception("No core server is running");
    if (Boolean.valueOf(connectProperties.getProperty("DirectConnection")).booleanValue())
      return best.server;
    return best.browseableServer;
  }

  /**
   * @return the names of the registered core servers
   */
  public String[] getCoreServerNames()
  {
    Entry[] entries = getEntries();
    String[] names = new String[entries.length];
    for (int i = 0; i < entries.length; i++)
      names[i] = entries[i].name;
    return names;
  }

  /**
   * @param name the name of a registered core server
   * @return the core server, or null
   */
  public CoreServer getCoreServer(String name)
  {
    Entry entry = getEntry(name);
    return entry == null ? null : entry.server;
  }

  /**
   * @param name the name of a registered core server
   * @return its public address, or null
   */
  public InetAddress getHost(String name)
  {
    Entry entry = getEntry(name);
    return entry == null ? null : entry.host;
  }

  /**
   * Drops a core server.
   *
   * @param name the name of the core server
   */
  public synchronized void removeCoreServer(String name)
  {
    Entry entry = getEntry(name);
    if (entry != null)
    {
      coreServers.remove(entry);
      Status.log(1, "Core server " + name + " dropped");
    }
  }

  synchronized Entry getEntry(String name)
  {
    for (int i = 0; i < coreServers.size(); i++)
    {
      Entry entry = (Entry) coreServers.get(i);
      if (entry.name.equals(name))
        return entry;
    }
    return null;
  }

  synchronized Entry[] getEntries()
  {
    return (Entry[]) coreServers.toArray(new Entry[coreServers.size()]);
  }
}
