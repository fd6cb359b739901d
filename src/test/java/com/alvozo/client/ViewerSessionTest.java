/*
 * Starts an RMI registry on a free port, binds a licence manager that grants every request, and
 * creates the App Server and a core server in this process. It then drives the client's
 * ConnectionManager through connect, openConnection and login to open a one-page grey PNG. It
 * checks that the document returned as the session's event sink reports one page and that its view
 * stands on page 1. The five system properties set for the servers are cleared after the test so
 * that later tests in the same JVM start without them.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import com.alvozo.appserver.AppServerImpl;
import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.CoreServerImpl;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.doc2d.Document2DView;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.license.GrantingLicenseManager;
import com.alvozo.util.Version;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

public class ViewerSessionTest
{
	/**
	 * The system properties the test sets; clearSettings removes each of them after every test.
	 */
	static final String[] KEYS = { "RMIPort", "Name", "Port", "AppServer.Name", "LicenseManager.Name" };

	/**
	 * Binding to port 0 lets the operating system choose an unused port, which is read back and
	 * released for the caller to bind.
	 */
	static int freePort() throws Exception
	{
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@After
	public void clearSettings()
	{
		for (int i = 0; i < KEYS.length; i++)
			System.clearProperty(KEYS[i]);
	}

	@Test
	public void viewerOpensAFileThroughTheAppServerAndGetsItsPages() throws Exception
	{
		// the servers of the settings files on a free port: the App Server, and a core server registered with it
		// behind the test's licence manager, bound where the core server looks for one
		int port = freePort();
		String rmi = "//localhost:" + port + "/";
		// Name and AppServer.Name get the same registry URL, and the manager below is configured
		// with that URL too.
		System.setProperty("RMIPort", "" + port);
		System.setProperty("Name", rmi + "eMatrixServer");
		System.setProperty("AppServer.Name", rmi + "eMatrixServer");
		System.setProperty("LicenseManager.Name", rmi + "LicenseManager");
		// The servers' own Port is a second free port, apart from the registry's.
		System.setProperty("Port", "" + freePort());
		// The registry has to exist before anything is bound into it; rebind replaces any earlier
		// binding under that name.
		LocateRegistry.createRegistry(port);
		Naming.rebind(rmi + "LicenseManager", new GrantingLicenseManager());
		new AppServerImpl();
		new CoreServerImpl();
		// The core server writes a log named after itself, which is removed when the JVM exits.
		new File(CoreServerImpl.getInstance().getName() + ".log").deleteOnExit();

		File file = File.createTempFile("page", ".png");
		file.deleteOnExit();
		// A single 850 by 1100 image in the file, so the opened document is expected to report
		// exactly one page.
		ImageIO.write(new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY), "png", file);

		// as ViewCafe.connect and openDocument do with ClientConfig.properties
		ConnectionManager manager = new ConnectionManager();
		manager.configure(true, rmi + "eMatrixServer");
		DocumentApi api = new DocumentApi();
		// The same key and DocumentApi go to both connect and openConnection, so the two calls
		// refer to one connection.
		Integer key = new Integer(1);
		assertTrue(manager.connect("false", "sequential", key, api));
		Properties session = new Properties();
		session.setProperty("Userid", "anna");
		session.setProperty("DirectConnection", "true");
		session.setProperty("r4-d5", Version.getVersion());
		Connection connection = manager.openConnection(session, key, api);
		Properties open = new Properties();
		// The login properties are the session's, plus the file to open and the edition.
		open.putAll(session);
		open.setProperty("OriginalFiles", file.getPath());
		open.setProperty("Edition", "Automatic");
		RemoteSessionApi remote = connection.login(open, null);

		VectorDocument document = (VectorDocument)remote.getEventSink();
		assertArrayEquals(new int[] { 1 }, document.getPageCounts());
		Document2DView page = (Document2DView)document.getMarkupObject(document.getMarkup(1));
		assertEquals(1, page.getCurrentPage());
		connection.disconnect();
	}
}
