package com.alvozo.ui;

/**
 * Runs the completion step of a BackgroundTask on the event dispatch thread.
 */
class TaskStarter implements Runnable {
	private final BackgroundTask owner;

	TaskStarter(BackgroundTask owner) {
		this.owner = owner;
	}

	public void run() {
		owner.onComplete();
	}
}
