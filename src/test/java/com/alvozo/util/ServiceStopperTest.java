package com.alvozo.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class ServiceStopperTest
{
	static class Service implements Stopable
	{
		boolean stopped;

		public void onServiceStop()
		{
			stopped = true;
		}

		public int timeToWait()
		{
			return 50;
		}
	}

	static int freePort() throws Exception
	{
		// Port 0 lets the system pick a free port; it is closed again so the stopper can bind it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void stopRequestOnThePortStopsTheServiceThenExits() throws Exception
	{
		int port = freePort();
		Service service = new Service();
		final boolean[] exited = new boolean[1];
		// Overriding exit keeps the stop request from ending the test JVM and records that the
		// exit happened.
		ServiceStopper stopper = new ServiceStopper(service, port)
		{
			void exit()
			{
				exited[0] = true;
			}
		};
		stopper.start();

		// a start without "stop" goes on
		ServiceStopper.checkForShutdown(new String[] {"-x"}, port, "Test Service");
		// another request does not stop it, and the stopper listens on
		java.net.Socket other = new java.net.Socket("localhost", port);
		other.getOutputStream().write("hello\n".getBytes());
		other.close();
		assertFalse(service.stopped);

		assertTrue(ServiceStopper.sendStop(port));
		// The wait is bounded, so a stopper that never ends fails the asserts instead of hanging
		// the test.
		stopper.join(5000);
		assertTrue(service.stopped);
		assertTrue(exited[0]);
		// the port is closed: nothing is left to stop
		assertFalse(ServiceStopper.sendStop(port));
	}
}
