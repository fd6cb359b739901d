/*
 * Resets the session of a running conference on demand, and registers with the conference
 * controller so each chat event re-checks whether the command should be enabled.
 */
package com.alvozo.client;

import com.alvozo.conference.ChatListener;
import com.alvozo.conference.ConferenceController;
import com.alvozo.conference.ConferenceEvent;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
	action to reset the session of an active conference
*/
class ConferenceStartAction extends ViewPanelAction implements ChatListener {
	GuiBuilder strings;
	ConferenceController conference;
	
	public ConferenceStartAction(ViewCafe cafe, GuiBuilder strings, ToolManager tm,ConferenceController c) {
		super(cafe,tm);
		this.strings = strings;
		conference = c;
		conference.addChatListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		conference.resetSession();
	}
	
	protected boolean hasView() {
		if (conference == null) { return false; }
		// Enabled only for the owner of an active conference who is not presenting; if any of the
		// three checks fails, the action is disabled.
		return conference.isConferenceActive() && conference.isOwner() && !conference.isPresenter();
	}
	
	public void handleEvent(ConferenceEvent e) {
		setEnabled(hasView());
}
}
