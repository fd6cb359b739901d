package com.alvozo.client;

/**
 * Calls a JavaScript function of the page holding the viewer applet, without
 * arguments, off the caller's thread.
 */
class JsCallNoArgsThread extends JsCallThread {
	JsCallNoArgsThread(ViewCafe cafe, ViewCafe applet, String callback) {
		super(cafe, applet, callback, new Object[0]);
	}
}
