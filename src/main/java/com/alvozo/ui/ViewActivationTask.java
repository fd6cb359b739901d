package com.alvozo.ui;

/**
 * Adds the view component of a ViewPanel on the event dispatch thread.
 */
class ViewActivationTask implements Runnable {
	private final ViewPanel host;

	ViewActivationTask(ViewPanel host, ViewPanel panel) {
		this.host = host;
	}

	public void run() {
		ViewPanel.addComponentFor(host);
	}
}
