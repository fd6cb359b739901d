/*
 * Button handler that forwards every action event to the join dialog's showHelp method.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ParticipantRefreshListener implements ActionListener {
	private final JoinConferenceDialog adaptee;
	ParticipantRefreshListener(JoinConferenceDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.showHelp();
	}
}
