package com.alvozo.client;

import java.util.Vector;

/**
 * Tells each ViewCafeEventListener registered with the viewer of an event,
 * off the caller's thread.
 */
class EventNotifyThread extends Thread {
	private final ViewCafe cafe;
	private final String event;
	private final String data;

	EventNotifyThread(ViewCafe cafe, String event, String data) {
		this.cafe = cafe;
		this.event = event;
		this.data = data;
	}

	public void run() {
		Vector listeners;
		synchronized(cafe.viewCafeListeners) {
			listeners = (Vector) cafe.viewCafeListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++) {
			((ViewCafeEventListener) listeners.elementAt(i)).EventNotification(event, data);
		}
	}
}
