package com.alvozo.client;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Calls a JavaScript function of the page holding the viewer applet, without
 * arguments, off the caller's thread.
 */
class JsCallNoArgsThread extends Thread {
	private final ViewCafe cafe;
	private final ViewCafe applet;
	private final String callback;

	JsCallNoArgsThread(ViewCafe cafe, ViewCafe applet, String callback) {
		this.cafe = cafe;
		this.applet = applet;
		this.callback = callback;
	}

	public void run() {
		try {
			JSObject window = JSObject.getWindow(applet);
			window.call(callback, new Object[0]);
		} catch (JSException exception) {
			cafe.failed = true;
			exception.printStackTrace();
		}
	}
}
