/*
 * Button handler that forwards every action event to the new-conference dialog's createSession.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewStartListener implements ActionListener {
	private final NewConferenceDialog adaptee;
	ViewStartListener(NewConferenceDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.createSession();
	}
}
