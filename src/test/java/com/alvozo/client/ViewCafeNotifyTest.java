/*
 * ViewCafe.notify passes events to its registered ViewCafeEventListeners only after
 * enableNotifies(true), and may deliver them on another thread. The Recorder keeps each event as
 * "event:data" and lets the test wait for the first one.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ViewCafeNotifyTest
{
	static class Recorder implements ViewCafeEventListener
	{
		Vector events = new Vector();

		/**
		 * Synchronized with await, so notifyAll wakes a waiting test as soon as an event arrives.
		 */
		public synchronized void EventNotification(String event, String data)
		{
			events.add(event + ":" + data);
			notifyAll();
		}

		synchronized Vector await(long millis) throws InterruptedException
		{
			// Waits in 50 ms slices until an event arrives or the time runs out, then returns the
			// live list.
			long end = System.currentTimeMillis() + millis;
			while (events.isEmpty() && System.currentTimeMillis() < end) wait(50);
			return events;
		}
	}

	@Test
	public void tellsTheEmbeddingListenersOnlyWhileNotifiesAreEnabled() throws Exception
	{
		ViewCafe cafe = new ViewCafe();
		Recorder recorder = new Recorder();
		cafe.addViewCafeEventListener(recorder);
		cafe.started = true;
		// Sent before notifies are enabled, so it must never arrive.
		cafe.notify("DocumentClosed", "a.tif");
		cafe.enableNotifies(true);
		cafe.notify("DocumentSelected", "#1");
		assertEquals("[DocumentSelected:#1]", recorder.await(5000).toString());
		// A short wait shows that the first event does not arrive late either.
		Thread.sleep(200);
		assertEquals(1, recorder.events.size());
	}
}
