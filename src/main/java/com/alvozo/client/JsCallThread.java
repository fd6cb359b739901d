package com.alvozo.client;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Calls a JavaScript function of the page holding the viewer applet, with
 * arguments, off the caller's thread.
 */
class JsCallThread extends Thread {
	private final ViewCafe cafe;
	private final ViewCafe applet;
	private final String callback;
	private final Object[] args;

	JsCallThread(ViewCafe cafe, ViewCafe applet, String callback, Object[] args) {
		this.cafe = cafe;
		this.applet = applet;
		this.callback = callback;
		this.args = args;
	}

	public void run() {
		try {
			JSObject window = JSObject.getWindow(applet);
			window.call(callback, args);
		} catch (JSException exception) {
			cafe.failed = true;
			exception.printStackTrace();
		}
	}
}
