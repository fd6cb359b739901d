package com.alvozo.ui;

/**
 * Brings a ViewScrollBar up to its view's transform on the event dispatch
 * thread, for a transform set on another thread.
 */
class ScrollUpdater implements Runnable {
	private final ViewScrollBar bar;

	ScrollUpdater(ViewScrollBar bar) {
		this.bar = bar;
	}

	public void run() {
		bar.updateScroll();
	}
}
