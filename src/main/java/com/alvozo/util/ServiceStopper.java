package com.alvozo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stops a running service (App Server, Core Server) through its stop port.
 * The service calls stop() to listen on the port of this machine; a second
 * process started with the argument "stop" calls checkForShutdown(), which
 * sends the stop request to that port. On the request the service's
 * onServiceStop() is called, then after its timeToWait() the process exits
 * (so that its shutdown hooks run).
 */
public class ServiceStopper extends Thread {
	static final String STOP = "stop";
	static final String STOPPED = "stopped";

	ServerSocket serverSocket;
	Stopable service;

	ServiceStopper(Stopable service, int port) throws IOException {
		super("ServiceStopper");
		this.service = service;
		serverSocket = new ServerSocket(port, 1, InetAddress.getByName("localhost"));
		setDaemon(true);
	}

	/**
	 * If the arguments ask for a stop ("stop"), sends the stop request to the
	 * service listening on the port and exits; otherwise returns.
	 * @param args the command line arguments
	 * @param port the stop port of the service
	 * @param serviceName the name of the service, for the messages
	 */
	public static void checkForShutdown(String[] args, int port, String serviceName) {
		if (args == null || args.length == 0 || !STOP.equalsIgnoreCase(args[0]))
			return;
		try {
			if (sendStop(port))
				System.out.println(serviceName + " stopped.");
			else
				System.out.println(serviceName + " is not running (nothing listens on stop port " + port + ").");
		}
		catch (IOException e) {
			System.out.println("Could not stop " + serviceName + ": " + e.getMessage());
		}
		System.exit(0);
	}

	/**
	 * Listens on the stop port of this machine, and stops the service on a
	 * stop request.
	 * @param service the service to stop
	 * @param port the stop port
	 * @throws IOException if the port cannot be opened
	 */
	public static void stop(Stopable service, int port) throws IOException {
		new ServiceStopper(service, port).start();
	}

	/**
	 * Sends the stop request to the port and waits for the service's answer.
	 * @return true if the service stopped, false if nothing listens on the port
	 */
	static boolean sendStop(int port) throws IOException {
		Socket socket;
		try {
			socket = new Socket(InetAddress.getByName("localhost"), port);
		}
		catch (ConnectException e) {
			return false;
		}
		try {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out.println(STOP);
			return STOPPED.equals(in.readLine());
		}
		finally {
			socket.close();
		}
	}

	public void run() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				if (STOP.equals(in.readLine())) {
					service.onServiceStop();
					try {
						Thread.sleep(service.timeToWait());
					}
					catch (InterruptedException e) {
					}
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					out.println(STOPPED);
					socket.close();
					serverSocket.close();
					exit();
					return;
				}
				socket.close();
			}
			catch (IOException e) {
				Status.log(2, "ServiceStopper: " + e.getMessage());
				if (serverSocket.isClosed())
					return;
			}
		}
	}

	/**
	 * Ends the stopped service's process.
	 */
	void exit() {
		System.exit(0);
	}
}
