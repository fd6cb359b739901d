/*
 * Checks the core server through its RMI stubs and its load report. The first test sets up Log,
 * then connects and disconnects a viewer through the stubs. The second test adds two bridges and
 * reads the reported load. Both tests build the server with IdleSessionReaperTest.server.
 */
package com.alvozo.coreserver;

import static org.junit.Assert.*;

import com.alvozo.doc2d.bridge.Doc2DBridge;
import com.alvozo.extra3d.doc3d.bridge.Doc3DBridge;
import com.alvozo.util.Config;
import com.alvozo.util.Log;

import java.io.File;
import java.rmi.server.RemoteObject;
import java.util.Properties;

import org.junit.Test;

public class CoreServerImplTest
{
	@Test
	public void viewerConnectsAndDisconnectsThroughTheHandWrittenStubs() throws Exception
	{
		File log = File.createTempFile("coreserver", "");
		log.deleteOnExit();
		// Log writes to the temp path with ".log" appended, so both files are removed when the JVM
		// exits.
		new File(log.getPath() + ".log").deleteOnExit();
		// Log is built before the server, so the server's calls find a log in place.
		new Log(log.getPath(), new Config("CoreServer", new Properties()));
		CoreServerImpl server = IdleSessionReaperTest.server();

		// Calls go through the RMI stubs, so each method hash must match its interface
		CoreServer remote = (CoreServer)RemoteObject.toStub(server);
		assertTrue(remote instanceof CoreServerImpl_Stub);
		Properties p = new Properties();
		p.setProperty("Userid", "anna");
		// The version the connection reports comes from this property: getVersion returns "6.1".
		p.setProperty("r4-d5", "6.1");
		Connection connection = remote.connect(p);
		assertTrue(connection instanceof ConnectionImpl_Stub);
		assertEquals("6.1", connection.getVersion());
		assertTrue(connection.createMonitor() instanceof ClientMonitorImpl_Stub);
		assertEquals(1, remote.getClientList().size());

		connection.disconnect();
		// Disconnecting removes the client from the server's own list, yet the peak stays at one.
		assertEquals(0, server.clients.size());
		assertEquals(1, remote.getPeakConnections());
	}

	@Test
	public void theReportedLoadCountsEveryBridgesLoad() throws Exception
	{
		CoreServerImpl server = IdleSessionReaperTest.server();
		server.waitFactor = 2; // the constructor's default
		// the 2D bridge with three layer loads under way, then the 3D bridge, as initBridges adds them
		server.addBridge(new Doc2DBridge() { public int getPriority() { return 3; } }, new Properties());
		server.addBridge(new Doc3DBridge(), new Properties());

		// Expected load: 3 (2D priority) × 2 (waitFactor) = 6.0, with the 3D bridge adding
		// nothing.
		assertEquals(new Float(3 * 2), server.getServerProperties().get(CoreServer.LOAD_KEY));
	}
}
