/*
 * Button handler that forwards every action event to the join dialog's closeDialog method.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ParticipantRemoveListener implements ActionListener {
	private final JoinConferenceDialog adaptee;
	ParticipantRemoveListener(JoinConferenceDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.closeDialog();
	}
}
