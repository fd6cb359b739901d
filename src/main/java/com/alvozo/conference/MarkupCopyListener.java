package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarkupCopyListener implements ActionListener {
	MemberTableModel markups;
	int markupIndex;

	private final ParticipantPopupMenu adaptee;
	public MarkupCopyListener(ParticipantPopupMenu adaptee, MemberTableModel markups, int markupIndex) {
		this.adaptee = adaptee;
		this.markups = markups;
		this.markupIndex = markupIndex;
	}
	public void actionPerformed(ActionEvent evt) {
	// if requesting, do nothing
	// if not requesting and this user is presenter, hand presenter status to the selected participant.

		boolean presenter = markups.session.isPresenter();
		if (!markups.isRequesting(markupIndex) && presenter) {
			String userName = markups.getRowName(markupIndex);
			markups.session.changeOwner(userName);
		}
	}
}
