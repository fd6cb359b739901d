/*
 * Button handler that forwards every action event to the join dialog's joinSession.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ParticipantAddListener implements ActionListener {
	private final JoinConferenceDialog adaptee;
	ParticipantAddListener(JoinConferenceDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.joinSession();
	}
}
