/*
 * Opens a TCP connection on a separate thread and records its outcome: either the connected socket
 * or the IOException. A caller starts the thread, then polls isConnected and isError before
 * fetching either result; both report false until run finishes.
 */
package com.alvozo.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class TimedSocket$SocketThread extends Thread {

	private volatile Socket socket = null;
	private String host = null;
	private InetAddress address = null;
	private int port = 0;
	private IOException exception = null;

	public TimedSocket$SocketThread(String host, int port) {

		this.host = host;
		this.port = port;

	}

	public TimedSocket$SocketThread(InetAddress address, int port) {

		this.address = address;
		this.port = port;

	}

	public void run() {

		Socket socket = null;

		try {
			// A non-null host selects the name-based constructor; the InetAddress constructor
			// leaves host null.
			if (host != null) {
				socket = new Socket(host, port);
			} else {
				socket = new Socket(address, port);
			}
		} catch (IOException e) {
			exception = e;
			return;
		}

		// Assigned only after the connection completes, so isConnected turns true only once a
		// connected socket exists.
		this.socket = socket;

	}

	public boolean isConnected() {

		if (socket == null) {
			return false;
		} else {
			return true;
		}

	}

	public boolean isError() {

		if (exception == null) {
			return false;
		} else {
			return true;
		}

	}

	public Socket getSocket() {

		return socket;

	}

	public IOException getException() {

		return exception;

	}

}
