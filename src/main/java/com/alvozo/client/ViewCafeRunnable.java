package com.alvozo.client;

/**
 * Builds the viewer's user interface on its own thread while start() goes on
 * with the documents to open (start() waits for the view panel manager that
 * buildUI creates).
 */
class ViewCafeRunnable extends Thread {
	private final ViewCafe cafe;

	ViewCafeRunnable(ViewCafe cafe) {
		this.cafe = cafe;
	}

	public void run() {
		cafe.buildUI();
	}
}
