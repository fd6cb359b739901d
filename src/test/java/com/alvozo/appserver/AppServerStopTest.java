/*
 * Starts an app server and a core server as separate JVMs on ports chosen free, then checks the
 * app server's HTTP status pages. The front page must list the core server, and a search of that
 * server's log must find a login made over RMI. Each server is then stopped by running its main
 * class again with "stop" and its stop port. freePort picks the ports, start launches the
 * processes, read polls a page until the server answers, and output collects what a finished
 * process printed. The core server is stopped before the app server, and a third stop must report
 * that nothing is running.
 */
package com.alvozo.appserver;

import static org.junit.Assert.*;

import com.alvozo.license.GrantingLicenseManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.Naming;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Test;

public class AppServerStopTest
{
	public static int freePort() throws Exception
	{
		// Binding to port 0 lets the operating system choose an unused port; the socket is closed
		// again so a server process can bind that number.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Starts a program as its own process, with the settings on free ports. */
	public static Process start(String main, String settings, String arg) throws Exception
	{
		// The policy file is found on the test class path and turned into a file path for
		// -Djava.security.policy.
		String policy = new File(AppServerStopTest.class.getResource("/server.policy").toURI()).getPath();
		// The whole command is one string split on single spaces, so none of its pieces may
		// contain a space. Each settings string starts with a space to join after the policy. An
		// empty arg leaves a trailing space, which split drops because it removes trailing empty
		// strings.
		ProcessBuilder b = new ProcessBuilder((System.getProperty("java.home") + "/bin/java -Djava.security.policy=" + policy
			+ settings + " -cp " + System.getProperty("java.class.path") + " " + main + " " + arg).split(" "));
		// Relative files the started server writes resolve against this working directory, the
		// temp directory.
		b.directory(new File(System.getProperty("java.io.tmpdir")));
		// Standard error is merged into standard output so output() sees both streams.
		return b.redirectErrorStream(true).start();
	}

	static String read(String url) throws Exception
	{
		// Retries while the server is not yet listening: attempts 0 to 101 with 200 ms sleeps
		// between them, about 20 s in all, then the last exception is thrown.
		for (int i = 0; ; i++)
			try
			{
				// The "\\A" delimiter makes next() return the whole response body as one token.
				return new Scanner(new URL(url).openStream()).useDelimiter("\\A").next();
			}
			catch (Exception e)
			{
				if (i > 100)
					throw e;
				Thread.sleep(200);
			}
	}

	static String output(Process p) throws Exception
	{
		InputStream in = p.getInputStream();
		// Waits for the process to exit, then returns everything it printed; a process that
		// printed nothing makes next() throw.
		p.waitFor();
		return new Scanner(in).useDelimiter("\\A").next();
	}

	@Test
	public void statusPagesShowTheCoreServerAndItsLogThenEachServerStopsThroughItsStopPort() throws Exception
	{
		// One port each for the RMI registry, the app server's HTTP pages, and the two stop ports.
		int rmi = freePort(), http = freePort(), appStop = freePort(), coreStop = freePort();
		String name = "//localhost:" + rmi + "/";
		// App server settings: the registry port, the name it binds under, and the HTTP port of
		// its status pages.
		String app = " -DRMIPort=" + rmi + " -DName=" + name + "eMatrixServer -DPort=" + http;
		// The core server is told the registry port and the names under which it finds the app
		// server and the licence manager.
		String core = " -DRMIPort=" + rmi + " -DAppServer.Name=" + name + "eMatrixServer -DLicenseManager.Name=" + name + "LicenseManager";
		// coreServer stays null until it is started, so the finally block only destroys what
		// exists.
		Process appServer = start("com.alvozo.appserver.AppServerImpl", app + " -DStopPort=" + appStop, ""), coreServer = null;
		try
		{
			// Polls until the app server's HTTP page answers; the page has its "Core Servers"
			// heading even before any core server registers.
			String page = read("http://localhost:" + http + "/");
			assertTrue(page, page.contains("Core Servers"));
			// The licence manager is bound from this JVM before the core server starts, since the
			// core server is given its name.
			Naming.rebind(name + "LicenseManager", new GrantingLicenseManager());
			coreServer = start("com.alvozo.coreserver.CoreServerImpl", core + " -DStopPort=" + coreStop, "");
			// Up to 100 reloads 200 ms apart until a link to a core server's log appears; the
			// sleep runs in the loop's update step after each reload.
			for (int i = 0; i < 100 && !page.contains("/log?server="); i++, Thread.sleep(200))
				page = read("http://localhost:" + http + "/");
			// (?s) lets .* cross line breaks; the greedy leading .* picks the last log link, and
			// the group takes the server value up to the closing quote.
			String server = page.replaceAll("(?s).*/log\\?server=([^\"]*)\".*", "$1");
			// A direct-connection login that is opened and closed at once, so the core server's
			// log gains an event carrying this user id.
			Properties login = new Properties();
			login.setProperty("Userid", "anna");
			login.setProperty("DirectConnection", "true");
			((AppServer)Naming.lookup(name + "eMatrixServer")).openConnection(login).disconnect();
			// The log page's search action for the user id must return a table row whose cell
			// holds that id.
			page = read("http://localhost:" + http + "/log?server=" + server + "&action=search&search=anna");
			assertTrue(page, page.contains("anna</FONT></TD><TD><FONT SIZE=2>"));
			// a log asked of a core server that is not there shows the core servers
			assertTrue(read("http://localhost:" + http + "/log?server=nosuch").contains("/log?server=" + server));

			// The stop run gets only the stop port and the "stop" argument; the running server
			// must exit with status 0 after it.
			assertEquals("Core Server stopped.", output(start("com.alvozo.coreserver.CoreServerImpl", " -DStopPort=" + coreStop, "stop")).trim());
			assertEquals(0, coreServer.waitFor());
			assertEquals("App Server stopped.", output(start("com.alvozo.appserver.AppServerImpl", " -DStopPort=" + appStop, "stop")).trim());
			assertEquals(0, appServer.waitFor());
			// Run after the app server has exited, so nothing answers on its stop port.
			assertTrue(output(start("com.alvozo.appserver.AppServerImpl", " -DStopPort=" + appStop, "stop")).contains("is not running"));
		}
		finally
		{
			// Kills both processes when an assertion fails midway; after a clean stop the calls
			// find processes that have already exited.
			appServer.destroy();
			if (coreServer != null)
				coreServer.destroy();
		}
	}
}
