/*
 * Run as a thread, it cleans up each session's files in the server's requests, closes the shared
 * static output stream, then clears any set license fields.
 */
package com.alvozo.coreserver;

import java.io.IOException;
import java.util.Iterator;

class ShutdownThread extends Thread {

	private final CoreServerImpl server;

	ShutdownThread(CoreServerImpl server) {
		this.server = server;
	}

	public void run() {
		if (server.requests != null) {
			Iterator iterator = server.requests.iterator();
			while (iterator.hasNext()) {
				RemoteSessionImpl session = (RemoteSessionImpl) iterator.next();
				session.cleanupFiles();
			}
		}
		try {
			if (CoreServerImpl.getOutputStream() != null) {
				CoreServerImpl.getOutputStream().close();
			}
		} catch (IOException e) {
			/*
			 * Nothing to do here - just shutting down.
			 */
		}
		
		// System.gc is requested once per license field that was set, so up to three times.
		if (server.basicLicense != null) {
			server.basicLicense = null;
			System.gc();
		}
		if (server.license3D != null) {
			server.license3D = null;
			System.gc();
		}
		if (server.licenseJT != null) {
			server.licenseJT = null;
			System.gc();
		}
	}
}
