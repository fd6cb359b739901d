package com.alvozo.ui;

import javax.swing.SwingUtilities;

/**
 * The worker thread body of a BackgroundTask: computes and stores the result,
 * then runs the next step on the event dispatch thread.
 */
class TaskCompletion implements Runnable {
	private final BackgroundTask owner;
	private final Runnable next;

	TaskCompletion(BackgroundTask owner, Runnable next) {
		this.owner = owner;
		this.next = next;
	}

	public void run() {
		try {
			Object result = owner.compute();
			BackgroundTask.storeResult(owner, result);
		} finally {
			BackgroundTask.getWorker(owner).clear();
		}
		SwingUtilities.invokeLater(next);
	}
}
