package com.alvozo.client;

/**
 * The conference client's message loop: polls the conference servlet and
 * processes the messages until the client stops running.
 */
class ActionRunnerThread extends Thread {
	private final ConferenceClient client;

	ActionRunnerThread(ConferenceClient client) {
		this.client = client;
	}

	public void run() {
		client.pollMessages();
	}
}
