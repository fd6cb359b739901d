/*
 * Menu handler that switches listening off for the member row fixed at construction; the popup
 * menu reference is stored but not used.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarkupOffListener implements ActionListener {
	MemberTableModel markups;
	int markupIndex;

	private final ParticipantPopupMenu adaptee;
	public MarkupOffListener(ParticipantPopupMenu adaptee, MemberTableModel markups, int markupIndex) {
		this.adaptee = adaptee;
		this.markups = markups;
		this.markupIndex = markupIndex;
	}
	public void actionPerformed(ActionEvent evt) {
	// if not requesting and listening, toggle listening off.

		if (!markups.isRequesting(markupIndex) && new Boolean(markups.isListening(markupIndex))) {
			// A requesting row is left alone, and rowUpdated runs only when the flag really
			// changed.
			markups.setListening(markupIndex, false);
			markups.rowUpdated(markupIndex);
		}
	}
}
