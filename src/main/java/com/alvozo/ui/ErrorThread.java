/*
 * Carries an error report to a thread of its own, whose run method passes the parent component,
 * viewer, error code and exception unchanged to ErrorDialog.showError.
 */
package com.alvozo.ui;

import com.alvozo.client.ViewCafe;

import java.awt.Component;

/**
 * Shows an error dialog outside the thread that reported the error.
 */
class ErrorThread extends Thread {
	private final Component parent;
	private final ViewCafe view;
	private final String errorCode;
	private final Exception exception;

	ErrorThread(Component parent, ViewCafe view, String errorCode, Exception exception) {
		this.parent = parent;
		this.view = view;
		this.errorCode = errorCode;
		this.exception = exception;
	}

	public void run() {
		ErrorDialog.showError(parent, view, errorCode, exception);
	}
}
