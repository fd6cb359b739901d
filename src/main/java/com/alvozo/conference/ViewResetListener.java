/*
 * Button handler that forwards every action event to the new-conference dialog's showHelp.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewResetListener implements ActionListener {
	private final NewConferenceDialog adaptee;
	ViewResetListener(NewConferenceDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.showHelp();
	}
}
