/*
 * Button handler that forwards every action event to the chat panel's reload.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConferenceStopListener implements ActionListener {
	private final ChatPanel adaptee;
	ConferenceStopListener(ChatPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.reload();
	}
}
