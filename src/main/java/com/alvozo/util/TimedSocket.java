package com.alvozo.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TimedSocket is a utility class used to get a connected socket within a
 * specified timeout.
 *
 */

public class TimedSocket {

	private static final int SLEEP_INTERVAL_MILLIS = 100;

	/**
	 * Apply timeout to opening a socket
	 *
	 * @param address
	 *            Target address
	 * @param port
	 *            Target port
	 * @param timeout
	 *            Timeout in number of milliseconds
	 * @return Connected socket
	 * @exception InterruptedIOException
	 *                If timed out
	 * @exception IOException
	 *                If other io error
	 */

	public static Socket getSocket(InetAddress address, int port, int timeout)
			throws InterruptedIOException, IOException {

		int timer = 0;

		TimedSocket$SocketThread connector = new TimedSocket$SocketThread(
				address, port);

		connector.start();

		while (true) {
			if (connector.isConnected()) {
				return connector.getSocket();
			}
			if (connector.isError()) {
				throw connector.getException();
			}
			try {
				Thread.sleep(SLEEP_INTERVAL_MILLIS);
			} catch (InterruptedException e) {
			}
			timer += SLEEP_INTERVAL_MILLIS;
			if (timer > timeout) {
				throw new InterruptedIOException(
						"Could not connect for " + timeout + " milliseconds");
			}

		}

	}

	/**
	 * Apply timeout to opening a socket
	 *
	 * @param host
	 *            Target host
	 * @param port
	 *            Target port
	 * @param timeout
	 *            Timeout in number of milliseconds
	 * @return Connected socket
	 * @exception InterruptedIOException
	 *                If timed out
	 * @exception IOException
	 *                If other io error
	 */

	public static Socket getSocket(String host, int port, int timeout)
			throws InterruptedIOException, IOException {

		return getSocket(InetAddress.getByName(host), port, timeout);

	}

}
