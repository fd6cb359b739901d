package com.alvozo.client;

import java.util.TimerTask;

/**
 * Runs the garbage collector; the viewer schedules it every 90 seconds.
 */
class GcTimerTask extends TimerTask {

	public void run() {
		System.gc();
	}
}
