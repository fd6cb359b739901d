/*
 * Checks that BackgroundTask runs compute off the Swing event thread, hands its value back through
 * awaitResult, and then calls onComplete on the event thread.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BackgroundTaskTest
{
	@Test
	public void computesOffTheEventThreadThenCompletesOnIt() throws Exception
	{
		final CountDownLatch done = new CountDownLatch(1);
		// Slot 0 records the thread kind seen by compute and slot 1 that seen by onComplete. The
		// latch lets the test wait up to 5 seconds for onComplete.
		final boolean[] onEventThread = new boolean[2];
		BackgroundTask task = new BackgroundTask()
		{
			public Object compute()
			{
				onEventThread[0] = EventQueue.isDispatchThread();
				return Integer.valueOf(42);
			}

			public void onComplete()
			{
				onEventThread[1] = EventQueue.isDispatchThread();
				done.countDown();
			}
		};
		task.start();
		assertEquals(Integer.valueOf(42), task.awaitResult());
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertFalse(onEventThread[0]);
		assertTrue(onEventThread[1]);
	}
}
