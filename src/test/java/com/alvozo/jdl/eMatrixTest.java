/*
 * Runs the eMatrix front end in a child JVM, with the activation system (rmid) in another. It then
 * checks that the front end, found in its registry, passes requests for a bos interface to two
 * in-process App Servers in turn. Each App Server binds itself in its own registry on a free port
 * and counts the interfaces it hands out.
 */
package com.alvozo.jdl;

import static org.junit.Assert.*;

import com.alvozo.appserver.AppServerImpl;
import com.alvozo.appserver.AppServerStopTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.junit.Test;

public class eMatrixTest
{
	/** An App Server in its own registry that counts the bos interfaces it hands out */
	static class CountingAppServer extends AppServerImpl
	{
		int handed = 0;
		String registry;

		CountingAppServer() throws Exception
		{
			super(true);
			int port = AppServerStopTest.freePort();
			LocateRegistry.createRegistry(port).rebind("eMatrixServer", this);
			registry = "//localhost:" + port;
		}

		public bosInterface getInterface() throws RemoteException
		{
			handed++;
			return super.getInterface();
		}
	}

	@Test
	public void frontEndRegisteredWithTheActivationSystemHandsOutTheAppServersInTurnAfterItsMainExits() throws Exception
	{
		bosInterfaceImpl.appServerInitialized = true;
		CountingAppServer a = new CountingAppServer(), b = new CountingAppServer();
		int system = AppServerStopTest.freePort(), front = AppServerStopTest.freePort();
		LocateRegistry.createRegistry(front);
		String patch = " --patch-module java.rmi=" + new File("target/activation").getAbsolutePath()
			+ " --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED -Djava.rmi.activation.port=" + system;
		// rmid's first output line confirms the port it listens on; reading it blocks until then,
		// so eMatrix starts only once the system is up.
		Process rmid = AppServerStopTest.start("java.rmi.activation.Rmid", patch, "");
		try
		{
			assertEquals("Activation System Started on port " + system + ".",
				new BufferedReader(new InputStreamReader(rmid.getInputStream())).readLine());
			// eMatrix's main must exit with 0, given the two server registries and the front-end
			// registry.
			assertEquals(0, AppServerStopTest.start("com.alvozo.jdl.eMatrix", patch,
				"-servers " + a.registry + "," + b.registry + " //localhost:" + front).waitFor());

			eMatrixServer frontEnd = (eMatrixServer)Naming.lookup("//localhost:" + front + "/eMatrixServer");
			for (int i = 1; i <= 4; i++)
			{
				assertTrue(frontEnd.getInterface() instanceof bosInterfaceImpl_Stub);
				// Over calls 1 to 4, b's count runs 1, 1, 2, 2 and a's runs 0, 1, 1, 2, so b
				// serves first and the two alternate.
				assertEquals((i + 1) / 2, b.handed);
				assertEquals(i / 2, a.handed);
			}
		}
		finally
		{
			// rmid runs in its own process and would outlive the test unless destroyed.
			rmid.destroy();
		}
	}
}
