package com.alvozo.client;

import com.alvozo.util.Status;
import com.alvozo.util.TimedSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * The RMI socket factory of HTTPTunneling=true: the viewer reaches its server
 * through the HTTP proxy named by the http.proxyHost and http.proxyPort system
 * properties, by an HTTP CONNECT tunnel (the JDK's RMI over HTTP POST, which
 * needed the server's help, was removed in Java 9). With tryDirect (the
 * TryDirect parameter) a direct connection is tried first, and the proxy is
 * used when it fails. Without a proxy the connection is direct.
 */
public class TunnelingSocketFactory extends RMISocketFactory {
	static final int CONNECT_TIMEOUT = 15000;

	private final boolean tryDirect;

	public TunnelingSocketFactory(boolean tryDirect) {
		this.tryDirect = tryDirect;
	}

	public Socket createSocket(String host, int port) throws IOException {
		String proxyHost = System.getProperty("http.proxyHost", "");
		if (proxyHost.equals("")) {
			return new Socket(host, port);
		}
		if (tryDirect) {
			try {
				return TimedSocket.getSocket(host, port, CONNECT_TIMEOUT);
			} catch (IOException e) {
				Status.log(3, "No direct connection to " + host + ":" + port + ", tunneling: " + e);
			}
		}
		int proxyPort = Integer.getInteger("http.proxyPort", 80).intValue();
		Socket socket = new Socket(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
		socket.connect(InetSocketAddress.createUnresolved(host, port), CONNECT_TIMEOUT);
		return socket;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}
}
