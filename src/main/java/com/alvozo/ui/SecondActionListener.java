/*
 * On action, passes the event to the ErrorDialog's close method.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionListener implements ActionListener {
	private final ErrorDialog controller;

	SecondActionListener(ErrorDialog controller_) {
		controller = controller_;
	}

	public void actionPerformed(ActionEvent e) {
		controller.close(e);
	}
}
