/*
 * Runs as a timer task that removes client connections and remote sessions idle for more than
 * fifteen minutes from the server's lists. Each pass scans a list under its lock for one expired
 * entry, then releases the lock, cleans that entry up and removes it, repeating until a scan finds
 * nothing.
 */
package com.alvozo.coreserver;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimerTask;

class IdleSessionReaper extends TimerTask {

	private final CoreServerImpl server;

	IdleSessionReaper(CoreServerImpl server) {
		this.server = server;
	}

	public void run() {
		// Every check in this run compares against this single timestamp.
		Date date = Calendar.getInstance().getTime();
		RemoteSessionImpl session2 = null;
		ConnectionImpl candidate;
		// Perform cleanup on any idle ConnectionImpl objects in server.clients
		do {
			candidate = null;
			synchronized (server.clients) {
				Iterator ci = server.clients.iterator();
				while (ci.hasNext()) {
					ConnectionImpl check = (ConnectionImpl) ci.next();
					// The limit 15.0 * 60000.0 is 900000 ms; for example, a lastPingTime of 1000
					// counts as idle once the timestamp passes 901000.
					if ((check.lastPingTime + 15.0 * 60000.0) < date.getTime()) {
						candidate = check;
						break;
					}
				}
				
			}
			if (candidate != null) {
				try {
					if (candidate.session != null) {
						candidate.session.document.flush();
						candidate.session.cleanupFiles();
						candidate.session.unreferenced();
					}
				} catch (Exception e) {
				}
				try {
					candidate.session = null;
					candidate.disconnect();
				} catch (Exception e) {
				} finally {
					// Removal sits in finally so the entry is dropped even if disconnect throws;
					// otherwise the next scan would pick it again and the loop would not end.
					server.clients.remove(candidate);
				}
			}
		} while (candidate != null);

		// Perform cleanup on any idle Session objects in server.requests.
		do {
			session2 = null;
			synchronized (server.requests) {
				Iterator si = server.requests.iterator();
				while (si.hasNext()) {
					RemoteSessionImpl check = (RemoteSessionImpl) si.next();
					if ((check.lastAccessTime + 15.0 * 60000.0) < date.getTime()) {
						session2 = check;
						break;
					}
				}
			}
			
			if (session2 != null) {
				try {
					session2.document.flush();
					session2.cleanupFiles();
					session2.unreferenced();
				} catch (Exception e) {
				} finally {
					server.requests.remove(session2);
				}
			}
		} while (session2 != null);
	}
}
