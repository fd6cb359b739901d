package com.alvozo.client;

/**
 * Runs a scripting command (dialogs, saving sessions, opening and closing
 * documents) off the caller's thread, then lets the API take commands again.
 */
class ViewCallThread extends Thread {
	private final DocumentApi api;
	private final ViewCafe cafe;
	private final String command;

	ViewCallThread(DocumentApi api, ViewCafe cafe, String command) {
		this.api = api;
		this.cafe = cafe;
		this.command = command;
	}

	public void run() {
		try {
			api.executeCommand(cafe, command);
		} finally {
			api.documentOpening = false;
		}
	}
}
