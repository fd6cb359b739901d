/*
 * Tests how CoreServersManager picks and drops core servers, and the pages of AppServerPages built
 * on it, with an in-memory CoreServer stub. The first test covers naming, choice by load and
 * connection kind, and dropping servers that fail. The second calls page directly with parsed
 * queries. The third runs the page listener on a free port.
 */
package com.alvozo.appserver;

import static org.junit.Assert.*;

import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.CoreServer;
import com.alvozo.util.Config;
import com.alvozo.util.LogEvent;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

public class CoreServersManagerTest
{
	/** A core server with a given load; a null load stands for one that no longer answers */
	static class Server implements CoreServer
	{
		String name;
		Float load;
		/**
		 * readFromStartOfLogFile stores the filter; readNextEvent clears it, so each read yields
		 * one event and then null.
		 */
		FilterSearchProperties filter;
		boolean closed;

		Server(String name, float load)
		{
			this.name = name;
			this.load = new Float(load);
		}

		/**
		 * The fixed id names an unnamed server "CoreServer7".
		 */
		public long getId() { return 7; }
		public String getName() { return name; }
		public String getEdition() { return "Basic"; }
		public Map getServerProperties() throws RemoteException
		{
			if (load == null)
				throw new RemoteException("gone");
			// Only load and client count are reported, so the memory cells of the table show
			// "null".
			Map p = new HashMap();
			p.put(LOAD_KEY, load);
			p.put(CLIENT_COUNT_KEY, new Integer(2));
			return p;
		}
		public Vector getClientList() { return new Vector(); }
		public int getPeakConnections() { return 5; }
		public boolean readFromStartOfLogFile(FilterSearchProperties filter)
		{
			this.filter = filter;
			return true;
		}
		public LogEvent readNextEvent()
		{
			if (filter == null)
				return null;
			filter = null;
			return new LogEvent("anna", "h1", "Connection Made");
		}
		public void closeCoreServer() { closed = true; }
		public Connection connect(Properties p) { return null; }
	}

	/**
	 * Connection properties that ask for a direct connection or not.
	 */
	static Properties direct(boolean direct)
	{
		Properties p = new Properties();
		p.setProperty("DirectConnection", "" + direct);
		return p;
	}

	@Test
	public void picksTheLeastLoadedLiveServerAndDropsADeadOne() throws Exception
	{
		CoreServersManager manager = new CoreServersManager();
		// Each call hands out a larger id than the one before.
		assertTrue(manager.getUniqueId() < manager.getUniqueId());
		// Two servers named "idle": addCoreServer takes one object for each connection kind under
		// one name.
		Server busy = new Server("busy", 9), idle = new Server("idle", 1), unnamed = new Server(null, 4);
		Server idleBrowseable = new Server("idle", 1);
		InetAddress host = InetAddress.getLoopbackAddress();
		manager.addCoreServer(busy, busy, host, false);
		assertEquals("idle", manager.addCoreServer(idle, idleBrowseable, host, false));
		// A server with a null name is registered as "CoreServer" plus its id.
		assertEquals("CoreServer7", manager.addCoreServer(unnamed, unnamed, host, false));

		// Load 1 beats 4 and 9; a non-direct request gets the second object, a direct one the
		// first.
		assertSame(idleBrowseable, manager.getCoreServer(direct(false)));
		assertSame(idle, manager.getCoreServer(direct(true)));

		idle.load = null;
		// idle now throws RemoteException, so it is dropped and unnamed, at load 4 below 9, is
		// chosen.
		assertSame(unnamed, manager.getCoreServer(direct(true)));
		assertEquals(2, manager.getCoreServerNames().length);
		assertNull(manager.getCoreServer("idle"));

		busy.load = null;
		unnamed.load = null;
		try
		{
			// With every server failing the choice throws, and the failing servers are all dropped
			// on the way.
			manager.getCoreServer(direct(true));
			fail("a connection was handed to a dead core server");
		}
		catch (Exception expected)
		{
			assertEquals(0, manager.getCoreServerNames().length);
		}
	}

	@Test
	public void pagesShowTheServersTheirFilteredLogAndClose() throws Exception
	{
		CoreServersManager manager = new CoreServersManager();
		Server server = new Server("cs 1", 3);
		manager.addCoreServer(server, server, InetAddress.getLoopbackAddress(), false);
		AppServerPages pages = new AppServerPages(manager, new Config("AppServer", new Properties()));

		String page = pages.page("/", new Properties());
		// The Float load 3 is shown as "3.0".
		assertTrue(page, page.indexOf("<TD>cs 1</TD>") >= 0 && page.indexOf("<TD>3.0</TD>") >= 0);
		assertTrue(page, page.indexOf("/log?server=cs+1") >= 0);

		Properties query = new Properties();
		// parseQuery decodes "cs+1" to "cs 1", the registered name.
		WebServer.parseQuery("server=cs+1&action=filter&CONNECTION_MADE=true", query);
		page = pages.page("/log", query);
		assertTrue(page, page.indexOf("<TD><FONT SIZE=2>anna</FONT></TD>") >= 0);
		assertTrue(page, page.indexOf("NAME=CONNECTION_MADE VALUE=true CHECKED>") >= 0);

		// Writes into the same Properties, so the earlier keys stay and only the method changes
		// below.
		WebServer.parseQuery("server=cs+1", query);
		query.setProperty("method", "GET");
		pages.page("/close", query);
		// A GET must not close the server.
		assertFalse("a link followed closed a core server", server.closed);
		query.setProperty("method", "POST");
		pages.page("/close", query);
		assertTrue(server.closed);
		assertEquals(0, manager.getCoreServerNames().length);
	}

	@Test(timeout = 60000)
	public void aClientThatSendsNothingDoesNotHoldUpThePages() throws Exception
	{
		// Binding port 0 and closing yields a port that is free for the pages thread.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Properties settings = new Properties();
		settings.setProperty("Port", String.valueOf(port));
		new AppServerPages(new CoreServersManager(), new Config("AppServer", settings)).start();
		java.net.Socket silent = null;
		// Retries up to about 51 times, 100 ms apart, while the pages thread binds its port.
		for (int i = 0; silent == null; i++)
		{
			try { silent = new java.net.Socket("localhost", port); }
			catch (java.net.ConnectException e) { if (i > 50) throw e; Thread.sleep(100); }
		}
		// silent holds the single accept loop; this client is answered only after silent's 10
		// second read timeout, well inside the 30 second read timeout and the 60 second test
		// timeout.
		java.net.Socket client = new java.net.Socket("localhost", port);
		client.setSoTimeout(30000);
		client.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
		java.io.BufferedReader reply = new java.io.BufferedReader(new java.io.InputStreamReader(client.getInputStream()));
		assertEquals("HTTP/1.0 200 OK", reply.readLine());
		client.close();
		silent.close();
	}
}
