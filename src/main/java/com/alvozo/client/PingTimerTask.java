package com.alvozo.client;

import com.alvozo.coreserver.Connection;
import com.alvozo.util.Status;

import java.util.TimerTask;

/**
 * Keeps the viewer's server connection alive: pings it while the viewer has
 * one (the viewer schedules it every ten minutes).
 */
class PingTimerTask extends TimerTask {
	private final ViewCafe cafe;

	PingTimerTask(ViewCafe cafe) {
		this.cafe = cafe;
	}

	public void run() {
		Connection connection = cafe.connection;
		if (connection == null) return;
		try {
			connection.ping();
		} catch (Exception e) {
			Status.log(2, "Server ping failed: " + e);
		}
	}
}
