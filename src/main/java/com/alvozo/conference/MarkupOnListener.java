/*
 * Menu handler that switches listening on for the member row fixed at construction; the popup menu
 * reference is stored but not used.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarkupOnListener implements ActionListener {
	MemberTableModel markups;
	int markupIndex;

	private final ParticipantPopupMenu adaptee;
	public MarkupOnListener(ParticipantPopupMenu adaptee, MemberTableModel markups, int markupIndex) {
		this.adaptee = adaptee;
		this.markups = markups;
		this.markupIndex = markupIndex;
	}
	public void actionPerformed(ActionEvent evt) {
	// if not requesting and not listening, toggle listening on.

		if (!markups.isRequesting(markupIndex) && ! new Boolean(markups.isListening(markupIndex))) {
			// A requesting row is left alone, and rowUpdated runs only when the flag really
			// changed.
			markups.setListening(markupIndex, true);
			markups.rowUpdated(markupIndex);
		}
	}
}
