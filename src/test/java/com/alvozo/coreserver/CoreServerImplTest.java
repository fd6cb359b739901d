package com.alvozo.coreserver;

import static org.junit.Assert.*;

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
		new File(log.getPath() + ".log").deleteOnExit();
		new Log(log.getPath(), new Config("CoreServer", new Properties()));
		CoreServerImpl server = IdleSessionReaperTest.server();

		// Calls go through the RMI stubs, so each method hash must match its interface
		CoreServer remote = (CoreServer)RemoteObject.toStub(server);
		assertTrue(remote instanceof CoreServerImpl_Stub);
		Properties p = new Properties();
		p.setProperty("Userid", "anna");
		p.setProperty("r4-d5", "6.1");
		Connection connection = remote.connect(p);
		assertTrue(connection instanceof ConnectionImpl_Stub);
		assertEquals("6.1", connection.getVersion());
		assertTrue(connection.createMonitor() instanceof ClientMonitorImpl_Stub);
		assertEquals(1, remote.getClientList().size());

		connection.disconnect();
		assertEquals(0, server.clients.size());
		assertEquals(1, remote.getPeakConnections());
	}
}
