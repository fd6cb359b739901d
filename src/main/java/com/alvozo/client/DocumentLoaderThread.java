package com.alvozo.client;

/**
 * MDI start: runs the "document loaded" handling for each document that
 * start() opened from the OriginalFiles1..n parameters.
 */
class DocumentLoaderThread extends Thread {
	private final ViewCafe cafe;

	DocumentLoaderThread(ViewCafe cafe) {
		this.cafe = cafe;
	}

	public void run() {
		for (int i = 1; i <= cafe.mdiFileCount; i++) {
			cafe.handleDocumentLoaded(cafe.mdiFileLoaded[i], cafe.mdiFileProperties[i]);
		}
	}
}
