package com.alvozo.client;

import java.util.Properties;

/**
 * Runs the viewer's "document loaded" handling (callbacks, notification,
 * conference start, pages loaded ahead) off the caller's thread.
 */
class LoadPropertiesThread extends Thread {
	private final ViewCafe cafe;
	private final boolean success;
	private final Properties props;

	LoadPropertiesThread(ViewCafe cafe, boolean success, Properties props) {
		this.cafe = cafe;
		this.success = success;
		this.props = props;
	}

	public void run() {
		cafe.handleDocumentLoaded(success, props);
	}
}
