/*
 * On action, passes the event to the ErrorDialog's toggleDetails method.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionListener implements ActionListener {
	private final ErrorDialog controller;

	FirstActionListener(ErrorDialog controller_) {
		controller = controller_;
	}

	public void actionPerformed(ActionEvent e) {
		controller.toggleDetails(e);
	}
}
