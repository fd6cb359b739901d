package com.alvozo.ui;

class ThreadHolder {
	private Thread thread;

	ThreadHolder(Thread thread) {
		this.thread = thread;
	}

	synchronized Thread getThread() {
		return thread;
	}

	synchronized void clear() {
		thread = null;
	}
}
