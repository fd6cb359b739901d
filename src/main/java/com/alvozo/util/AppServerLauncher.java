/*
 * Starts the application server by loading the "AppServer" configuration, installing an RMI
 * security manager and creating an RMI registry on a checked port. It then polls until the
 * registry answers and instantiates the server implementation by reflection. Any exception inside
 * the main try block is printed and main returns.
 */
package com.alvozo.util;

import com.alvozo.jdl.bosInterfaceImpl;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;

/**
 * AppServerLauncher is used to start up the AppServer and the
 * RMI registry.
 */
public class AppServerLauncher
{
    public static void main(String args[])
    {
        bosInterfaceImpl.appServerInitialized = true;

        Config config = Config.load("AppServer");
        try {
            System.setSecurityManager(new RMISecurityManager());

            //only require selective ports if specified
            if (config.getBoolean("SelectivePorts", false))
                ServerSocketFactory.setSocketFactory(config);

            int rmiPort = 1099;
            // A missing or unreadable RMIPort leaves 1099, since any exception here is swallowed.
            try {rmiPort = config.getInt("RMIPort");} catch(Exception e) {}
            // Privileged ports are rejected, so 80 falls back to 1099.
            if (rmiPort < 1024 || rmiPort > 65535) {
                System.out.println("RMIPort is out of range, using default port 1099");
                rmiPort = 1099;
            }
            try {
                System.out.println(".");
                // An ExportException, such as a registry already bound to this port, is ignored;
                // other RemoteExceptions are printed and startup still continues.
                LocateRegistry.createRegistry(rmiPort);
            }
            catch (ExportException e) {
            }
            catch (RemoteException e) {
                System.err.println(e.getMessage());
                e.printStackTrace();
            }

            long startTime, currentTime;
            startTime = currentTime = System.currentTimeMillis();
            // wait up to a minute for the registry to respond
            while (true) {
                try {
                    // A successful list() proves the registry responds; polling has no pause, and
                    // after 60000 ms the process exits with status 1.
                    LocateRegistry.getRegistry(rmiPort).list();
                    break;
                }
                catch (RemoteException e) {
                }
                currentTime = System.currentTimeMillis();
                if (currentTime > startTime + 60000) {
                    System.out.println("Registry not located.");
                    System.exit(1);
                }
            }
            // Loading by name means its constructor runs only after the registry is reachable.
            Class eip = Class.forName("com.alvozo.appserver.AppServerImpl");
            eip.newInstance();

            System.out.println("HTTP Port=" + config.getString("Port", "9080"));
            System.out.println("Name=" + config.getString("Name"));
            System.out.println("App Server Started.");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
