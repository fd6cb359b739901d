package com.alvozo.ui;

/**
 * Shows a page of a ViewPanel on the event dispatch thread.
 */
class ViewRefreshTask implements Runnable {
	private final ViewPanel host;
	private final int index;

	ViewRefreshTask(ViewPanel host, ViewPanel panel, int index) {
		this.host = host;
		this.index = index;
	}

	public void run() {
		ViewPanel.showPageFor(host, index);
	}
}
