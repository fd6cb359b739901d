/*
 * Button handler that forwards every action event to the new-conference dialog's closeDialog.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewStopListener implements ActionListener {
	private final NewConferenceDialog adaptee;
	ViewStopListener(NewConferenceDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.closeDialog();
	}
}
