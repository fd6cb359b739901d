package com.alvozo.coreserver;

import com.alvozo.util.Status;

class CleanupThread extends Thread {

	long intervalMillis;
	boolean stopped;

	/**
	 * Creates a cleanup thread that spends most of its time waiting.
	 * 
	 * @param intervalMinutes
	 *            the number of minutes to wait between successive garbage
	 *            collection cycles.
	 */
	public CleanupThread(int intervalMinutes) {
		this.intervalMillis = intervalMinutes * 60 * 1000;
		stopped = false;
	}

	public void run() {
		while (!stopped) {
			try {
				sleep(intervalMillis);
				// Run garbage collection.
				System.gc();
			} catch (InterruptedException e) {
				Status.log(3, "Cleanup thread interrupted:" + e.toString());
			}
		}
	}
}
