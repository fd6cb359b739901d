/*
 * TunnelingSocketFactory finds its proxy in the http.proxyHost and http.proxyPort system
 * properties. Built with false, it opens its socket through the proxy with an HTTP CONNECT
 * request. Built with true, it first tries the target directly and leaves the proxy unused when
 * that works. startProxy runs a fake proxy that serves one connection on its own thread.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class TunnelingSocketFactoryTest
{
	/**
	 * First request line the fake proxy received, set by its thread; it stays null if no
	 * connection reached the proxy.
	 */
	String request;

	/** A proxy that records the request line and opens the tunnel. */
	ServerSocket startProxy() throws Exception
	{
		final ServerSocket proxy = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = proxy.accept();
					// ISO-8859-1 maps each byte to one character, and the header lines up to the
					// blank line are skipped before the reply.
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					request = in.readLine();
					while (!in.readLine().equals("")) { }
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
					out.flush();
				} catch (Exception e) { }
			}
		}.start();
		// The factory reads these properties; clearProxy removes them after each test so other
		// tests connect directly.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + proxy.getLocalPort());
		return proxy;
	}

	@After
	public void clearProxy()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void tunnelsThroughTheProxyByConnect() throws Exception
	{
		ServerSocket proxy = startProxy();
		Socket socket = new TunnelingSocketFactory(false).createSocket("appserver.example", 1099);
		assertTrue(socket.isConnected());
		// The proxy receives the host name and port as given, in the form "CONNECT host:port"
		// followed by the HTTP version.
		assertTrue(request, request.startsWith("CONNECT appserver.example:1099 "));
		socket.close();
		proxy.close();
	}

	@Test
	public void triesTheDirectConnectionFirst() throws Exception
	{
		ServerSocket proxy = startProxy();
		ServerSocket server = new ServerSocket(0);
		// The local server socket accepts the direct connection into its backlog, so the proxy is
		// never contacted.
		Socket socket = new TunnelingSocketFactory(true).createSocket("localhost", server.getLocalPort());
		assertEquals(server.getLocalPort(), socket.getPort());
		assertNull(request);
		socket.close();
		server.close();
		proxy.close();
	}
}
