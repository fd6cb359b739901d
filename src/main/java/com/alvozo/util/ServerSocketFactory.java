/*
 * RMI socket factory that sends outgoing connections through configured proxy hosts and binds
 * anonymous server sockets to the first free port in a configured range. setSocketFactory reads
 * the port range and numbered host pairs from a Config, and installs the factory only when the
 * range is valid. createServerSocket searches the range round-robin, starting after the last port
 * it bound.
 */
package com.alvozo.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.server.RMISocketFactory;
import java.util.Iterator;
import java.util.Vector;

public class ServerSocketFactory extends RMISocketFactory implements Serializable {
    /**
     * Port tried first on the next anonymous request; it can be lastPort + 1 after the top port
     * was used.
     */
    int nextPort;
    int firstPort;
    int lastPort;
    Vector hostPairs = null;

    private ServerSocketFactory(int firstPort, int lastPort, Vector lhp) {
        super();
        this.firstPort = firstPort;
        this.nextPort = firstPort;
        this.lastPort = lastPort;
        this.hostPairs = lhp;
    }

    public Socket createSocket(String host, int port) throws IOException {

        //Substitute the configured proxy host for a matching actual host
        for (Iterator it = hostPairs.iterator(); it.hasNext(); ) {
            HostPair hp = (HostPair) it.next();
            // The host is trimmed to match the trimmed stored names, and only the first matching
            // pair applies.
            if (hp.getActualHost().equals(host.trim())) {
                host = hp.getProxyHost();
                break;
            }
        }

        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        if (port == 0) {
            ServerSocket s = null;
            int p = nextPort;
            // The search wraps round the range and stops on returning to start. For example, with
            // range 5000-5002 and nextPort 5002 it tries 5002, then 5000, then 5001, and throws if
            // all fail.
            int start = nextPort > lastPort ? firstPort : nextPort;
            do {
                // After a successful bind the loop condition stays true for one more pass, which
                // returns the socket here.
                if (s != null) {
                    Status.log(3, "Using server port : " + p);
                    return s;
                }
                if (p > lastPort) p = firstPort;
                try {
                    s = new ServerSocket(p);
                    // The next search begins just after this port.
                    nextPort = p + 1;
                } catch (IOException e) {
                }
            } while (s != null || (p = p >= lastPort ? firstPort : p + 1) != start);

            throw new BindException("All ServerSocket ports are in use");
        } else {
            return new ServerSocket(port);
        }
    }

    public static void setSocketFactory(Config config) {

        int firstPort = 0;
        int lastPort = 0;
        // A missing, non-numeric or out-of-range port setting leaves this false, so no factory is
        // installed.
        boolean portsValid = true;

        try {
            firstPort = config.getInt("FirstPort");
            lastPort = config.getInt("LastPort");

            if (firstPort < 1024 || firstPort > 65535
                    || firstPort < 1024 || firstPort > 65535
                    || firstPort > lastPort) {

                System.out.println("Error reading port range");
                System.out.println("FirstPort=" + firstPort);
                System.out.println("LastPort=" + lastPort);
                System.out.println("Unable to set port range");
                portsValid = false;
            }
        } catch (Exception exp) {
            portsValid = false;
        }

        String actualHost = null;
        String proxyHost = null;

        Vector lhp = new Vector();
        int j = 1;

        // Reads ActualHost1/ProxyHost1, ActualHost2/ProxyHost2 and so on, and stops at the first
        // index where either key is absent.
        do {
            actualHost = config.getString("ActualHost" + j, null);
            proxyHost = config.getString("ProxyHost" + j, null);
            if (actualHost != null && proxyHost != null) {
                lhp.add(new HostPair(actualHost.trim(), proxyHost.trim()));
                Status.log(3,
                        "Actual Host : " + actualHost + " Proxy Host : " + proxyHost);
            }
            j++;
        } while ((actualHost != null && proxyHost != null));

        if (portsValid == true) {
            ServerSocketFactory factory =
                    new ServerSocketFactory(firstPort, lastPort, lhp);
            Status.log(3, "Using customized server sockets");
            try {
                RMISocketFactory.setSocketFactory(factory);
            } catch (SocketException se) {
                se.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }
}
