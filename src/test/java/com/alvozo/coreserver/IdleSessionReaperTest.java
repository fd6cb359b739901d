/*
 * Builds a core server by setting its fields directly, so that tests in this package can create
 * sessions without a full start-up. Each RemoteSessionImpl adds itself to server.requests. The
 * test backdates three of four sessions and runs the reaper once on the calling thread. It then
 * checks that only the fresh session is left.
 */
package com.alvozo.coreserver;

import static org.junit.Assert.*;

import com.alvozo.coreserver.markupio.MarkupDocumentReader;
import com.alvozo.coreserver.markupio.MarkupWriter;
import com.alvozo.coreserver.markupio.ReaderFactory;
import com.alvozo.coreserver.svg.SvgReader;
import com.alvozo.coreserver.svg.SvgSessionFactory;
import com.alvozo.coreserver.svg.SvgWriter;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentHandlerFactory;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

public class IdleSessionReaperTest
{
	/** A core server with the built-in parts a session needs, the document handler and loader stood in. */
	static CoreServerImpl server() throws Exception
	{
		// The lists and bridges below are set by hand before any session is created.
		CoreServerImpl server = new CoreServerImpl(true);
		server.clients = new Vector();
		server.requests = new Vector();
		server.bridges = new LinkedList();
		// The only loader is a proxy from Fakes.of, whose calls answer zero, false, empty arrays
		// or further proxies.
		server.bridges.add(Fakes.of(MarkupLoader.class));
		server.documentHandler = (DocumentHandlerFactory)Fakes.of(DocumentHandlerFactory.class);
		// The XMS and SVG factories are real, so sessions parse and write actual markup.
		server.xmsBridge = new ReaderFactory(new MarkupDocumentReader(), new MarkupWriter());
		server.standardBridge = new SvgSessionFactory(new SvgReader(), new SvgWriter());
		return server;
	}

	static RemoteSessionImpl session(CoreServerImpl server) throws Exception
	{
		Properties client = new Properties();
		client.put("ID", "user");
		client.put("HOST", "localhost");
		// An empty client file array opens the session with no documents.
		return new RemoteSessionImpl(new Properties(), client, server, new ClientFile[0]);
	}

	@Test
	public void reaperRemovesEveryIdleSession() throws Exception
	{
		CoreServerImpl server = server();
		RemoteSessionImpl active = session(server);
		for (int i = 0; i < 3; i++)
			session(server).lastAccessTime = Calendar.getInstance().getTime().getTime() - 16 * 60000;
		// Building a session registers it: 1 active + 3 backdated = 4.
		assertEquals(4, server.requests.size());

		// run is called directly, so the reaping is finished before the asserts that follow.
		new IdleSessionReaper(server).run();

		assertEquals(1, server.requests.size());
		// assertSame checks that the object left is the very session created first, not just an
		// equal one.
		assertSame(active, server.requests.get(0));
	}
}
