/*
 * Opens the join-conference dialog for the cafe's frame, building a fresh dialog on each use and
 * keeping the latest in a field. It registers as a chat listener so each conference event
 * re-checks enablement.
 */
package com.alvozo.client;

import com.alvozo.conference.ChatListener;
import com.alvozo.conference.ConferenceController;
import com.alvozo.conference.ConferenceEvent;
import com.alvozo.conference.JoinConferenceDialog;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
	action to show the join conference dialog
*/
class ShowDialogAction3 extends ViewPanelAction implements ChatListener {
	GuiBuilder strings;
	JoinConferenceDialog dialog;
	ConferenceController conference;
	
	public ShowDialogAction3(ViewCafe cafe, GuiBuilder strings, ToolManager tm, ConferenceController c) {
		super(cafe,tm);
		this.strings = strings;
		conference = c;
		conference.addChatListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		commitSelection();
		dialog = new JoinConferenceDialog(JOptionPane.getFrameForComponent(cafe),strings,conference );
		dialog.display();	
	}
	
	protected boolean hasView() {
		if (conference == null) { return false; }
		// Joining is offered only while no conference is active; a null controller also disables
		// it.
		return !conference.isConferenceActive();
	}
	
	public void handleEvent(ConferenceEvent e) {
		setEnabled(hasView());
	}
}
