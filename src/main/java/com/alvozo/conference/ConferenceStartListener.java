/*
 * Button handler that forwards every action event to the chat panel's sendMessage.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConferenceStartListener implements ActionListener {
	private final ChatPanel adaptee;
	ConferenceStartListener(ChatPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent evt) {
		adaptee.sendMessage();
	}
}
