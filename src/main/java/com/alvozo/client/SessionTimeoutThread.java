package com.alvozo.client;

import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Status;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

/**
 * Closes the open documents of a viewer left idle, so that their server
 * sessions are given back: after SessionTimeout minutes (viewer parameter;
 * none or 0: no timeout) without mouse, key or focus activity on the active
 * view. One per viewer process.
 */
public class SessionTimeoutThread extends Thread {
	private static SessionTimeoutThread instance = null;

	private final ViewCafe cafe;
	private final long timeoutMillis;
	private final ActivityListener activityListener;
	private Component[] watched = new Component[0];
	private long lastActivity;
	private boolean running = true;

	SessionTimeoutThread(ViewCafe cafe, long timeoutMillis) {
		super("SessionTimeout");
		setDaemon(true);
		this.cafe = cafe;
		this.timeoutMillis = timeoutMillis;
		activityListener = new ActivityListener(this);
		lastActivity = System.currentTimeMillis();
	}

	/**
	 * The running timeout thread, started on the first call; null when the
	 * viewer has no SessionTimeout.
	 */
	public static synchronized SessionTimeoutThread getInstance(ViewCafe cafe) {
		if (instance == null) {
			long minutes = 0;
			try {
				minutes = Long.parseLong(cafe.getParameter("SessionTimeout", "0").trim());
			} catch (NumberFormatException e) {
				Status.log(1, "SessionTimeout is not a number of minutes");
			}
			if (minutes <= 0) return null;
			instance = new SessionTimeoutThread(cafe, minutes * 60 * 1000);
			instance.start();
		}
		return instance;
	}

	/** Stops the timeout thread, if one runs. */
	public static synchronized void shutdown() {
		if (instance != null) {
			instance.stopWatching();
			instance.interrupt();
			instance = null;
		}
	}

	/** A document has been opened: watch the open views and start counting anew. */
	public synchronized void refresh() {
		unwatch();
		ViewContext manager = cafe.getViewPanelManager();
		if (manager != null) {
			Vector components = new Vector();
			for (Iterator it = manager.getHistory().iterator(); it.hasNext();) {
				ViewPanel viewPanel = (ViewPanel) it.next();
				components.addElement(viewPanel);
				if (viewPanel.getView() != null) components.addElement(viewPanel.getView().getComponent());
			}
			watched = new Component[components.size()];
			components.copyInto(watched);
			for (int i = 0; i < watched.length; i++) activityListener.addListeners(watched[i]);
		}
		resetCountdown();
	}

	/** The user did something: start counting anew. */
	public synchronized void resetCountdown() {
		lastActivity = System.currentTimeMillis();
	}

	public void run() {
		while (isRunning()) {
			long idle;
			synchronized(this) {
				idle = System.currentTimeMillis() - lastActivity;
			}
			if (idle >= timeoutMillis) {
				closeIdleDocuments();
				resetCountdown();
				idle = 0;
			}
			try {
				Thread.sleep(timeoutMillis - idle);
			} catch (InterruptedException e) {
			}
		}
	}

	void closeIdleDocuments() {
		ViewContext manager = cafe.getViewPanelManager();
		if (manager == null || manager.getViewCount() == 0) return;
		Status.log(1, "Session timeout: closing the documents after " + (timeoutMillis / 60000) + " idle minutes");
		synchronized(this) {
			unwatch();
		}
		cafe.closeDocument();
	}

	private synchronized boolean isRunning() {
		return running;
	}

	private synchronized void stopWatching() {
		running = false;
		unwatch();
	}

	private void unwatch() {
		for (int i = 0; i < watched.length; i++) activityListener.removeListeners(watched[i]);
		watched = new Component[0];
	}
}
